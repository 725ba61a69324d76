// Stand-in for Balm's net.blay09.mods.balm.api.event.server.ServerStartingEvent: the server is starting.
package net.blay09.mods.balm.api.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent {
    private final MinecraftServer server;

    public ServerStartingEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.client.player.LocalPlayer: the client's own player with its connection.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    protected final Minecraft minecraft;

    // Stand-in constructor: the real one also takes the stats counter, recipe book and key states.
    public LocalPlayer(Minecraft minecraft, ClientLevel clientLevel, ClientPacketListener connection) {
        super(clientLevel, connection.getLocalGameProfile());
        this.minecraft = minecraft;
        this.connection = connection;
    }

    // The server sends the op level on login and on /op; here it is read from the integrated server's ops.
    @Override
    protected int getPermissionLevel() {
        MinecraftServer server = this.minecraft.getSingleplayerServer();
        return server == null ? 0 : server.getProfilePermissions(this.getGameProfile());
    }
}

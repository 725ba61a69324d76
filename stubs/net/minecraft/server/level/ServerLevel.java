// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerLevel: one of the server's dimensions.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    // Stand-in constructor: the real one also takes the level storage, level data, generator and more.
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    @Override
    public Scoreboard getScoreboard() {
        return this.server.getScoreboard();
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientLevel: the client's level, here its dimension and scoreboard.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel extends Level {
    private final Scoreboard scoreboard;

    // Stand-in constructor: the real one takes the connection, level data, dimension type, renderer and more.
    public ClientLevel(ResourceKey<Level> dimension, Scoreboard scoreboard) {
        super(dimension);
        this.scoreboard = scoreboard;
    }

    @Override
    public Scoreboard getScoreboard() {
        return this.scoreboard;
    }
}

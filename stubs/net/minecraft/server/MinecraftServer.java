// Stand-in for Minecraft 1.21.1's net.minecraft.server.MinecraftServer: the integrated server's task queue, levels,
// players, ops, scoreboard and commands (no ticking world).
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import com.mojang.authlib.GameProfile;
import net.blay09.mods.balm.api.Balm;
import net.blay09.mods.balm.api.command.BalmCommands;
import net.blay09.mods.balm.api.event.server.ServerStartingEvent;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.ServerOpListEntry;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

import org.jetbrains.annotations.Nullable;

public class MinecraftServer implements Executor {
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Scoreboard scoreboard = new Scoreboard();
    private final PlayerList playerList;
    private Commands commands;

    // Stand-in constructor: an integrated server with the three vanilla dimensions.
    public MinecraftServer() {
        for (ResourceKey<Level> dimension : new ResourceKey[]{Level.OVERWORLD, Level.NETHER, Level.END}) {
            this.levels.put(dimension, new ServerLevel(this, dimension));
        }
        this.playerList = new PlayerList(this);
    }

    // What the server does while starting: build the command tree (with the mods' commands) and announce the start.
    public void standInStart() {
        this.commands = new Commands();
        BalmCommands.standInRegisterAll(this.commands.getDispatcher());
        Balm.getEvents().fireEvent(new ServerStartingEvent(this));
    }

    @Override
    public void execute(Runnable task) {
        // The game runs a task at once when called on the server thread, but this stub always
        // queues it until runAllTasks.
        this.pendingRunnables.add(task);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = this.pendingRunnables.poll()) != null) {
            task.run();
        }
    }

    public int getPendingTasksCount() {
        return this.pendingRunnables.size();
    }

    public PlayerList getPlayerList() {
        return this.playerList;
    }

    public Commands getCommands() {
        return this.commands;
    }

    public Scoreboard getScoreboard() {
        return this.scoreboard;
    }

    public ServerLevel overworld() {
        return this.levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return this.levels.get(dimension);
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return this.levels.keySet();
    }

    /**
     * Only an op list entry grants a level here. The game also gives the singleplayer owner level
     * 4, and a fallback level to ops without an entry.
     */
    public int getProfilePermissions(GameProfile profile) {
        ServerOpListEntry entry = this.playerList.getOps().get(profile);
        return entry != null ? entry.getLevel() : 0;
    }
}

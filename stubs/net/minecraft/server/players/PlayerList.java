// Stand-in for Minecraft 1.21.1's net.minecraft.server.players.PlayerList: the online players, joining and leaving
// (with NeoForge's logged-in/out events, here Balm's), operators and system message broadcasts.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;
import net.blay09.mods.balm.api.Balm;
import net.blay09.mods.balm.api.event.PlayerLoginEvent;
import net.blay09.mods.balm.api.event.PlayerLogoutEvent;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final ServerOpList ops = new ServerOpList();

    // Stand-in constructor: the real one also takes the registries, player data storage and player limit.
    public PlayerList(MinecraftServer server) {
    }

    // Stand-in signature: the real one also takes the connection and its login cookie.
    public void placeNewPlayer(ServerPlayer player) {
        this.players.add(player);
        this.broadcastSystemMessage(Component.translatable("multiplayer.player.joined", player.getDisplayName()).withStyle(ChatFormatting.YELLOW), false);
        Balm.getEvents().fireEvent(new PlayerLoginEvent(player));
    }

    public void remove(ServerPlayer player) {
        Balm.getEvents().fireEvent(new PlayerLogoutEvent(player));
        this.players.remove(player);
        this.broadcastSystemMessage(Component.translatable("multiplayer.player.left", player.getDisplayName()).withStyle(ChatFormatting.YELLOW), false);
    }

    public List<ServerPlayer> getPlayers() {
        return this.players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : this.players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : this.players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public ServerOpList getOps() {
        return this.ops;
    }

    // Operator level 4, the server.properties default.
    public void op(GameProfile profile) {
        this.ops.add(profile, new ServerOpListEntry(profile, 4, false));
    }

    // The flag is the action bar's: not modelled here, such messages land like chat lines.
    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer player : this.players) {
            player.sendSystemMessage(message);
        }
    }
}

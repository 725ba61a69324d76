// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientPacketListener: the local client's connection to the
// integrated server (one JVM): the player list and vanilla chat and commands, which it posts to the server's task queue.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class ClientPacketListener {
    private final ServerPlayer serverPlayer;
    private final MinecraftServer server;
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        this.server = serverPlayer.server;
    }

    public GameProfile getLocalGameProfile() {
        return this.serverPlayer.getGameProfile();
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        this.updatePlayerInfo();
        return this.playerInfoMap.values();
    }

    @Nullable
    public PlayerInfo getPlayerInfo(UUID uniqueId) {
        this.updatePlayerInfo();
        return this.playerInfoMap.get(uniqueId);
    }

    // Stands in for the player info update/remove packets: the list follows the integrated server's players.
    private void updatePlayerInfo() {
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer player : this.server.getPlayerList().getPlayers()) {
            online.add(player.getUUID());
            this.playerInfoMap.computeIfAbsent(player.getUUID(), id -> new PlayerInfo(player.getGameProfile()));
        }
        this.playerInfoMap.keySet().retainAll(online);
    }

    /** The server broadcasts the chat line ("<name> message") to every player. */
    public void sendChat(String message) {
        this.server.execute(() -> {
            Component line = Component.translatable("chat.type.text", this.serverPlayer.getDisplayName(), message);
            this.server.getPlayerList().broadcastSystemMessage(line, false);
        });
    }

    /** The server runs the command as the player. */
    public void sendCommand(String command) {
        this.server.execute(() -> this.server.getCommands().performPrefixedCommand(this.serverPlayer.createCommandSourceStack(), "/" + command));
    }

    // A command run from a click event; no command here has signed arguments, so it is always sent.
    public boolean sendUnsignedCommand(String command) {
        this.sendCommand(command);
        return true;
    }
}

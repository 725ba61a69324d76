/*
 * Keeps the server's record of custom player chat messages in arrival order, together with the set
 * of player UUIDs each one was sent to, and pushes every new, edited or deleted message to that
 * stored audience. A new message gets its recipients from the chat routing compat layer, is
 * stored, logged, trimmed to a fixed cap and then broadcast. Edits, deletions and image removal
 * reuse the stored audience instead of routing again, so only those original recipients who are
 * still online get updates. All state is static and shared by every caller.
 */
package net.landano.chatreworked.server.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.landano.chatreworked.ChatReworked;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.DeletedMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.EditedMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.NewPlayerMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.QuittingDeletedMessageImagesS2CPacket;
import net.landano.chatreworked.config.ModConfigs;
import net.landano.chatreworked.server.chat.image.ServerChatImageTransactionManager;
import net.landano.chatreworked.server.compat.chat.ChatRoutingCompat;
import net.landano.chatreworked.server.compat.sdlink.SDLinkCompat;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerCustomPlayerMessageManager {
    /**
     * Upper bound on stored messages; trim drops the oldest entries once the map grows past it.
     */
    private static final int maxStoredMessages = 500;

    /**
     * Insertion order matters: trim treats the first key as the oldest, and re-putting an existing
     * key during an edit keeps its original position.
     */
    public static final Map<UUID, CustomPlayerChatMessage> playerMessages = new LinkedHashMap<>();
    private static final Map<UUID, Set<UUID>> messageAudiences = new HashMap<>();

    private ServerCustomPlayerMessageManager() {}

    public static void acceptNewMessage(ServerPlayer player, String message, String username, Optional<UUID> reply, int images) {
        acceptNewMessage(player, message, username, reply, images, UUID.randomUUID());
    }

    public static void acceptNewMessage(ServerPlayer player, String message, String username, Optional<UUID> reply, int images, UUID id) {
        // Decided once when the message is created and stored in it; OPERATORS_ONLY needs
        // permission level 1 or higher.
        final boolean canAtEveryone = switch (ModConfigs.COMMON.get().atEveryonePermission) {
            case NOBODY -> false;
            case EVERYONE -> true;
            case OPERATORS_ONLY -> player.hasPermissions(1);
        };

        CustomPlayerChatMessage chatMessage = new CustomPlayerChatMessage(message, id, player.getGameProfile().getId(), username, reply, images, false, canAtEveryone);
        // Recipients are snapshotted as UUIDs, so later edits and deletes reach the same players.
        List<ServerPlayer> recipients = ChatRoutingCompat.recipients(player);
        playerMessages.put(chatMessage.id(), chatMessage);
        storeAudience(chatMessage.id(), recipients);
		ChatReworked.LOGGER.info("{}: {}", username, message);
        // Trimming runs after the new message is stored; with 500 messages held, the 501st evicts
        // the first key, never the new one, which is last.
        trim(player.server);
        broadcastNewMessage(player.server, chatMessage);
        // Messages with images are not passed to SDLink here.
        if (images == 0) SDLinkCompat.sendChatMessage(chatMessage.id(), player, message, reply, List.of());
    }

    public static void deleteMessage(ServerPlayer player, UUID message) {
        deleteMessage(player.server, message, true);
    }

    public static void deleteMessage(MinecraftServer server, UUID message) {
        deleteMessage(server, message, true);
    }

	/**
	 * Trim passes false so bridged copies are only forgotten, while the public overloads ask for a
	 * real delete.
	 */
	private static void deleteMessage(MinecraftServer server, UUID message, boolean deleteDiscord) {
        CustomPlayerChatMessage removed = playerMessages.remove(message);
        // Image data is dropped even when the id is not in the map.
        ServerChatImageTransactionManager.removeMessageData(message);

        if (removed != null) {
            broadcastDeleteMessage(server, message);
            if (deleteDiscord) {
                SDLinkCompat.deleteChatMessage(message);
            } else {
                SDLinkCompat.forgetChatMessage(message);
            }
        }

        // Removed only after the broadcast, because broadcastDeleteMessage reads this audience.
        messageAudiences.remove(message);
    }

    public static void removeImagesForPlayer(MinecraftServer server, UUID player) {
        for (Map.Entry<UUID, CustomPlayerChatMessage> entry : playerMessages.entrySet()) {
            CustomPlayerChatMessage message = entry.getValue();
            // Skips messages owned by other players and messages that have no images.
            if (!message.owner().equals(player) || message.images() <= 0) continue;

            ServerChatImageTransactionManager.removeMessageData(message.id());
            CustomPlayerChatMessage updated = new CustomPlayerChatMessage(
                    message.content(),
                    message.id(),
                    message.owner(),
                    message.ownerUsername(),
                    message.replyingTo(),
                    0,
                    message.edited(),
                    message.canAtEveryone()
            );
            // setValue is not a structural change, so it is allowed during this iteration and
            // keeps the entry's position.
            entry.setValue(updated);

            // The audience first hears that the images are gone, then gets the copy with an image
            // count of 0 and the edited flag left as it was.
            ModNetworking.sendToPlayers(audience(server, message.id()), new QuittingDeletedMessageImagesS2CPacket(message.id()));
            broadcastEditMessage(server, updated);
        }
    }

    public static void editMessage(ServerPlayer editor, UUID message, String newMessage) {
        CustomPlayerChatMessage original = playerMessages.get(message);
        // Unknown or already trimmed ids are ignored.
        if (original == null) return;

        CustomPlayerChatMessage updated = new CustomPlayerChatMessage(
                newMessage,
                original.id(),
                original.owner(),
                original.ownerUsername(),
                original.replyingTo(),
                original.images(),
                true,
                original.canAtEveryone()
        );
        playerMessages.put(updated.id(), updated);
        broadcastEditMessage(editor.server, updated);
        SDLinkCompat.editChatMessage(message, newMessage);
    }

    public static void clear() {
        playerMessages.clear();
        messageAudiences.clear();
        ServerChatImageTransactionManager.clear();
        SDLinkCompat.clear();
    }

    public static List<ServerPlayer> audience(MinecraftServer server, UUID message) {
        Set<UUID> ids = messageAudiences.get(message);
        // Missing or empty audiences give an empty immutable list.
        if (ids == null || ids.isEmpty()) return List.of();

        List<ServerPlayer> players = new ArrayList<>(ids.size());
        for (UUID id : ids) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            // Players not currently online are skipped, so the list can be shorter than the stored
            // set.
            if (player != null) players.add(player);
        }
        return players;
    }

    /**
     * Checks the stored set directly, so it is true for recipients who are offline as well.
     */
    public static boolean isInAudience(UUID message, UUID player) {
        Set<UUID> ids = messageAudiences.get(message);
        return ids != null && ids.contains(player);
    }

    private static void storeAudience(UUID message, Iterable<ServerPlayer> players) {
        // A set removes any duplicate players from the routing result.
        Set<UUID> ids = new HashSet<>();
        for (ServerPlayer player : players) {
            ids.add(player.getUUID());
        }
        messageAudiences.put(message, ids);
    }

	private static void trim(MinecraftServer server) {
		while (playerMessages.size() > maxStoredMessages) {
			// With a LinkedHashMap, the first key in iteration order is the oldest message still
			// stored.
			UUID oldestId = playerMessages.keySet().iterator().next();
			deleteMessage(server, oldestId, false);
		}
	}


    /**
     * Each broadcast goes only to the message's stored audience that is online, never to the whole
     * server.
     */
    public static void broadcastNewMessage(MinecraftServer server, CustomPlayerChatMessage message) {
        ModNetworking.sendToPlayers(audience(server, message.id()), new NewPlayerMessageUpdateS2CPacket(message.serialize()));
    }

    public static void broadcastDeleteMessage(MinecraftServer server, UUID message) {
        ModNetworking.sendToPlayers(audience(server, message), new DeletedMessageUpdateS2CPacket(message));
    }

    public static void broadcastEditMessage(MinecraftServer server, CustomPlayerChatMessage newMessage) {
        ModNetworking.sendToPlayers(audience(server, newMessage.id()), new EditedMessageUpdateS2CPacket(newMessage.serialize()));
    }
}

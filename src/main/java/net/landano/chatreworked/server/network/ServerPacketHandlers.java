/*
 * Routes client-to-server chat packets to the server-side message and image managers, dropping any
 * that fail a per-sender gate, with no reply to the client. Text send, delete and edit first pass
 * the chat-action rate check. Delete and edit also check that the sender owns the target message;
 * delete can instead be allowed by operator status when the config enables it. Image message start
 * and full-image requests use their own rate checks, while the upload start, chunk and finish
 * steps and image message finish go straight to the image transaction manager.
 */
package net.landano.chatreworked.server.network;

import java.util.UUID;

import net.landano.chatreworked.common.network.packets.DeleteMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.EditMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.FullImageRequestC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageStartC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadChunkC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadStartC2SPacket;
import net.landano.chatreworked.common.network.packets.PlayerMessageC2SPacket;
import net.landano.chatreworked.config.ModConfigs;
import net.landano.chatreworked.server.chat.ServerCustomPlayerMessageManager;
import net.landano.chatreworked.server.chat.image.ServerChatImageTransactionManager;
import net.minecraft.server.level.ServerPlayer;

/**
 * Only static handlers with no state of their own, so each call depends only on its packet, its
 * sender and the managers' shared state.
 */
public final class ServerPacketHandlers {

    public static void handlePlayerMessageSend(PlayerMessageC2SPacket packet, ServerPlayer sender) {
        if (!ServerPacketRateLimiter.allowChatAction(sender.getUUID())) {
            return;
        }
        // Runs after the rate check, so a blank or null message is still seen by the limiter
        // before being dropped.
        if (packet.content() == null || packet.content().isBlank()) {
            return;
        }

        ServerCustomPlayerMessageManager.acceptNewMessage(sender, packet.content(), sender.getGameProfile().getName(), packet.replyingTo(), 0);
    }

    /**
     * Returns false for an unknown id; otherwise it compares the stored owner UUID with the
     * sender's profile id.
     */
    private static boolean checkOwnership(ServerPlayer player, UUID messageId) {
        if(!ServerCustomPlayerMessageManager.playerMessages.containsKey(messageId)) return false;

        return ServerCustomPlayerMessageManager.playerMessages.get(messageId).owner().equals(player.getGameProfile().getId());
    }

    public static void handlePlayerMessageDelete(DeleteMessageC2SPacket packet, ServerPlayer sender) {
        if (!ServerPacketRateLimiter.allowChatAction(sender.getUUID())) {
            return;
        }
        if(!checkOwnership(sender, packet.messageId())){
            // A non-owner gets through only when operator deletion is enabled and the sender has
            // permission level 1 or higher; if either is missing, the packet is dropped.
            if (!ModConfigs.COMMON.get().allowOperatorsDeletingOthersMessages || !sender.hasPermissions(1)) {
                return;
            }
        }
        ServerCustomPlayerMessageManager.deleteMessage(sender, packet.messageId());
    }

    public static void handlePlayerMessageEdit(EditMessageC2SPacket packet, ServerPlayer sender) {
        if (!ServerPacketRateLimiter.allowChatAction(sender.getUUID())) {
            return;
        }
        // Unlike delete, editing has no operator override, so only the owner can edit.
        if(!checkOwnership(sender, packet.messageId())) return;

        ServerCustomPlayerMessageManager.editMessage(sender, packet.messageId(), packet.newText());
    }

    public static void handleImageMessageStart(ImageMessageStartC2SPacket packet, ServerPlayer sender) {
        if (!ServerPacketRateLimiter.allowImageMessageStart(sender.getUUID())) {
            return;
        }
        ServerChatImageTransactionManager.startMessage(packet, sender);
    }

    /**
     * No rate check is made here; any limits on uploads are left to the transaction manager.
     */
    public static void handleImageUploadStart(ImageUploadStartC2SPacket packet, ServerPlayer sender) {
        ServerChatImageTransactionManager.startUpload(packet, sender);
    }

    public static void handleImageUploadChunk(ImageUploadChunkC2SPacket packet, ServerPlayer sender) {
        ServerChatImageTransactionManager.receiveChunk(packet, sender);
    }

    public static void handleImageUploadFinish(ImageUploadFinishC2SPacket packet, ServerPlayer sender) {
        ServerChatImageTransactionManager.finishUpload(packet, sender);
    }

    public static void handleImageMessageFinish(ImageMessageFinishC2SPacket packet, ServerPlayer sender) {
        ServerChatImageTransactionManager.finishMessage(packet, sender);
    }

    public static void handleFullImageRequest(FullImageRequestC2SPacket packet, ServerPlayer sender) {
        // Full-image requests have their own rate check, separate from the chat-action one.
        if (!ServerPacketRateLimiter.allowFullImageRequest(sender.getUUID())) {
            return;
        }
        ServerChatImageTransactionManager.handleFullImageRequest(packet, sender);
    }
}

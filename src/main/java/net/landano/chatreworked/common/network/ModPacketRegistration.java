/*
 * Binds each server-bound packet type to its ServerPacketHandlers method and registers each
 * client-bound type with Balm. The client handlers for those client-bound types are looked up
 * later from ModNetworking's handler map.
 */
package net.landano.chatreworked.common.network;

import net.landano.chatreworked.server.network.ServerPacketHandlers;

public final class ModPacketRegistration {

    private ModPacketRegistration() {
    }

    /**
     * Every constant must have been defined with the direction its call expects, otherwise
     * requireDirection throws.
     */
    public static void registerPackets() {
        // Each handler receives (packet, player) in C2SPacketHandler order, because registerC2S
        // swaps Balm's (player, packet) order.
        ModNetworking.registerC2S(ModPackets.PLAYER_MESSAGE_SEND_C2S, ServerPacketHandlers::handlePlayerMessageSend);
        ModNetworking.registerC2S(ModPackets.DELETE_MESSAGE_C2S, ServerPacketHandlers::handlePlayerMessageDelete);
        ModNetworking.registerC2S(ModPackets.EDIT_MESSAGE_C2S, ServerPacketHandlers::handlePlayerMessageEdit);

        ModNetworking.registerC2S(ModPackets.IMAGE_MESSAGE_START_C2S, ServerPacketHandlers::handleImageMessageStart);
        ModNetworking.registerC2S(ModPackets.IMAGE_UPLOAD_START_C2S, ServerPacketHandlers::handleImageUploadStart);
        ModNetworking.registerC2S(ModPackets.IMAGE_UPLOAD_CHUNK_C2S, ServerPacketHandlers::handleImageUploadChunk);
        ModNetworking.registerC2S(ModPackets.IMAGE_UPLOAD_FINISH_C2S, ServerPacketHandlers::handleImageUploadFinish);
        ModNetworking.registerC2S(ModPackets.IMAGE_MESSAGE_FINISH_C2S, ServerPacketHandlers::handleImageMessageFinish);
        ModNetworking.registerC2S(ModPackets.FULL_IMAGE_REQUEST_C2S, ServerPacketHandlers::handleFullImageRequest);

        // Registering these installs no client handlers; each needs setS2CHandler before its first
        // packet arrives, or receipt throws.
        ModNetworking.registerS2C(ModPackets.NEW_PLAYER_MESSAGE_UPDATE_S2C);
        ModNetworking.registerS2C(ModPackets.DELETED_MESSAGE_UPDATE_S2C);
        ModNetworking.registerS2C(ModPackets.EDITED_MESSAGE_UPDATE_S2C);
        ModNetworking.registerS2C(ModPackets.IMAGE_PREVIEW_S2C);
        ModNetworking.registerS2C(ModPackets.FULL_IMAGE_START_S2C);
        ModNetworking.registerS2C(ModPackets.FULL_IMAGE_CHUNK_S2C);
        ModNetworking.registerS2C(ModPackets.FULL_IMAGE_FINISH_S2C);
        ModNetworking.registerS2C(ModPackets.OPEN_IMAGES_S2C);
        ModNetworking.registerS2C(ModPackets.IMAGE_MANIFEST_S2C);
        ModNetworking.registerS2C(ModPackets.IMAGE_UPLOAD_ERROR_S2C);
        ModNetworking.registerS2C(ModPackets.UPDATE_CLIENT_CHAT_CONFIG_S2C);
        ModNetworking.registerS2C(ModPackets.QUITTING_DELETED_MESSAGE_IMAGES_S2C);
    }
}

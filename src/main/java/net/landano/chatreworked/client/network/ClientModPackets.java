package net.landano.chatreworked.client.network;

import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.ModPackets;

public final class ClientModPackets {
    private ClientModPackets() {
    }

    public static void registerClientPackets() {
        // The three message-update packets drive ClientUnifiedChatStore; each handler receives the
        // decoded packet.
        ModNetworking.setS2CHandler(ModPackets.NEW_PLAYER_MESSAGE_UPDATE_S2C, ClientPacketHandlers::handleNewMessageUpdate);
        ModNetworking.setS2CHandler(ModPackets.DELETED_MESSAGE_UPDATE_S2C, ClientPacketHandlers::handleDeletedMessageUpdate);
        ModNetworking.setS2CHandler(ModPackets.EDITED_MESSAGE_UPDATE_S2C, ClientPacketHandlers::handleEditedMessageUpdate);
        ModNetworking.setS2CHandler(ModPackets.IMAGE_PREVIEW_S2C, ClientPacketHandlers::handleImagePreview);
        // The full-image start, chunk and finish packets all feed ClientFullImageReceiver, one
        // step each.
        ModNetworking.setS2CHandler(ModPackets.FULL_IMAGE_START_S2C, ClientPacketHandlers::handleFullImageStart);
        ModNetworking.setS2CHandler(ModPackets.FULL_IMAGE_CHUNK_S2C, ClientPacketHandlers::handleFullImageChunk);
        ModNetworking.setS2CHandler(ModPackets.FULL_IMAGE_FINISH_S2C, ClientPacketHandlers::handleFullImageFinish);
        ModNetworking.setS2CHandler(ModPackets.OPEN_IMAGES_S2C, ClientPacketHandlers::handleOpenImages);
        ModNetworking.setS2CHandler(ModPackets.IMAGE_MANIFEST_S2C, ClientPacketHandlers::handleImageManifest);
        ModNetworking.setS2CHandler(ModPackets.IMAGE_UPLOAD_ERROR_S2C, ClientPacketHandlers::handleImageUploadError);
        // The config packet fills the static settings that later handlers read, such as the
        // message format.
        ModNetworking.setS2CHandler(ModPackets.UPDATE_CLIENT_CHAT_CONFIG_S2C, ClientPacketHandlers::handleUpdateClientChatConfig);
        ModNetworking.setS2CHandler(ModPackets.QUITTING_DELETED_MESSAGE_IMAGES_S2C, ClientPacketHandlers::handleQuittingDeletedMessageImages);
    }
}

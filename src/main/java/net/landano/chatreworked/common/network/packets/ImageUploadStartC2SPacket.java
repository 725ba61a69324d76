/*
 * Opens a client-to-server image upload by announcing a transfer: ids for the transfer, message
 * and image, the image's index and file name, its total byte and chunk counts, and a SHA-256
 * string. decode reads the fields in the same order encode writes them, so both must change
 * together, and type() links the record to its registered payload type.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.chat.image.ChatImageLimits;
import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ImageUploadStartC2SPacket(UUID transferId,
                                        UUID messageId,
                                        UUID imageId,
                                        int index,
                                        String fileName,
                                        int totalBytes,
                                        int totalChunks,
                                        String sha256) implements CustomPacketPayload {

    /**
     * 64 characters is the length of a SHA-256 digest written as hex.
     */
    private static final int maxSha256Length = 64;

    public static ImageUploadStartC2SPacket decode(FriendlyByteBuf buf) {
        return new ImageUploadStartC2SPacket(
                buf.readUUID(),
                buf.readUUID(),
                buf.readUUID(),
                buf.readVarInt(),
                buf.readUtf(ChatImageLimits.maxFileNameLength),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readUtf(maxSha256Length)
        );
    }

    public void encode(final FriendlyByteBuf buf) {
        buf.writeUUID(this.transferId);
        buf.writeUUID(this.messageId);
        buf.writeUUID(this.imageId);
        buf.writeVarInt(this.index);
        buf.writeUtf(this.fileName, ChatImageLimits.maxFileNameLength);
        // totalBytes and totalChunks are written as varints with no range check in either
        // direction, so this record passes them through exactly as given.
        buf.writeVarInt(this.totalBytes);
        buf.writeVarInt(this.totalChunks);
        buf.writeUtf(this.sha256, maxSha256Length);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ModPackets.IMAGE_UPLOAD_START_C2S.payloadType();
    }
}

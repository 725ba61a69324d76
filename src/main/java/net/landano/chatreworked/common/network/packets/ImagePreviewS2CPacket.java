/*
 * Carries one image preview from server to client: two UUIDs, an index, a file name and the JPEG
 * bytes. decode reads the fields in exactly the order encode writes them, so a change to one must
 * be mirrored in the other.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.chat.image.ChatImageLimits;
import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ImagePreviewS2CPacket(
        UUID messageId,
        UUID imageId,
        int index,
        String fileName,
        byte[] jpegBytes) implements CustomPacketPayload {

    /**
     * Caps the JPEG data at 65,536 bytes on both sides, and decode rejects any longer length
     * prefix.
     */
    public static final int maxPreviewBytes = 64 * 1024;

    public static ImagePreviewS2CPacket decode(final FriendlyByteBuf buf) {
        return new ImagePreviewS2CPacket(
                buf.readUUID(),
                buf.readUUID(),
                buf.readVarInt(),
                buf.readUtf(ChatImageLimits.maxFileNameLength),
                buf.readByteArray(maxPreviewBytes));
    }

    public void encode(final FriendlyByteBuf buf) {
        // Checked here because writeByteArray takes no limit, so an oversized preview fails before
        // anything is written to the buffer.
        if (this.jpegBytes.length > maxPreviewBytes) {
            throw new IllegalArgumentException("Preview too large: " + this.jpegBytes.length);
        }

        buf.writeUUID(this.messageId);
        buf.writeUUID(this.imageId);
        buf.writeVarInt(this.index);
        buf.writeUtf(this.fileName, ChatImageLimits.maxFileNameLength);
        buf.writeByteArray(this.jpegBytes);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ModPackets.IMAGE_PREVIEW_S2C.payloadType();
    }
}

/*
 * Carries one slice of an image upload from client to server, tagged with a transfer id and an
 * index so the receiver can group and order the slices. Encode and decode use the same field
 * order: UUID, varint index, then a length-prefixed byte array capped at maxChunkBytes.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ImageUploadChunkC2SPacket(UUID transferId,
                                        int chunkIndex,
                                        byte[] bytes) implements CustomPacketPayload {

    /**
     * 24 * 1024 = 24576 bytes; encode rejects larger arrays and decode passes the same cap to
     * readByteArray, so a sender has to split its data into slices no bigger than this.
     */
    public static final int maxChunkBytes = 24 * 1024;

    public static ImageUploadChunkC2SPacket decode(FriendlyByteBuf buf) {
        return new ImageUploadChunkC2SPacket(
                buf.readUUID(),
                buf.readVarInt(),
                buf.readByteArray(maxChunkBytes)
        );
    }

    public void encode(final FriendlyByteBuf buf) {
        // The check runs before any write, so an oversized slice throws and leaves the buffer
        // untouched.
        if (this.bytes.length > maxChunkBytes) {
            throw new IllegalArgumentException("Chunk too large: " + this.bytes.length);
        }

        buf.writeUUID(this.transferId);
        buf.writeVarInt(this.chunkIndex);
        buf.writeByteArray(this.bytes);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ModPackets.IMAGE_UPLOAD_CHUNK_C2S.payloadType();
    }
}

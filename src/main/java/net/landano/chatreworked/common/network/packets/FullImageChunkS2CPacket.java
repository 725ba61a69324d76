package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server to client full image chunk used for on demand full image download.
 *
 * @param transferId Shared identifier for all packets of this transfer.
 * @param chunkIndex Chunk index.
 * @param bytes Full image bytes of this chunk.
 */
public record FullImageChunkS2CPacket(UUID transferId, int chunkIndex, byte[] bytes) implements CustomPacketPayload {

    public static final int maxChunkBytes = 131072;

    public static FullImageChunkS2CPacket decode(FriendlyByteBuf buf) {
        return new FullImageChunkS2CPacket(buf.readUUID(), buf.readVarInt(), buf.readByteArray(maxChunkBytes));
    }

    public void encode(FriendlyByteBuf buf) {
        if (bytes.length > maxChunkBytes) throw new IllegalArgumentException("Full image chunk too large: " + bytes.length);

        buf.writeUUID(transferId);
        buf.writeVarInt(chunkIndex);
        buf.writeByteArray(bytes);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ModPackets.FULL_IMAGE_CHUNK_S2C.payloadType();
    }
}

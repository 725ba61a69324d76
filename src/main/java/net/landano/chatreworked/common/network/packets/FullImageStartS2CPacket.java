package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.chat.image.ChatImageLimits;
import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server to client start packet for full image download.
 *
 * @param transferId Shared identifier for all packets of this transfer.
 * @param messageId Chat message identifier.
 * @param imageId Image identifier inside that message.
 * @param index Image index in the message.
 * @param fileName Original filename.
 * @param totalBytes Total byte count.
 * @param totalChunks Total number of chunks.
 * @param sha256 Image payload SHA-256.
 */
public record FullImageStartS2CPacket(
        UUID transferId,
        UUID messageId,
        UUID imageId,
        int index,
        String fileName,
        int totalBytes,
        int totalChunks,
        String sha256
) implements CustomPacketPayload {

    /**
     * Upper bound on the sha256 string. writeUtf and readUtf both enforce it, so a longer value
     * fails on whichever side meets it first.
     */
    private static final int maxSha256Length = 64;

    public static FullImageStartS2CPacket decode(FriendlyByteBuf buf) {
        // Fields are read in exactly the order encode writes them. Reordering either method alone
        // breaks the wire format.
        return new FullImageStartS2CPacket(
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

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(transferId);
        buf.writeUUID(messageId);
        buf.writeUUID(imageId);
        buf.writeVarInt(index);
        // Throws while encoding if fileName exceeds ChatImageLimits.maxFileNameLength. Decode
        // applies the same cap.
        buf.writeUtf(fileName, ChatImageLimits.maxFileNameLength);
        buf.writeVarInt(totalBytes);
        buf.writeVarInt(totalChunks);
        buf.writeUtf(sha256, maxSha256Length);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ModPackets.FULL_IMAGE_START_S2C.payloadType();
    }
}

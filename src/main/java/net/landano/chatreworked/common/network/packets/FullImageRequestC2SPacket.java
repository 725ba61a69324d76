package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client to server request for a full image download.
 *
 * @param messageId Chat message identifier.
 * @param imageId Image identifier inside that message.
 */
public record FullImageRequestC2SPacket(UUID messageId, UUID imageId) implements CustomPacketPayload {

    public static FullImageRequestC2SPacket decode(FriendlyByteBuf buf) {
        return new FullImageRequestC2SPacket(buf.readUUID(), buf.readUUID());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(messageId);
        buf.writeUUID(imageId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ModPackets.FULL_IMAGE_REQUEST_C2S.payloadType();
    }
}

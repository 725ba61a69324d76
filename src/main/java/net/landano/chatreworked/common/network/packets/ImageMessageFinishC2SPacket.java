/*
 * Writes a single UUID to the payload buffer and reads it back, taking its Type from
 * ModPackets.IMAGE_MESSAGE_FINISH_C2S.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Finish marker for a streamed image message.
 *
 * @param messageId Chat message identifier.
 */
public record ImageMessageFinishC2SPacket(UUID messageId) implements CustomPacketPayload {

    public static ImageMessageFinishC2SPacket decode(FriendlyByteBuf buf) {
        return new ImageMessageFinishC2SPacket(buf.readUUID());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(messageId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // If ModPackets has not been initialized yet, reading its constant here initializes it,
        // which defines all of its types at that point.
        return ModPackets.IMAGE_MESSAGE_FINISH_C2S.payloadType();
    }
}

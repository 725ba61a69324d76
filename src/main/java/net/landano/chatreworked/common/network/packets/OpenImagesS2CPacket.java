/*
 * Server-to-client payload carrying one message UUID; encode and decode each touch only that
 * field, so the wire form is a fixed 16-byte UUID with nothing before or after it.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record OpenImagesS2CPacket(UUID messageId) implements CustomPacketPayload {

    public static OpenImagesS2CPacket decode(final FriendlyByteBuf buf) {
        return new OpenImagesS2CPacket(
                buf.readUUID()
        );
    }

    public void encode(final FriendlyByteBuf buf) {
        buf.writeUUID(this.messageId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ModPackets.OPEN_IMAGES_S2C.payloadType();
    }
}

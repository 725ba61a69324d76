/*
 * Server-to-client payload holding a single message UUID, serialised as that UUID alone; decode
 * reads it back with no other fields, so the packet is always 16 bytes of payload.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record QuittingDeletedMessageImagesS2CPacket(UUID messageId) implements CustomPacketPayload {

    public static QuittingDeletedMessageImagesS2CPacket decode(final FriendlyByteBuf buf) {
        return new QuittingDeletedMessageImagesS2CPacket(
                buf.readUUID()
        );
    }

    public void encode(final FriendlyByteBuf buf) {
        buf.writeUUID(this.messageId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ModPackets.QUITTING_DELETED_MESSAGE_IMAGES_S2C.payloadType();
    }
}

package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server to client update that tells clients which message should be marked as deleted.
 *
 * @param messageId Unique identifier of the message to delete.
 */
public record DeletedMessageUpdateS2CPacket(UUID messageId) implements CustomPacketPayload {

    public static DeletedMessageUpdateS2CPacket decode(FriendlyByteBuf buf) {
        return new DeletedMessageUpdateS2CPacket(buf.readUUID());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(messageId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ModPackets.DELETED_MESSAGE_UPDATE_S2C.payloadType();
    }
}

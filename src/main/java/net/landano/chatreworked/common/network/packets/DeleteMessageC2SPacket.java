package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client to server request to delete a chat message.
 *
 * @param messageId Unique identifier of the message to delete.
 */
public record DeleteMessageC2SPacket(UUID messageId) implements CustomPacketPayload {

    public static DeleteMessageC2SPacket decode(FriendlyByteBuf buf) {
        return new DeleteMessageC2SPacket(buf.readUUID());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(messageId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ModPackets.DELETE_MESSAGE_C2S.payloadType();
    }
}

/*
 * Carries a message UUID and replacement text, writing and reading them in the same field order,
 * and takes its Type from ModPackets.EDIT_MESSAGE_C2S.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record EditMessageC2SPacket(UUID messageId, String newText) implements CustomPacketPayload {

    public static EditMessageC2SPacket decode(FriendlyByteBuf buf) {
        // The 512 limit matches the one in encode, so any text encode accepts decodes back
        // unchanged.
        return new EditMessageC2SPacket(buf.readUUID(), buf.readUtf(512));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(messageId);
        buf.writeUtf(newText, 512);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ModPackets.EDIT_MESSAGE_C2S.payloadType();
    }
}

package net.landano.chatreworked.common.network.packets;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server to client chat message update.
 *
 * <p>The payload contains the new message data, stored as NBT.
 *
 * @param newData NBT representation of the updated message.
 */
public record EditedMessageUpdateS2CPacket(CompoundTag newData) implements CustomPacketPayload {

    public static EditedMessageUpdateS2CPacket decode(FriendlyByteBuf buf) {
        return new EditedMessageUpdateS2CPacket(buf.readNbt());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeNbt(newData);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ModPackets.EDITED_MESSAGE_UPDATE_S2C.payloadType();
    }
}

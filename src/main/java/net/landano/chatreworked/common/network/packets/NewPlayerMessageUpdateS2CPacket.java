/*
 * Server-to-client payload wrapping one NBT compound, written and read with the buffer's NBT
 * methods; nothing here looks at the tag's keys, so its layout is set only by whoever builds and
 * handles it.
 */
package net.landano.chatreworked.common.network.packets;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record NewPlayerMessageUpdateS2CPacket(
        CompoundTag data) implements CustomPacketPayload {

    public static NewPlayerMessageUpdateS2CPacket decode(FriendlyByteBuf buf) {
        // The decoded tag is exactly what writeNbt produced on the sender, with no validation or
        // defaults applied.
        return new NewPlayerMessageUpdateS2CPacket(
                buf.readNbt());
    }

    public void encode(final FriendlyByteBuf buf) {
        buf.writeNbt(this.data);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ModPackets.NEW_PLAYER_MESSAGE_UPDATE_S2C.payloadType();
    }
}

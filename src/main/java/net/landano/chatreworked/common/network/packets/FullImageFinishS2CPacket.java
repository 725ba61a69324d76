package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server to client marker confirming that a full image download has finished sending all chunks.
 *
 * @param transferId Shared identifier for all packets of this transfer.
 */
public record FullImageFinishS2CPacket(UUID transferId) implements CustomPacketPayload {

    public static FullImageFinishS2CPacket decode(FriendlyByteBuf buf) {
        return new FullImageFinishS2CPacket(buf.readUUID());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(transferId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ModPackets.FULL_IMAGE_FINISH_S2C.payloadType();
    }
}

/*
 * Client-to-server marker that the upload named by transferId has no more chunks; its wire form is
 * that single UUID, the same kind of id each chunk packet carries first.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ImageUploadFinishC2SPacket(UUID transferId) implements CustomPacketPayload {

    public static ImageUploadFinishC2SPacket decode(FriendlyByteBuf buf) {
        return new ImageUploadFinishC2SPacket(
                buf.readUUID()
        );
    }

    public void encode(final FriendlyByteBuf buf) {
        buf.writeUUID(this.transferId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ModPackets.IMAGE_UPLOAD_FINISH_C2S.payloadType();
    }
}

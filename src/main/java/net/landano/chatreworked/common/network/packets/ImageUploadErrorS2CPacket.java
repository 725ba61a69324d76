/*
 * Tells a client that an image upload failed, keyed by message id, as a translation key plus its
 * string arguments. Field order in encode and decode must match.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.List;
import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ImageUploadErrorS2CPacket(UUID messageId,
                                        String translationKey,
                                        List<String> arguments) implements CustomPacketPayload {

    private static final int maxTranslationKeyLength = 512;

    public static ImageUploadErrorS2CPacket decode(final FriendlyByteBuf buf) {
        return new ImageUploadErrorS2CPacket(
                buf.readUUID(),
                buf.readUtf(maxTranslationKeyLength),
                buf.readList(FriendlyByteBuf::readUtf)
        );
    }

    public void encode(final FriendlyByteBuf buf) {
        buf.writeUUID(this.messageId);
        buf.writeUtf(this.translationKey, maxTranslationKeyLength);
        buf.writeCollection(this.arguments, FriendlyByteBuf::writeUtf);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ModPackets.IMAGE_UPLOAD_ERROR_S2C.payloadType();
    }
}

/*
 * Sends the server's image metadata list for one chat message to the client. Decode reads the
 * fields in the same order that encode writes them: the message UUID, a varint count, then one
 * metadata entry per image.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.landano.chatreworked.common.chat.image.ChatImageLimits;
import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ImageManifestS2CPacket(UUID messageId, List<ChatImageMeta> images) implements CustomPacketPayload {

    public static ImageManifestS2CPacket decode(FriendlyByteBuf buf) {
        UUID messageId = buf.readUUID();

        int count = buf.readVarInt();
        // The count is checked before the loop, so a negative or oversized value from the wire
        // throws IllegalArgumentException instead of driving the loop. A count of zero gives an
        // empty list.
        if (count < 0 || count > ChatImageLimits.maxImagesPerMessage)
            throw new IllegalArgumentException("Invalid image count: " + count);

        List<ChatImageMeta> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            images.add(ChatImageMeta.decode(buf));
        }

        return new ImageManifestS2CPacket(messageId, images);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(messageId);
        // Decode reads this count back to learn how many metadata entries follow.
        buf.writeVarInt(images.size());
        for (ChatImageMeta image : images) {
            image.encode(buf);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ModPackets.IMAGE_MANIFEST_S2C.payloadType();
    }
}

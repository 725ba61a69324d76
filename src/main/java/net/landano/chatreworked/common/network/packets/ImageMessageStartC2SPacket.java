/*
 * Starts an image message sent from client to server. It bundles the message UUID, text content,
 * an optional reply target and the image metadata list. Encode and decode walk the fields in one
 * fixed order, so a change to one must be mirrored in the other.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.landano.chatreworked.common.chat.image.ChatImageLimits;
import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client to server start packet for an image message.
 *
 * @param messageId Chat message identifier.
 * @param content Optional text content.
 * @param replyingTo Parent message identifier, if replying to a message.
 * @param images Image metadata.
 */
public record ImageMessageStartC2SPacket(
        UUID messageId,
        String content,
        Optional<UUID> replyingTo,
        List<ChatImageMeta> images
) implements CustomPacketPayload {

    private static final int maxContentLength = 512;

    public static ImageMessageStartC2SPacket decode(FriendlyByteBuf buf) {
        UUID messageId = buf.readUUID();
        // Both readUtf and writeUtf use maxContentLength, so text longer than 512 characters fails
        // on either side rather than being cut short.
        String content = buf.readUtf(maxContentLength);
        // A boolean flag comes before the parent UUID. A reply is written as true followed by the
        // 16 UUID bytes, and a plain message is written as a single false.
        Optional<UUID> replyingTo = buf.readBoolean() ? Optional.of(buf.readUUID()) : Optional.empty();

        int imageCount = buf.readVarInt();
        // This is the same bound the manifest packet uses. A negative or too large count throws
        // before any image metadata is read.
        if (imageCount < 0 || imageCount > ChatImageLimits.maxImagesPerMessage)
            throw new IllegalArgumentException("Invalid image count: " + imageCount);

        List<ChatImageMeta> images = new ArrayList<>();
        for (int i = 0; i < imageCount; i++) {
            images.add(ChatImageMeta.decode(buf));
        }

        return new ImageMessageStartC2SPacket(messageId, content, replyingTo, images);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(messageId);
        buf.writeUtf(content, maxContentLength);
        buf.writeBoolean(replyingTo.isPresent());
        // The UUID is written only when it is present, which matches the flag that decode checks.
        replyingTo.ifPresent(buf::writeUUID);

        buf.writeVarInt(images.size());
        for (ChatImageMeta image : images) {
            image.encode(buf);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ModPackets.IMAGE_MESSAGE_START_C2S.payloadType();
    }
}

/*
 * Describes one image attached to a chat message (its image ID, index, file name and spoiler flag)
 * and reads or writes it on a packet buffer.
 */
package net.landano.chatreworked.common.chat.image;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record ChatImageMeta(UUID imageId, int index, String fileName, boolean spoiler) {

    public static ChatImageMeta decode(FriendlyByteBuf buf) {
        return new ChatImageMeta(
                buf.readUUID(),
                buf.readVarInt(),
                buf.readUtf(ChatImageLimits.maxFileNameLength),
                buf.readBoolean()
        );
    }

    /**
     * The field order here must match decode exactly, and both sides bound the file name by the
     * same ChatImageLimits length.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(imageId);
        buf.writeVarInt(index);
        buf.writeUtf(fileName, ChatImageLimits.maxFileNameLength);
        buf.writeBoolean(spoiler);
    }
}

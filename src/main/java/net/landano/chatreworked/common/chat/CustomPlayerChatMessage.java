/*
 * Holds one chat message's text, ids, author name, optional reply target, image count and flags,
 * and converts it to and from an NBT compound tag. The deserialize method reads the same keys that
 * serialize writes, so the two must change together.
 */
package net.landano.chatreworked.common.chat;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public record CustomPlayerChatMessage(String content, UUID id, UUID owner, String ownerUsername, Optional<UUID> replyingTo, int images, boolean edited, boolean canAtEveryone) {
    public CompoundTag serialize() {
        CompoundTag tag = new CompoundTag();
        tag.putString("content", this.content());
        tag.putUUID("id", this.id());
        tag.putUUID("owner", this.owner());
        tag.putString("ownerUsername", this.ownerUsername());
        // A separate replying flag is stored because no replyingTo key is written when there is no
        // reply, so readers check the flag before reading that id.
        boolean isReplying = this.replyingTo().isPresent();
        tag.putBoolean("replying", isReplying);
        if (isReplying) {
            tag.putUUID("replyingTo", this.replyingTo().get());
        }
        tag.putInt("images", this.images());
        tag.putBoolean("edited", this.edited());
        tag.putBoolean("canAtEveryone", this.canAtEveryone());
        return tag;
    }

    public static CustomPlayerChatMessage deserialize(CompoundTag tag) {
        String content = tag.getString("content");
        UUID id = tag.getUUID("id");
        UUID owner = tag.getUUID("owner");
        String ownerUsername = tag.getString("ownerUsername");
        Optional<UUID> replyingTo = Optional.empty();
        // The reply id is read only when the flag is set, so a message saved without a reply comes
        // back with an empty replyingTo.
        boolean isReplying = tag.getBoolean("replying");
        if (isReplying) {
            replyingTo = Optional.of(tag.getUUID("replyingTo"));
        }
        int images = tag.getInt("images");
        boolean edited = tag.getBoolean("edited");
        boolean canAtEveryone = tag.getBoolean("canAtEveryone");
        return new CustomPlayerChatMessage(content, id, owner, ownerUsername, replyingTo, images, edited, canAtEveryone);
    }
}

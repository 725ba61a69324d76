/*
 * Collects the uploaded image bytes for one chat message whose text and image metadata arrived
 * first, until every expected image id has data. Only the owner's UUID is kept from the player.
 * The expected list is copied, so later changes to the caller's list do not affect completion
 * checks. Each upload refreshes the activity time, which lastActivityAt exposes.
 */
package net.landano.chatreworked.server.chat.image;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPendingImageMessage {
    private final UUID messageId;
    private final UUID owner;
    private final String content;
    private final Optional<UUID> replyingTo;
    private final List<ChatImageMeta> expectedImages;
    /**
     * Keyed by image id, so uploading the same id again replaces the earlier bytes.
     */
    private final Map<UUID, byte[]> uploadedImages = new HashMap<>();
    private long lastActivityAt;

    public ServerPendingImageMessage(UUID messageId, ServerPlayer owner, String content, Optional<UUID> replyingTo, List<ChatImageMeta> expectedImages) {
        this.messageId = messageId;
        this.owner = owner.getUUID();
        this.content = content;
        this.replyingTo = replyingTo;
        this.expectedImages = List.copyOf(expectedImages);
        this.lastActivityAt = System.currentTimeMillis();
    }

    public UUID messageId() {
        return messageId;
    }

    public UUID owner() {
        return owner;
    }

    public String content() {
        return content;
    }

    public Optional<UUID> replyingTo() {
        return replyingTo;
    }

    public List<ChatImageMeta> expectedImages() {
        return expectedImages;
    }

    public void putUploadedImage(UUID imageId, byte[] bytes) {
        uploadedImages.put(imageId, bytes);
        touch();
    }

    public byte[] uploadedImage(UUID imageId) {
        return uploadedImages.get(imageId);
    }

    /**
     * Sums only what has arrived; two images of 2048 and 1024 bytes give 3072.
     */
    public long uploadedBytes() {
        long total = 0L;
        for (byte[] bytes : uploadedImages.values()) {
            total += bytes.length;
        }
        return total;
    }

    public void touch() {
        this.lastActivityAt = System.currentTimeMillis();
    }

    public long lastActivityAt() {
        return lastActivityAt;
    }

    /**
     * Uploaded ids that are not in the expected list are ignored here, and with no expected images
     * this returns true.
     */
    public boolean hasAllImages() {
        for (ChatImageMeta image : expectedImages) {
            if (!uploadedImages.containsKey(image.imageId())) return false;
        }
        return true;
    }
}

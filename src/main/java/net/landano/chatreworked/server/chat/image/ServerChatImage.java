/*
 * Holds one image attached to a chat message on the server: identity, position and spoiler flag
 * are fixed at construction, while preview and full bytes may be filled in later. The full bytes
 * are written only through setFullBytes, which also recomputes their SHA-256, so the stored hash
 * matches the current full data or is null when there is none.
 */
package net.landano.chatreworked.server.chat.image;

import java.util.UUID;

import net.landano.chatreworked.common.util.HashUtils;

public final class ServerChatImage {
    private final UUID messageId;
    private final UUID imageId;
    private final int index;
    private final String fileName;
    private final boolean spoiler;

    /**
     * Null until supplied; hasPreview and hasFull treat null as absent.
     */
    private byte[] previewBytes;
    private byte[] fullBytes;
    private String fullSha256;

    /**
     * Placeholder form: both byte fields and the hash start null.
     */
    public ServerChatImage(UUID messageId, UUID imageId, int index, String fileName, boolean spoiler) {
        this.messageId = messageId;
        this.imageId = imageId;
        this.index = index;
        this.fileName = fileName;
        this.spoiler = spoiler;
    }

    public ServerChatImage(UUID messageId, UUID imageId, int index, String fileName, boolean spoiler, byte[] previewBytes, byte[] fullBytes) {
        this(messageId, imageId, index, fileName, spoiler);
        this.previewBytes = previewBytes;
        // Goes through the setter instead of assigning the field so that the hash is computed as
        // well.
        setFullBytes(fullBytes);
    }

    public UUID messageId() {
        return messageId;
    }

    public UUID imageId() {
        return imageId;
    }

    public int index() {
        return index;
    }

    public String fileName() {
        return fileName;
    }

    public byte[] previewBytes() {
        return previewBytes;
    }

    public byte[] fullBytes() {
        return fullBytes;
    }

    public boolean spoiler() {
        return spoiler;
    }

    public boolean hasPreview() {
        return previewBytes != null;
    }

    public boolean hasFull() {
        return fullBytes != null;
    }

    public void setPreviewBytes(byte[] previewBytes) {
        this.previewBytes = previewBytes;
    }

    public void setFullBytes(byte[] fullBytes) {
        this.fullBytes = fullBytes;
        this.fullSha256 = fullBytes == null ? null : HashUtils.sha256(fullBytes);
    }

    public String fullSha256() {
        return fullSha256;
    }
}

/*
 * Client-side state of one image of a received message: identity and spoiler flag are fixed at
 * construction, while preview and full bytes stay null until their setters run.
 */
package net.landano.chatreworked.client.chat.image;

import java.util.UUID;

public final class ClientChatImage {
    private final UUID messageId;
    private final UUID imageId;
    private final int index;
    private final String fileName;
    private final boolean spoiler;

    private boolean revealed;
    private byte[] previewBytes;
    private byte[] fullBytes;

    public ClientChatImage(UUID messageId, UUID imageId, int index, String fileName, boolean spoiler) {
        this.messageId = messageId;
        this.imageId = imageId;
        this.index = index;
        this.fileName = fileName;
        this.spoiler = spoiler;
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

    /**
     * A spoiler stays hidden until reveal is called; reveal cannot be undone and changes nothing
     * for a non-spoiler image.
     */
    public boolean hiddenSpoiler() {
        return spoiler && !revealed;
    }

    public void reveal() {
        revealed = true;
    }

    public byte[] previewBytes() {
        return previewBytes;
    }

    public byte[] fullBytes() {
        return fullBytes;
    }

    /**
     * True once setFullBytes has been given a non-null array.
     */
    public boolean hasFull() {
        return fullBytes != null;
    }

    public void setPreviewBytes(byte[] previewBytes) {
        this.previewBytes = previewBytes;
    }

    public void setFullBytes(byte[] fullBytes) {
        this.fullBytes = fullBytes;
    }
}

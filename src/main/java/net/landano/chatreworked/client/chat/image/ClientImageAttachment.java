/*
 * Immutable record that pairs an image path with a spoiler flag.
 */
package net.landano.chatreworked.client.chat.image;

import java.nio.file.Path;

public record ClientImageAttachment(Path path, boolean spoiler) {
    /**
     * Returns a copy with the same path and leaves the original unchanged.
     */
    public ClientImageAttachment withSpoiler(boolean spoiler) {
        return new ClientImageAttachment(path, spoiler);
    }
}

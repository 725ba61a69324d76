/*
 * Keeps each message's images as built from its manifest; preview and full bytes are later
 * attached to those objects by message and image id, and bytes for an image not in a stored
 * manifest are dropped.
 */
package net.landano.chatreworked.client.chat.image;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.landano.chatreworked.common.chat.image.ChatImageMeta;

/**
 * The images of received chat messages; used on the client thread only.
 */
public final class ClientChatImageStore {
    private static final Map<UUID, List<ClientChatImage>> imagesByMessage = new HashMap<>();

    private ClientChatImageStore() {
    }

    public static void putManifest(UUID messageId, List<ChatImageMeta> metas) {
        List<ClientChatImage> images = new ArrayList<>();
        for (ChatImageMeta meta : metas) {
            images.add(new ClientChatImage(messageId, meta.imageId(), meta.index(), meta.fileName(), meta.spoiler()));
        }
        // Sorted by index so readers get attachment order; a second manifest for the same message
        // replaces the first along with any bytes it held.
        images.sort(Comparator.comparingInt(ClientChatImage::index));
        imagesByMessage.put(messageId, images);
    }

    public static void putPreview(UUID messageId, UUID imageId, int index, String fileName, byte[] bytes) {
        image(messageId, imageId).ifPresent(image -> image.setPreviewBytes(bytes));
    }

    public static void putFull(UUID messageId, UUID imageId, int index, String fileName, byte[] bytes) {
        image(messageId, imageId).ifPresent(image -> image.setFullBytes(bytes));
    }

    public static List<ClientChatImage> imagesForMessage(UUID messageId) {
        // Callers get an unmodifiable copy of the list, but the ClientChatImage objects are
        // shared, so reveal and new bytes show through.
        return List.copyOf(imagesByMessage.getOrDefault(messageId, List.of()));
    }

    public static void removeMessage(UUID messageId) {
        imagesByMessage.remove(messageId);
    }

    public static void clear() {
        imagesByMessage.clear();
    }

    private static Optional<ClientChatImage> image(UUID messageId, UUID imageId) {
        // Linear search; with duplicate image ids, the first in index order wins.
        return imagesByMessage.getOrDefault(messageId, List.of()).stream()
                .filter(image -> image.imageId().equals(imageId))
                .findFirst();
    }
}

/*
 * Keeps the server's images for each message id, with each list sorted by image index so callers
 * read the images in display order. A message's entry is replaced as a whole, either by real
 * images or by placeholders built from metadata. Reads return a copy of the list or a single
 * looked-up image.
 */
package net.landano.chatreworked.server.chat.image;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.landano.chatreworked.common.chat.image.ChatImageMeta;

public final class ServerChatImageStore {
    private static final Map<UUID, List<ServerChatImage>> imagesByMessage = new HashMap<>();

    public static void putImages(UUID messageId, List<ServerChatImage> images) {
        // Copied before sorting so the caller's list stays unchanged.
        List<ServerChatImage> sorted = new ArrayList<>(images);
        sorted.sort(Comparator.comparingInt(ServerChatImage::index));
        imagesByMessage.put(messageId, sorted);
    }

    public static List<ServerChatImage> imagesForMessage(UUID messageId) {
        return List.copyOf(imagesByMessage.getOrDefault(messageId, List.of()));
    }

    /**
     * Empty when the message is unknown or no image has that id; if ids repeat, the one with the
     * lowest index is returned.
     */
    public static Optional<ServerChatImage> image(UUID messageId, UUID imageId) {
        return imagesByMessage.getOrDefault(messageId, List.of()).stream()
                .filter(image -> image.imageId().equals(imageId))
                .findFirst();
    }

    public static void putPlaceholders(UUID messageId, List<ChatImageMeta> metas) {
        List<ServerChatImage> images = new ArrayList<>();
        for (ChatImageMeta meta : metas) {
            // Placeholders carry metadata only, and their preview and full bytes stay null until
            // set.
            images.add(new ServerChatImage(messageId, meta.imageId(), meta.index(), meta.fileName(), meta.spoiler()));
        }
        images.sort(Comparator.comparingInt(ServerChatImage::index));
        imagesByMessage.put(messageId, images);
    }

    public static void removeMessage(UUID messageId) {
        imagesByMessage.remove(messageId);
    }

    public static void clear() {
        imagesByMessage.clear();
    }
}

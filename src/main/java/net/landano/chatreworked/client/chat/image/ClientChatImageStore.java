package net.landano.chatreworked.client.chat.image;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.landano.chatreworked.common.chat.image.ChatImageMeta;

// The images of received chat messages; used on the client thread only.
public final class ClientChatImageStore {
    private static final Map<UUID, List<ClientChatImage>> imagesByMessage = new HashMap<>();

    private ClientChatImageStore() {
    }

    // Placeholders from the message's manifest; bytes already received are kept.
    public static void putManifest(UUID messageId, List<ChatImageMeta> metas) {
        List<ClientChatImage> previous = imagesByMessage.getOrDefault(messageId, List.of());
        List<ClientChatImage> images = new ArrayList<>();
        for (ChatImageMeta meta : metas) {
            ClientChatImage image = new ClientChatImage(messageId, meta.imageId(), meta.index(), meta.fileName(), meta.spoiler());
            for (ClientChatImage old : previous) {
                if (old.imageId().equals(meta.imageId())) {
                    old.copyStateTo(image);
                }
            }
            images.add(image);
        }
        images.sort(Comparator.comparingInt(ClientChatImage::index));
        imagesByMessage.put(messageId, images);
    }

    public static void putPreview(UUID messageId, UUID imageId, int index, String fileName, byte[] bytes) {
        image(messageId, imageId, index, fileName).setPreviewBytes(bytes);
    }

    public static void putFull(UUID messageId, UUID imageId, int index, String fileName, byte[] bytes) {
        image(messageId, imageId, index, fileName).setFullBytes(bytes);
    }

    public static List<ClientChatImage> imagesForMessage(UUID messageId) {
        return List.copyOf(imagesByMessage.getOrDefault(messageId, List.of()));
    }

    public static void removeMessage(UUID messageId) {
        imagesByMessage.remove(messageId);
    }

    public static void clear() {
        imagesByMessage.clear();
    }

    // The stored image, or a new entry when no manifest announced it.
    private static ClientChatImage image(UUID messageId, UUID imageId, int index, String fileName) {
        List<ClientChatImage> images = imagesByMessage.computeIfAbsent(messageId, ignored -> new ArrayList<>());
        for (ClientChatImage image : images) {
            if (image.imageId().equals(imageId)) {
                return image;
            }
        }

        ClientChatImage image = new ClientChatImage(messageId, imageId, index, fileName, false);
        images.add(image);
        images.sort(Comparator.comparingInt(ClientChatImage::index));
        return image;
    }
}

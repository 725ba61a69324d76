package net.landano.chatreworked.client.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.landano.chatreworked.client.chat.image.ClientChatImageStore;
import net.landano.chatreworked.client.chat.image.ClientFullImageReceiver;
import net.landano.chatreworked.client.compat.chatanimation.ChatAnimationCompat;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.minecraft.client.GuiMessageTag;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Owns the ordered history used by the hybrid ChatComponent replacement.
 *
 * <p>The store keeps entries, not rendered GUI layout rows. When it trims the history it also
 * drops the image cache data of removed player messages.</p>
 */
public final class ClientUnifiedChatStore {

    /**
     * Ordered oldest first, so trimming always removes from index 0.
     */
    private static final List<ChatEntry> entries = new ArrayList<>();

    public static final Set<UUID> quittingDeletedImages = new HashSet<>();

    private ClientUnifiedChatStore() {
    }

    public static void addSystemMessage(
            Component component,
            @Nullable GuiMessageTag tag,
            int tick
    ) {
        SystemChatEntry entry = new SystemChatEntry(tick, component, tag);
        entries.add(entry);
        trim();

        // Let the Chat Animation compat layer know about the new entry
        ChatAnimationCompat.onMessageAdded(entry);
    }

    public static void addPlayerMessage(
            CustomPlayerChatMessage message,
            int tick
    ) {
        PlayerChatEntry entry = new PlayerChatEntry(tick, message);
        entries.add(entry);

        entry.receive();
        trim();

        // Let the Chat Animation compat layer know about the new entry
        ChatAnimationCompat.onMessageAdded(entry);
    }

    public static void deletePlayerMessage(UUID id) {
        findPlayerEntry(id).ifPresent(entry -> {
            entries.remove(entry);
            quittingDeletedImages.remove(entry.message().id());
        });
    }

    public static void editPlayerMessage(CustomPlayerChatMessage playerMessage) {
        findPlayerEntry(playerMessage.id()).ifPresent(entry -> entry.setMessage(playerMessage));
    }

    /**
     * Returns an immutable snapshot of the history.
     */
    public static List<ChatEntry> orderedEntries() {
        // The snapshot list is unaffected by later adds, deletes or trims. The entry objects are
        // shared, so setMessage edits show through it.
        return List.copyOf(entries);
    }

    public static Optional<CustomPlayerChatMessage> findPlayerMessage(UUID id) {
        return findPlayerEntry(id).map(PlayerChatEntry::message);
    }

    public static Optional<PlayerChatEntry> findPlayerEntry(UUID id) {
        // This is a linear scan where the first match wins. With duplicate ids, only the oldest
        // matching entry is found, edited or deleted.
        return entries.stream()
                .filter(entry -> entry instanceof PlayerChatEntry)
                .map(entry -> (PlayerChatEntry) entry)
                .filter(playerEntry -> playerEntry.message().id().equals(id))
                .findFirst();
    }

    public static void clear() {
        // Also empties both image stores entirely, not only the data belonging to the stored
        // messages.
        entries.clear();
        quittingDeletedImages.clear();
        ClientChatImageStore.clear();
        ClientFullImageReceiver.clear();
    }

    // Keeps at most 500 entries, dropping the image data of removed player messages.
    private static void trim() {
        // This runs after every add, so adding the 501st entry removes exactly one, the oldest.
        // Player entries also lose their quitting-deleted mark and their cached image data.
        while (entries.size() > 500) {
            ChatEntry removed = entries.remove(0);
            if (removed instanceof PlayerChatEntry playerEntry) {
                UUID messageId = playerEntry.message().id();
                quittingDeletedImages.remove(messageId);
                ClientChatImageStore.removeMessage(messageId);
                ClientFullImageReceiver.removeMessage(messageId);
            }
        }
    }
}

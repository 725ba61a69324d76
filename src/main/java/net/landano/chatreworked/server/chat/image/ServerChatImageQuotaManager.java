/*
 * Tracks how many image bytes each player has stored on the server, charging each message once to
 * the player who first stored it and refunding that amount when the message is removed. Two maps
 * are kept in step under the class lock: per-player totals, and per-message allocations that
 * record the owner and size so a removal can refund without the images. A configured limit of zero
 * or less disables the cap.
 */
package net.landano.chatreworked.server.chat.image;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.landano.chatreworked.config.ModConfigs;

public final class ServerChatImageQuotaManager {
    private static final Map<UUID, Long> usedBytesByPlayer = new HashMap<>();
    private static final Map<UUID, MessageAllocation> allocationsByMessage = new HashMap<>();

    private ServerChatImageQuotaManager() {
    }

    private static long maxPlayerImageBytes() {
        // The config value is in KiB and 1024L widens to long before the multiply, so 512 KiB
        // gives 524288 bytes.
        return ModConfigs.COMMON.get().images.maxServerStoredPerPlayerImageDataKiB * 1024L;
    }

    public static synchronized StoreResult tryStoreMessage(UUID player, UUID message, List<ServerChatImage> images) {
        long maxBytes = maxPlayerImageBytes();
        MessageAllocation existing = allocationsByMessage.get(message);
        // A message that was already charged is not charged again; it counts as accepted only for
        // its owner, and the result carries the caller's current total.
        if (existing != null) {
            long used = usedBytesByPlayer.getOrDefault(player, 0L);
            return new StoreResult(existing.owner().equals(player), used, existing.bytes(), maxBytes);
        }

        long bytes = storedBytes(images);
        long used = usedBytesByPlayer.getOrDefault(player, 0L);
        // Compares against the remaining headroom rather than used + bytes: with limit 1000 and
        // used 900, a 150-byte message is rejected because 150 > 100.
        if (maxBytes > 0L && bytes > maxBytes - used) {
            return new StoreResult(false, used, bytes, maxBytes);
        }

        allocationsByMessage.put(message, new MessageAllocation(player, bytes));
        usedBytesByPlayer.put(player, used + bytes);
        return new StoreResult(true, used + bytes, bytes, maxBytes);
    }

    public static synchronized void removeMessage(UUID message) {
        MessageAllocation allocation = allocationsByMessage.remove(message);
        if (allocation == null) return;

        // Totals that fall to zero or below are removed, so the map keeps only positive balances.
        long used = usedBytesByPlayer.getOrDefault(allocation.owner(), 0L) - allocation.bytes();
        if (used <= 0L) usedBytesByPlayer.remove(allocation.owner());
        else usedBytesByPlayer.put(allocation.owner(), used);
    }

    public static synchronized long usedBytes(UUID player) {
        return usedBytesByPlayer.getOrDefault(player, 0L);
    }

    public static synchronized void clear() {
        usedBytesByPlayer.clear();
        allocationsByMessage.clear();
    }

    private static long storedBytes(List<ServerChatImage> images) {
        long bytes = 0L;
        for (ServerChatImage image : images) {
            if (image.previewBytes() != null) bytes += image.previewBytes().length;
            if (image.fullBytes() != null) bytes += image.fullBytes().length;
        }
        return bytes;
    }

    private record MessageAllocation(UUID owner, long bytes) {
    }

    public record StoreResult(boolean accepted, long usedBytes, long messageBytes, long limitBytes) {
        public boolean unlimited() {
            return limitBytes <= 0L;
        }

        public long remainingBytesBeforeStore() {
            if (unlimited()) return Long.MAX_VALUE;
            // When the store was accepted, usedBytes already includes this message, so it is
            // subtracted to give the headroom as it stood before the store.
            long used = accepted ? usedBytes - messageBytes : usedBytes;
            return Math.max(0L, limitBytes - used);
        }
    }
}

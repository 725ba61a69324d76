/*
 * Per-player fixed-window limits: each check looks up the player's window in its own map, starts a
 * fresh window if there is none or the current one has reached its interval, and otherwise counts
 * against a cap. Every public method is synchronized on the class, so the shared maps are only
 * read and changed under that one lock. Entries stay until removePlayer or clear drops them.
 */
package net.landano.chatreworked.server.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Server-side rate limits for C2S packets.
 */
public final class ServerPacketRateLimiter {

    private static final Map<UUID, RequestWindow> chatActions = new HashMap<>();
    private static final Map<UUID, RequestWindow> imageMessageStarts = new HashMap<>();
    private static final Map<UUID, RequestWindow> fullImageRequests = new HashMap<>();
    private static final Map<UUID, ByteWindow> fullImageTransferBytes = new HashMap<>();
    /**
     * Cap of 64 MiB per player per 10 s window.
     */
    private static final long maxFullImageBytesPerWindow = 64L * 1024 * 1024;
    private static final long fullImageByteWindowMs = 10000;

    private ServerPacketRateLimiter() {
    }

    public static synchronized boolean allowChatAction(UUID playerId) {
        return allow(chatActions, playerId, 20, 1000);
    }

    public static synchronized boolean allowImageMessageStart(UUID playerId) {
        return allow(imageMessageStarts, playerId, 5, 5000);
    }

    public static synchronized boolean allowFullImageRequest(UUID playerId) {
        return allow(fullImageRequests, playerId, 4, 5000);
    }

    public static synchronized boolean allowFullImageTransfer(UUID playerId, int bytes) {
        // Refusing empty sizes and any single transfer above the cap keeps a freshly started
        // window from ever starting over the cap.
        if (bytes <= 0 || bytes > maxFullImageBytesPerWindow) {
            return false;
        }

        long now = System.currentTimeMillis();
        ByteWindow window = fullImageTransferBytes.get(playerId);
        // The window is fixed, not sliding: with startedAt 0, a call at 9999 ms still counts
        // against it, while a call at 10000 ms replaces it.
        if (window == null || now - window.startedAt >= fullImageByteWindowMs) {
            fullImageTransferBytes.put(playerId, new ByteWindow(now, bytes));
            return true;
        }

        // A rejected transfer leaves the running byte total unchanged.
        if (window.bytes + bytes > maxFullImageBytesPerWindow) {
            return false;
        }

        window.bytes += bytes;
        return true;
    }

    /**
     * For chat (20 per 1000 ms), the first call creates a window with count 1 and calls 2 through
     * 20 increment it. The 21st and later calls return false until 1000 ms after startedAt.
     * Rejected calls neither count nor move the window.
     */
    private static boolean allow(Map<UUID, RequestWindow> windows, UUID playerId, int maxRequests, long intervalMs) {
        long now = System.currentTimeMillis();
        RequestWindow window = windows.get(playerId);
        if (window == null || now - window.startedAt >= intervalMs) {
            windows.put(playerId, new RequestWindow(now, 1));
            return true;
        }

        if (window.requests >= maxRequests) {
            return false;
        }

        window.requests++;
        return true;
    }

    /**
     * After removal, the player's next call in any category starts a new window.
     */
    public static synchronized void removePlayer(UUID playerId) {
        chatActions.remove(playerId);
        imageMessageStarts.remove(playerId);
        fullImageRequests.remove(playerId);
        fullImageTransferBytes.remove(playerId);
    }

    public static synchronized void clear() {
        chatActions.clear();
        imageMessageStarts.clear();
        fullImageRequests.clear();
        fullImageTransferBytes.clear();
    }

    private static final class RequestWindow {
        private final long startedAt;
        private int requests;

        private RequestWindow(long startedAt, int requests) {
            this.startedAt = startedAt;
            this.requests = requests;
        }
    }

    private static final class ByteWindow {
        private final long startedAt;
        private long bytes;

        private ByteWindow(long startedAt, long bytes) {
            this.startedAt = startedAt;
            this.bytes = bytes;
        }
    }
}

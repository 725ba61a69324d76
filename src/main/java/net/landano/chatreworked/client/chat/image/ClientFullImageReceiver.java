/*
 * Reassembles full-size chat images that the server sends in chunks, keyed by transfer id, and
 * hands each finished, hash-checked image to ClientChatImageStore. A start packet opens a
 * transfer, chunk packets fill numbered slots, and a finish packet removes the transfer and stores
 * the bytes only when every slot is filled and the SHA-256 matches. All transfers share one static
 * map. Every public entry point first drops transfers idle for 30 seconds or more.
 */
package net.landano.chatreworked.client.chat.image;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.landano.chatreworked.common.chat.image.ChatImageLimits;
import net.landano.chatreworked.common.network.packets.FullImageChunkS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageFinishS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageStartS2CPacket;
import net.landano.chatreworked.common.util.HashUtils;

public final class ClientFullImageReceiver {
    /**
     * Holds open transfers only. Entries are added by start and removed by finish, a failed chunk,
     * expiry, removeMessage or clear.
     */
    private static final Map<UUID, IncomingFullImage> incoming = new HashMap<>();
    private static final int maxConcurrentTransfers = 4;
    private static final long transferTimeoutMs = 30_000L;

    private ClientFullImageReceiver() {
    }

    public static void start(FullImageStartS2CPacket packet) {
        cleanupExpired();
        // A repeated transfer id is ignored rather than replacing the existing transfer, and a
        // fifth concurrent transfer is refused.
        if (!isValidStart(packet) || incoming.containsKey(packet.transferId()) || incoming.size() >= maxConcurrentTransfers) {
            return;
        }
        incoming.put(packet.transferId(), new IncomingFullImage(packet));
    }

    public static void chunk(FullImageChunkS2CPacket packet) {
        cleanupExpired();
        IncomingFullImage image = incoming.get(packet.transferId());
        if (image == null) return;
        try {
            image.acceptChunk(packet.chunkIndex(), packet.bytes());
        } catch (RuntimeException e) {
            // A chunk that throws discards the whole transfer, so its later chunks and its finish
            // packet find nothing.
            incoming.remove(packet.transferId());
        }
    }

    public static void finish(FullImageFinishS2CPacket packet) {
        cleanupExpired();
        // The transfer is removed before the completeness check, so a finish that arrives early
        // throws away the partial data.
        IncomingFullImage image = incoming.remove(packet.transferId());
        if (image == null || !image.isComplete()) return;
        try {
            // build throws on a hash mismatch, and the catch means such an image is simply not
            // stored.
            byte[] bytes = image.build();
            ClientChatImageStore.putFull(image.messageId(), image.imageId(), image.index(), image.fileName(), bytes);
        } catch (RuntimeException e) {
        }
    }

    private static boolean isValidStart(FullImageStartS2CPacket packet) {
        if (packet.totalBytes() <= 0 || packet.totalBytes() > ChatImageLimits.maxRawImageBytes) return false;
        if (packet.totalChunks() <= 0) return false;
        if (packet.index() < 0 || packet.index() >= ChatImageLimits.maxImagesPerMessage) return false;
        if (packet.fileName().isBlank() || packet.sha256().length() != 64) return false;
        // Ceiling division: with a chunk limit of 1000, 2500 bytes needs (2500 + 999) / 1000 = 3
        // chunks. The 1L keeps the sum in long arithmetic.
        long expectedChunks = (packet.totalBytes() + FullImageChunkS2CPacket.maxChunkBytes - 1L) / FullImageChunkS2CPacket.maxChunkBytes;
        return packet.totalChunks() == expectedChunks;
    }

    private static void cleanupExpired() {
        long now = System.currentTimeMillis();
        // Idle time counts from creation or from the last accepted chunk.
        incoming.entrySet().removeIf(entry -> now - entry.getValue().lastActivityAt() >= transferTimeoutMs);
    }

    public static void removeMessage(UUID messageId) {
        incoming.entrySet().removeIf(entry -> entry.getValue().messageId().equals(messageId));
    }

    public static void clear() {
        incoming.clear();
    }

    /**
     * Per-transfer buffer. It keeps the start packet's metadata and the received chunks in their
     * index slots.
     */
    private static final class IncomingFullImage {
        private final UUID messageId;
        private final UUID imageId;
        private final int index;
        private final String fileName;
        private final int totalBytes;
        private final int totalChunks;
        private final String sha256;
        /**
         * A slot stays null until its chunk arrives, and null marks it as not yet received.
         */
        private final byte[][] chunks;
        private long lastActivityAt;
        private int receivedChunks;
        private int receivedBytes;

        private IncomingFullImage(FullImageStartS2CPacket packet) {
            this.messageId = packet.messageId();
            this.imageId = packet.imageId();
            this.index = packet.index();
            this.fileName = packet.fileName();
            this.totalBytes = packet.totalBytes();
            this.totalChunks = packet.totalChunks();
            this.sha256 = packet.sha256();
            this.chunks = new byte[totalChunks][];
            this.lastActivityAt = System.currentTimeMillis();
        }

        private void acceptChunk(int chunkIndex, byte[] bytes) {
            // Out-of-range and duplicate indexes are ignored silently and do not refresh
            // lastActivityAt.
            if (chunkIndex < 0 || chunkIndex >= totalChunks || chunks[chunkIndex] != null) return;
            // The running byte total may never exceed the announced total. A throw here makes
            // chunk drop the transfer.
            if (bytes.length <= 0 || bytes.length > FullImageChunkS2CPacket.maxChunkBytes ||
                    (long) receivedBytes + bytes.length > totalBytes) {
                throw new IllegalArgumentException("Invalid full image chunk");
            }
            chunks[chunkIndex] = bytes;
            receivedChunks++;
            receivedBytes += bytes.length;
            lastActivityAt = System.currentTimeMillis();
        }

        private boolean isComplete() {
            // Each slot is filled at most once, so the chunk count reaching totalChunks means no
            // slot is null.
            return receivedChunks == totalChunks && receivedBytes == totalBytes;
        }

        private byte[] build() {
            byte[] result = new byte[totalBytes];
            int offset = 0;
            // Chunks are copied in index order, and each slot is nulled to release its array.
            for (int i = 0; i < chunks.length; i++) {
                byte[] chunk = chunks[i];
                System.arraycopy(chunk, 0, result, offset, chunk.length);
                offset += chunk.length;
                chunks[i] = null;
            }
            // Hex digests are compared without regard to letter case.
            if (!HashUtils.sha256(result).equalsIgnoreCase(sha256)) {
                throw new IllegalStateException("Full image hash mismatch");
            }
            return result;
        }

        private UUID messageId() {
            return messageId;
        }

        private UUID imageId() {
            return imageId;
        }

        private int index() {
            return index;
        }

        private String fileName() {
            return fileName;
        }

        private long lastActivityAt() {
            return lastActivityAt;
        }
    }
}

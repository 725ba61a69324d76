/*
 * Reassembles one image uploaded in numbered chunks. Chunks are placed by index in any arrival
 * order while counters track progress. build joins them and checks the result against the SHA-256
 * declared up front. Each new chunk refreshes the activity time, which is exposed for expiring
 * stalled transfers. build clears the slots as it copies, so a second call passes isComplete but
 * then fails with Missing chunk.
 */
package net.landano.chatreworked.server.chat.image;

import java.util.UUID;

import net.landano.chatreworked.common.util.HashUtils;

public final class ServerIncomingImageUpload {
    private final UUID transferId;
    private final UUID messageId;
    private final UUID imageId;
    private final int index;
    private final String fileName;
    private final int totalBytes;
    private final int totalChunks;
    private final String expectedSha256;

    private final byte[][] chunks;
    private long lastActivityAt;
    private int receivedChunks;
    private int receivedBytes;

    public ServerIncomingImageUpload(
            UUID transferId,
            UUID messageId,
            UUID imageId,
            int index,
            String fileName,
            int totalBytes,
            int totalChunks,
            String expectedSha256
    ) {
        this.transferId = transferId;
        this.messageId = messageId;
        this.imageId = imageId;
        this.index = index;
        this.fileName = fileName;
        this.totalBytes = totalBytes;
        this.totalChunks = totalChunks;
        this.expectedSha256 = expectedSha256;
        // One slot per expected chunk; a null slot means the chunk has not arrived yet.
        this.chunks = new byte[totalChunks][];
        this.lastActivityAt = System.currentTimeMillis();
    }

    public void acceptChunk(int chunkIndex, byte[] data) {
        if (chunkIndex < 0 || chunkIndex >= totalChunks) {
            throw new IllegalArgumentException("Invalid chunk index");
        }
        // A repeated chunk index is ignored, so a duplicate neither counts twice nor replaces the
        // earlier data.
        if (chunks[chunkIndex] != null) {
            return;
        }

        chunks[chunkIndex] = data;
        receivedChunks++;
        receivedBytes += data.length;
        lastActivityAt = System.currentTimeMillis();

        // This check runs after the chunk is stored and counted, so an oversized chunk still
        // occupies its slot when the exception is thrown.
        if (receivedBytes > totalBytes) {
            throw new IllegalStateException("Too many bytes received");
        }
    }

    public boolean isComplete() {
        // Both counts must match, so 3 of 3 chunks that total 90 of 100 declared bytes is not
        // complete.
        return receivedChunks == totalChunks && receivedBytes == totalBytes;
    }

    public byte[] build() {
        if (!isComplete()) {
            throw new IllegalStateException("Upload is incomplete");
        }

        byte[] result = new byte[totalBytes];
        int offset = 0;
        for (int i = 0; i < chunks.length; i++) {
            byte[] chunk = chunks[i];
            if (chunk == null) {
                throw new IllegalStateException("Missing chunk");
            }
            // Chunks are joined in index order, and isComplete ensures their lengths sum to
            // totalBytes, so the copies fill the result exactly.
            System.arraycopy(chunk, 0, result, offset, chunk.length);
            offset += chunk.length;
            chunks[i] = null;
        }

        // Letter case is ignored when comparing the declared digest with the computed one.
        if (!HashUtils.sha256(result).equalsIgnoreCase(expectedSha256)) {
            throw new IllegalStateException("Image hash mismatch");
        }

        return result;
    }

    public UUID transferId() {
        return transferId;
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

    public int totalBytes() {
        return totalBytes;
    }

    public long lastActivityAt() {
        return lastActivityAt;
    }
}

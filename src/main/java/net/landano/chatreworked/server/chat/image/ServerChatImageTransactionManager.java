/*
 * Runs the server side of image chat messages in three steps: startMessage announces a message
 * with its image manifest, each image is then streamed as a start, chunks and finish transfer, and
 * finishMessage commits the message for processing. State lives in static maps. Decode work runs
 * on a single-thread executor, and its results come back through server.execute before any map
 * changes. A committed message moves from pendingMessages into the processing maps, and on success
 * its images go through the quota manager into the image store before previews are broadcast. Once
 * a message exists, failures are usually reported through rejectMessage, which sends the owner an
 * error key and deletes the chat message. Idle transfers are expired on each image packet and by a
 * five-second timer, and full-image requests that arrive before processing ends are parked until
 * the images are stored.
 */
package net.landano.chatreworked.server.chat.image;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.chat.image.ChatImageLimits;
import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.FullImageChunkS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageFinishS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageRequestC2SPacket;
import net.landano.chatreworked.common.network.packets.FullImageStartS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageManifestS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageStartC2SPacket;
import net.landano.chatreworked.common.network.packets.ImagePreviewS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadChunkC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadErrorS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadStartC2SPacket;
import net.landano.chatreworked.common.util.HashUtils;
import net.landano.chatreworked.config.ModConfigs;
import net.landano.chatreworked.server.chat.ServerCustomPlayerMessageManager;
import net.landano.chatreworked.server.compat.sdlink.SDLinkCompat;
import net.landano.chatreworked.server.network.ServerPacketRateLimiter;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side state for chat-image uploads, processing and full-image retrieval.
 *
 * <p>Uploads are tracked per message and owner, size limits are checked before receive buffers are
 * created, and idle transactions are expired both on a schedule and whenever an image packet
 * arrives.</p>
 */
public final class ServerChatImageTransactionManager {
    /**
     * Messages announced by startMessage and not yet committed by finishMessage, keyed by message
     * ID. The image bytes they already hold count toward the pending byte budgets.
     */
    private static final Map<UUID, ServerPendingImageMessage> pendingMessages = new HashMap<>();
    /**
     * Open transfers between startUpload and finishUpload, keyed by transfer ID rather than
     * message ID. Each one's declared totalBytes counts toward the pending budgets as soon as it
     * is registered, before any chunk arrives.
     */
    private static final Map<UUID, ServerIncomingImageUpload> incomingUploads = new HashMap<>();
    /**
     * Message IDs handed to imageExecutor. finishProcessing consumes this membership, so whichever
     * of the result callback or removeMessageData removes an ID first decides whether the
     * processed result is kept or discarded.
     */
    private static final Set<UUID> processingMessages = new HashSet<>();
    /**
     * Owner of each processing message. startMessage uses it to count the message against
     * maxPendingMessagesPerPlayer, and removePendingForPlayer uses it to find the message after it
     * has left pendingMessages.
     */
    private static final Map<UUID, UUID> processingMessageOwners = new HashMap<>();
    /**
     * Raw byte total recorded by finishMessage for each processing message.
     * processingRawBytesTotal sums these values against maxProcessingRawBytesGlobal.
     */
    private static final Map<UUID, Long> processingMessageBytes = new HashMap<>();

    /** Maximum uncommitted and processing messages counted for one player. */
    private static final int maxPendingMessagesPerPlayer = 2;
    /** Raw upload bytes one player may hold in pending uploads. */
    private static final long maxPendingRawBytesPerPlayer = 134_217_728L;
    /** Raw upload bytes all players together may hold in pending uploads. */
    private static final long maxPendingRawBytesGlobal = 134_217_728L;
    /** Raw bytes all messages currently being processed may hold together. */
    private static final long maxProcessingRawBytesGlobal = 134_217_728L;
    /** Inactivity after which an uncommitted message is rejected. */
    private static final long pendingMessageTimeoutMs = 120_000L;
    /** Inactivity after which an upload's message is expired. */
    private static final long incomingUploadTimeoutMs = 45_000L;
    /**
     * Error values are translation keys carried in ImageUploadErrorS2CPacket. Some are sent with
     * format arguments, such as a file name or MiB figures from formatMiB.
     */
    private static final String ERROR_PREFIX = "gui.chatreworked.server_image_error.";
    private static final String ERROR_IMAGES_DISABLED = ERROR_PREFIX + "server_images_disabled";
    private static final String ERROR_INVALID_IMAGE_METADATA = ERROR_PREFIX + "invalid_image_metadata";
    private static final String ERROR_IMAGE_TOO_LARGE = ERROR_PREFIX + "image_too_large";
    private static final String ERROR_MANIFEST_MISMATCH = ERROR_PREFIX + "manifest_mismatch";
    private static final String ERROR_INVALID_CHUNK_COUNT = ERROR_PREFIX + "invalid_chunk_count";
    private static final String ERROR_INVALID_UPLOAD_DATA = ERROR_PREFIX + "invalid_upload_data";
    private static final String ERROR_INCOMPLETE_UPLOAD = ERROR_PREFIX + "incomplete_upload";
    private static final String ERROR_INTEGRITY_CHECK_FAILED = ERROR_PREFIX + "integrity_check_failed";
    private static final String ERROR_INCOMPLETE_MESSAGE = ERROR_PREFIX + "incomplete_message";
    private static final String ERROR_STORAGE_FAILED = ERROR_PREFIX + "storage_failed";
    private static final String ERROR_PROCESSING_FAILED = ERROR_PREFIX + "processing_failed";
    private static final String ERROR_QUOTA_EXCEEDED = ERROR_PREFIX + "quota_exceeded";

    /**
     * Names one image within one message. As a record it has value equality and hashing, so keys
     * built separately in handleFullImageRequest and sendPendingFullImageRequests find the same
     * map entry.
     */
    private record ImageKey(UUID messageId, UUID imageId) {
    }

    /**
     * Players waiting for an image that has no full bytes yet. Entries are added by
     * handleFullImageRequest and removed when the images are processed, when their message is
     * removed, or when the last waiting player leaves.
     */
    private static final Map<ImageKey, Set<UUID>> pendingFullImageRequests = new HashMap<>();

    /**
     * Serializes heavyweight decode/resize/encode work away from Minecraft's main thread. The queue
     * is deliberately bounded: AbortPolicy rejects overload immediately rather than keeping many
     * complete original images alive in an unbounded backlog.
     */
    private static final ThreadPoolExecutor imageExecutor = new ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(4),
            runnable -> {
                // Core and maximum size are both 1 and the queue holds four, so one task runs
                // while up to four wait. A sixth execute call throws RejectedExecutionException,
                // which finishMessage handles.
                Thread thread = new Thread(runnable, "ChatReworked Image Processor");
                // Daemon, so this thread does not keep the JVM running when the server stops.
                thread.setDaemon(true);
                return thread;
            }
    );

    /** Periodically expires idle transactions while a server has active image transactions. */
    private static final ScheduledExecutorService cleanupExecutor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ChatReworked Image Cleanup");
        // Daemon for the same reason; the timer thread never blocks shutdown.
        thread.setDaemon(true);
        return thread;
    });
    /**
     * The server that the timer cleans. activateCleanup sets it on every image packet, and it is
     * set to null when no pending messages or uploads remain, or by clear, so the timer idles
     * between transactions. It is volatile because the scheduler thread reads it.
     */
    private static volatile MinecraftServer cleanupServer;

    static {
        // Fires every five seconds after a five-second delay for the life of the JVM. The task
        // only forwards the cleanup to the server's task queue.
        cleanupExecutor.scheduleAtFixedRate(() -> {
            // Read once into a local, so a reset to null between the check and the use cannot
            // matter.
            MinecraftServer server = cleanupServer;
            if (server == null) {
                return;
            }

            // execute can throw if the server no longer accepts tasks. Swallowing the
            // RuntimeException keeps the periodic task alive, because scheduleAtFixedRate stops
            // running a task once it throws.
            try {
                server.execute(() -> cleanupExpired(server));
            } catch (RuntimeException ignored) {
            }
        }, 5L, 5L, TimeUnit.SECONDS);
    }

    private ServerChatImageTransactionManager() {
    }

    /**
     * Effective per-image upload limit: the configured KiB value in bytes, capped by
     * ChatImageLimits.maxRawImageBytes. A zero or negative setting falls back to the cap. For
     * example, 2048 KiB gives 2,097,152 bytes, or the cap if that is smaller.
     */
    private static long maxRawImageBytes() {
        // Multiplying by 1024L makes the product a long, so large KiB values do not overflow int
        // arithmetic.
        long configuredMax = ModConfigs.COMMON.get().images.maxImageSizeKiB * 1024L;
        if (configuredMax <= 0L) {
            return ChatImageLimits.maxRawImageBytes;
        }

        return Math.min(configuredMax, ChatImageLimits.maxRawImageBytes);
    }

    /**
     * Reserves no payload memory itself; it validates the manifest, creates metadata-only
     * placeholders and announces the message to its audience.
     */
    public static void startMessage(ImageMessageStartC2SPacket packet, ServerPlayer sender) {
        // Each handler starts by arming the timer and expiring idle transactions, before any new
        // state is added.
        activateCleanup(sender.server);

        if (!ModConfigs.COMMON.get().images.allowImages) {
            // Nothing has been stored yet, so only the error is sent and there is no message to
            // delete.
            sendUploadError(sender, packet.messageId(), ERROR_IMAGES_DISABLED);
            return;
        }

        if (!isValidManifest(packet.images())) {
            sendUploadError(sender, packet.messageId(), ERROR_INVALID_IMAGE_METADATA);
            return;
        }

        // Both pending and processing messages of the sender count toward the limit. For example,
        // one message still uploading and one still processing already reach the limit of two, so
        // a third start is refused.
        long activeMessages = pendingMessages.values().stream()
                .filter(message -> message.owner().equals(sender.getUUID()))
                .count();
        activeMessages += processingMessageOwners.values().stream()
                .filter(owner -> owner.equals(sender.getUUID()))
                .count();

        if (activeMessages >= maxPendingMessagesPerPlayer) {
            sendUploadError(sender, packet.messageId(), ERROR_PROCESSING_FAILED);
            return;
        }

        // Message IDs that are already in use are ignored silently.
        if (pendingMessages.containsKey(packet.messageId())
                || processingMessages.contains(packet.messageId())
                || ServerCustomPlayerMessageManager.playerMessages.containsKey(packet.messageId())) {
            return;
        }

        // The pending entry holds the owner, text, reply target and manifest only; image bytes
        // arrive later through startUpload, receiveChunk and finishUpload.
        ServerPendingImageMessage pending = new ServerPendingImageMessage(
                packet.messageId(),
                sender,
                packet.content(),
                packet.replyingTo(),
                packet.images()
        );

        pendingMessages.put(packet.messageId(), pending);
        ServerChatImageStore.putPlaceholders(packet.messageId(), packet.images());

        // The message is announced before its images arrive; viewers receive the manifest first.
        ServerCustomPlayerMessageManager.acceptNewMessage(
                sender,
                packet.content(),
                sender.getGameProfile().getName(),
                packet.replyingTo(),
                packet.images().size(),
                packet.messageId()
        );

        // Every audience member gets the same manifest now; previews follow later from
        // finishProcessedMessage.
        for (ServerPlayer player : ServerCustomPlayerMessageManager.audience(sender.server, packet.messageId())) {
            ModNetworking.sendToPlayer(player, new ImageManifestS2CPacket(packet.messageId(), packet.images()));
        }
    }

    /** Creates a bounded receive buffer only after its declared size passes the byte limits. */
    public static void startUpload(ImageUploadStartC2SPacket packet, ServerPlayer sender) {
        activateCleanup(sender.server);

        // Only the owner of a pending message may start uploads into it. Unknown or foreign
        // message IDs are dropped without a reply.
        ServerPendingImageMessage message = pendingMessages.get(packet.messageId());

        if (message == null || !message.owner().equals(sender.getUUID())) {
            return;
        }

        if (!ModConfigs.COMMON.get().images.allowImages) {
            rejectMessage(sender.server, message.owner(), message.messageId(), ERROR_IMAGES_DISABLED);
            return;
        }

        // A non-positive size, or one above maxRawImageBytes, is refused before any transfer
        // object exists. The error names the file and the limit in MiB, so a 10 MiB limit appears
        // as 10.00.
        if (packet.totalBytes() <= 0 || (maxRawImageBytes() != 0L && packet.totalBytes() > maxRawImageBytes())) {
            rejectMessage(sender.server, message.owner(), message.messageId(), ERROR_IMAGE_TOO_LARGE, packet.fileName(), formatMiB(maxRawImageBytes()));
            return;
        }

        // The upload must match a manifest entry by image ID, index and file name; any mismatch
        // rejects the whole message.
        Optional<ChatImageMeta> expectedMeta = message.expectedImages().stream()
                .filter(meta -> meta.imageId().equals(packet.imageId()))
                .findFirst();

        if (expectedMeta.isEmpty()
                || expectedMeta.get().index() != packet.index()
                || !expectedMeta.get().fileName().equals(packet.fileName())) {
            rejectMessage(sender.server, message.owner(), message.messageId(), ERROR_MANIFEST_MISMATCH);
            return;
        }

        // A start for an image that is already uploaded is ignored, so the stored bytes are not
        // replaced.
        if (message.uploadedImage(packet.imageId()) != null) {
            return;
        }

        // A second transfer for the same image, or a reused transfer ID, is ignored as well, so
        // each image has at most one live transfer.
        boolean imageAlreadyUploading = incomingUploads.values().stream()
                .anyMatch(upload -> upload.messageId().equals(packet.messageId())
                        && upload.imageId().equals(packet.imageId()));
        if (imageAlreadyUploading || incomingUploads.containsKey(packet.transferId())) {
            return;
        }

        // A hex SHA-256 digest has 64 characters. Only the length is checked here; the string is
        // handed on to the upload object.
        if (packet.sha256().length() != 64) {
            rejectMessage(sender.server, message.owner(), message.messageId(), ERROR_INVALID_UPLOAD_DATA);
            return;
        }

        // Pending bytes include the full declared size of every open transfer, so space that is
        // reserved but not yet filled counts too. With both limits at 134,217,728 bytes (128 MiB),
        // a 100 MiB upload fails if the player, or all players together, already hold more than 28
        // MiB.
        long playerPendingBytes = pendingRawBytesForPlayer(message.owner());
        long globalPendingBytes = pendingRawBytesTotal();
        if (playerPendingBytes + packet.totalBytes() > maxPendingRawBytesPerPlayer
                || globalPendingBytes + packet.totalBytes() > maxPendingRawBytesGlobal) {
            rejectMessage(sender.server, message.owner(), message.messageId(), ERROR_PROCESSING_FAILED);
            return;
        }

        // The raw bytes of the whole message, uploaded and still incoming, must stay within the budget.
        message.touch();
        long messageRawBytes = message.uploadedBytes();
        for (ServerIncomingImageUpload incoming : incomingUploads.values()) {
            if (incoming.messageId().equals(message.messageId())) {
                messageRawBytes += incoming.totalBytes();
            }
        }
        // The sum for this one message is held to the same per-player byte limit.
        if (messageRawBytes + packet.totalBytes() > maxPendingRawBytesPerPlayer) {
            rejectMessage(sender.server, message.owner(), message.messageId(), ERROR_PROCESSING_FAILED);
            return;
        }

        // Ceiling division: the declared chunk count must equal the number of maxChunkBytes pieces
        // needed. If maxChunkBytes were 32,768, a 100,000-byte image would need (100,000 + 32,767)
        // / 32,768 = 4 chunks, and any other count would be rejected.
        long expectedChunks = (packet.totalBytes() + ImageUploadChunkC2SPacket.maxChunkBytes - 1L) / ImageUploadChunkC2SPacket.maxChunkBytes;
        if (packet.totalChunks() <= 0 || packet.totalChunks() != expectedChunks) {
            rejectMessage(sender.server, message.owner(), message.messageId(), ERROR_INVALID_CHUNK_COUNT);
            return;
        }

        // The transfer is registered only after every check has passed, so a rejected start leaves
        // no transfer behind.
        incomingUploads.put(
                packet.transferId(),
                new ServerIncomingImageUpload(
                        packet.transferId(),
                        packet.messageId(),
                        packet.imageId(),
                        packet.index(),
                        packet.fileName(),
                        packet.totalBytes(),
                        packet.totalChunks(),
                        packet.sha256()
                )
        );
    }

    /**
     * Adds one chunk to an open transfer. Chunks for unknown transfer IDs, or from a player who
     * does not own the message, are dropped silently.
     */
    public static void receiveChunk(ImageUploadChunkC2SPacket packet, ServerPlayer sender) {
        activateCleanup(sender.server);

        ServerIncomingImageUpload upload = incomingUploads.get(packet.transferId());
        if (upload == null) {
            return;
        }

        ServerPendingImageMessage message = pendingMessages.get(upload.messageId());
        if (message == null || !message.owner().equals(sender.getUUID())) {
            return;
        }

        if (!ModConfigs.COMMON.get().images.allowImages) {
            // The transfer is removed here directly, in addition to the message rejection that
            // follows.
            incomingUploads.remove(packet.transferId());
            rejectMessage(sender.server, message.owner(), message.messageId(), ERROR_IMAGES_DISABLED);
            return;
        }

        // Any RuntimeException from acceptChunk counts as bad upload data: the transfer is dropped
        // and the whole message is rejected. touch runs only after a chunk is accepted, so failing
        // chunks do not extend the message's lifetime.
        try {
            upload.acceptChunk(packet.chunkIndex(), packet.bytes());
            message.touch();
        } catch (RuntimeException exception) {
            incomingUploads.remove(packet.transferId());
            rejectMessage(sender.server, message.owner(), message.messageId(), ERROR_INVALID_UPLOAD_DATA);
        }
    }

    /**
     * Completes an upload, hands the assembled payload to the pending message and drops the
     * transport-only upload object.
     */
    public static void finishUpload(ImageUploadFinishC2SPacket packet, ServerPlayer sender) {
        activateCleanup(sender.server);

        // Removing the transfer first means every later return leaves no transfer entry. A
        // repeated finish for the same ID finds nothing and does nothing.
        ServerIncomingImageUpload upload = incomingUploads.remove(packet.transferId());
        if (upload == null) {
            return;
        }

        ServerPendingImageMessage message = pendingMessages.get(upload.messageId());
        if (message == null || !message.owner().equals(sender.getUUID())) {
            return;
        }

        if (!ModConfigs.COMMON.get().images.allowImages) {
            rejectMessage(sender.server, message.owner(), message.messageId(), ERROR_IMAGES_DISABLED);
            return;
        }

        // A finish that arrives before all chunks rejects the message instead of waiting for the
        // rest.
        if (!upload.isComplete()) {
            rejectMessage(sender.server, message.owner(), message.messageId(), ERROR_INCOMPLETE_UPLOAD);
            return;
        }

        try {
            // A RuntimeException from either build or putUploadedImage is reported as a failed
            // integrity check, and the message is rejected.
            byte[] bytes = upload.build();
            message.putUploadedImage(upload.imageId(), bytes);
        } catch (RuntimeException exception) {
            rejectMessage(sender.server, message.owner(), message.messageId(), ERROR_INTEGRITY_CHECK_FAILED);
        }
    }

    /**
     * Moves a complete message from pending to processing state and schedules its images on the
     * bounded executor. From that point on its bytes count against the processing budget instead
     * of the pending one.
     */
    public static void finishMessage(ImageMessageFinishC2SPacket packet, ServerPlayer sender) {
        activateCleanup(sender.server);

        ServerPendingImageMessage message = pendingMessages.get(packet.messageId());
        if (message == null || !message.owner().equals(sender.getUUID())) {
            return;
        }

        if (!ModConfigs.COMMON.get().images.allowImages) {
            rejectMessage(sender.server, message.owner(), message.messageId(), ERROR_IMAGES_DISABLED);
            return;
        }

        // Every manifest image must have been uploaded; otherwise the message is rejected.
        if (!message.hasAllImages()) {
            rejectMessage(sender.server, message.owner(), message.messageId(), ERROR_INCOMPLETE_MESSAGE);
            return;
        }

        // The processing budget is shared by all players. For example, with 100 MiB already
        // processing, a 40 MiB message would exceed the 128 MiB limit and is rejected, though it
        // would fit once the other work finishes.
        long rawBytes = message.uploadedBytes();
        if (processingRawBytesTotal() + rawBytes > maxProcessingRawBytesGlobal) {
            rejectMessage(sender.server, message.owner(), message.messageId(), ERROR_PROCESSING_FAILED);
            return;
        }

        // The four maps change together here. From now on the message is not in pendingMessages,
        // so later upload packets for it are ignored and cleanupExpired no longer times it out.
        pendingMessages.remove(packet.messageId());
        processingMessages.add(packet.messageId());
        processingMessageOwners.put(packet.messageId(), message.owner());
        processingMessageBytes.put(packet.messageId(), rawBytes);

        MinecraftServer server = sender.server;
        // Images are sorted by manifest index and their bytes collected in the same order, so the
        // two lists passed to processImages line up position by position.
        List<ChatImageMeta> metas = message.expectedImages().stream()
                .sorted(Comparator.comparingInt(ChatImageMeta::index))
                .toList();

        List<byte[]> originalBytes = new ArrayList<>();
        for (ChatImageMeta meta : metas) {
            originalBytes.add(message.uploadedImage(meta.imageId()));
        }

        try {
            // Only processImages runs on the processing thread. Every outcome, success or failure,
            // is posted back with server.execute, so the maps are not touched from this thread.
            imageExecutor.execute(() -> {
                try {
                    List<ServerChatImage> processed = ServerChatImageProcessor.processImages(message.messageId(), metas, originalBytes);

                    server.execute(() -> {
                        // The message may have been deleted while processing was running
                        // off-thread. Discard the finished work rather than resurrecting it.
                        if (!finishProcessing(message.messageId())) {
                            return;
                        }

                        try {
                            // Processing state is already cleared at this point, so a failure
                            // while storing is reported as a storage error and the message is
                            // deleted.
                            finishProcessedMessage(server, message.owner(), message.messageId(), processed);
                        }
                        catch (RuntimeException exception) {
                            exception.printStackTrace();
                            rejectMessage(server, message.owner(), message.messageId(), ERROR_STORAGE_FAILED);
                        }
                    });
                } catch (ServerChatImageProcessor.ImageValidationException exception) {
                    // Validation and compression failures carry their own translation key and
                    // arguments, which reach the owner unchanged.
                    server.execute(() -> {
                        if (!finishProcessing(message.messageId())) {
                            return;
                        }

                        rejectMessage(server, message.owner(), message.messageId(), exception.translationKey(), exception.arguments());
                    });
                } catch (ServerChatImageProcessor.ImageCompressionException exception) {
                    server.execute(() -> {
                        if (!finishProcessing(message.messageId())) {
                            return;
                        }

                        rejectMessage(server, message.owner(), message.messageId(), exception.translationKey(), exception.arguments());
                    });
                } catch (Exception exception) {
                    // Any other exception is printed and reported as a generic processing failure.
                    exception.printStackTrace();
                    server.execute(() -> {
                        if (!finishProcessing(message.messageId())) {
                            return;
                        }

                        rejectMessage(server, message.owner(), message.messageId(), ERROR_PROCESSING_FAILED);
                    });
                }
            });
        } catch (RejectedExecutionException exception) {
            // The queue was full. The processing state added above is undone before the rejection,
            // because no callback will ever run for this message.
            finishProcessing(message.messageId());
            rejectMessage(server, message.owner(), message.messageId(), ERROR_PROCESSING_FAILED);
        }
    }

    /**
     * Clears the processing state for a message and reports whether it was still registered.
     * Callbacks treat false as a signal to discard their work, and a second call for the same ID
     * returns false.
     */
    private static boolean finishProcessing(UUID messageId) {
        if (!processingMessages.remove(messageId)) {
            return false;
        }

        processingMessageOwners.remove(messageId);
        processingMessageBytes.remove(messageId);
        return true;
    }

    /**
     * Final ownership transfer from transaction bookkeeping into shared storage. Quota is reserved
     * before the cache is populated, so no previews are broadcast for images that cannot be stored.
     */
    private static void finishProcessedMessage(
            MinecraftServer server,
            UUID owner,
            UUID messageId,
            List<ServerChatImage> processedImages
    ) {
        // The chat message may have been deleted while its images were processed.
        if (!ServerCustomPlayerMessageManager.playerMessages.containsKey(messageId)) {
            // removeMessageData also drops the store entries, the quota record and any parked
            // full-image requests for this message.
            removeMessageData(messageId);
            return;
        }

        // Quota is tried before anything is written to the store. If it refuses, the owner
        // receives the message size, the remaining allowance and the limit in MiB, and the message
        // is deleted.
        ServerChatImageQuotaManager.StoreResult quotaResult = ServerChatImageQuotaManager.tryStoreMessage(
                owner,
                messageId,
                processedImages
        );

        if (!quotaResult.accepted()) {
            rejectQuotaExceeded(server, owner, messageId, quotaResult);
            return;
        }

        // The processed images are written to the store only after the quota has accepted them.
        ServerChatImageStore.putImages(messageId, processedImages);
        // The owner may have gone offline during processing. In that case the SDLinkCompat relay
        // is skipped, but previews still go out.
        ServerPlayer sender = server.getPlayerList().getPlayer(owner);
        CustomPlayerChatMessage chatMessage = ServerCustomPlayerMessageManager.playerMessages.get(messageId);
        if (sender != null && chatMessage != null) {
            SDLinkCompat.sendChatMessage(messageId, sender, chatMessage.content(), chatMessage.replyingTo(), processedImages);
        }

        // Players waiting for full images are served before previews are broadcast.
        sendPendingFullImageRequests(server, processedImages);

        for (ServerPlayer player : ServerCustomPlayerMessageManager.audience(server, messageId)) {
            for (ServerChatImage image : processedImages) {
                // Spoiler images get no preview packet; a full-image request for them is still
                // served.
                if (image.spoiler()) {
                    continue;
                }

                ModNetworking.sendToPlayer(player, new ImagePreviewS2CPacket(
                        image.messageId(),
                        image.imageId(),
                        image.index(),
                        image.fileName(),
                        image.previewBytes()
                ));
            }
        }
    }

    /** Removes every transport and storage object associated with the message identifier. */
    public static void removeMessageData(UUID messageId) {
        // Works for an ID in any state, or for an unknown ID; each removal does nothing when the
        // entry is absent. Removing the ID from processingMessages makes a running callback's
        // finishProcessing return false.
        pendingMessages.remove(messageId);
        processingMessages.remove(messageId);
        processingMessageOwners.remove(messageId);
        processingMessageBytes.remove(messageId);
        incomingUploads.entrySet().removeIf(entry -> entry.getValue().messageId().equals(messageId));
        pendingFullImageRequests.keySet().removeIf(key -> key.messageId().equals(messageId));
        ServerChatImageStore.removeMessage(messageId);
        ServerChatImageQuotaManager.removeMessage(messageId);
    }

    /** Deletes a player's unfinished messages and drops the player's waiting full-image requests. */
    public static void removePendingForPlayer(MinecraftServer server, UUID playerId) {
        // IDs are gathered into a list and deleted in a second loop, so the maps are not being
        // iterated while deleteMessage runs.
        List<UUID> messageIds = new ArrayList<>();

        for (ServerPendingImageMessage message : pendingMessages.values()) {
            if (message.owner().equals(playerId)) {
                messageIds.add(message.messageId());
            }
        }

        for (Map.Entry<UUID, UUID> entry : processingMessageOwners.entrySet()) {
            if (entry.getValue().equals(playerId)) {
                messageIds.add(entry.getKey());
            }
        }

        for (UUID messageId : messageIds) {
            ServerCustomPlayerMessageManager.deleteMessage(server, messageId);
        }

        // The player is removed from every waiting set, and any set left empty is then dropped, so
        // no key keeps an empty set.
        pendingFullImageRequests.values().forEach(players -> players.remove(playerId));
        pendingFullImageRequests.entrySet().removeIf(entry -> entry.getValue().isEmpty());
    }

    /**
     * Resets all state. Queued processing tasks are discarded, but a task that is already running
     * still finishes; its callback then finds no processing entry and does nothing.
     */
    public static void clear() {
        pendingMessages.clear();
        incomingUploads.clear();
        processingMessages.clear();
        processingMessageOwners.clear();
        processingMessageBytes.clear();
        pendingFullImageRequests.clear();
        cleanupServer = null;
        imageExecutor.getQueue().clear();
        ServerChatImageStore.clear();
        ServerChatImageQuotaManager.clear();
    }

    /** Sends full images to players who requested them before processing had finished. */
    private static void sendPendingFullImageRequests(MinecraftServer server, List<ServerChatImage> processedImages) {
        // remove takes the waiting set out of the map, so each parked request is served at most
        // once. Players who have left, or who are no longer in the audience, are skipped.
        for (ServerChatImage image : processedImages) {
            ImageKey key = new ImageKey(image.messageId(), image.imageId());
            Set<UUID> waitingPlayers = pendingFullImageRequests.remove(key);

            if (waitingPlayers == null || waitingPlayers.isEmpty()) {
                continue;
            }

            for (UUID playerId : waitingPlayers) {
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                if (player != null && ServerCustomPlayerMessageManager.isInAudience(image.messageId(), playerId)) {
                    sendFullImage(player, image);
                }
            }
        }
    }

    /**
     * Serves a full image to audience members: at once if the stored image has full bytes,
     * otherwise by parking the request under its ImageKey until processing finishes. Unknown
     * images and requests from outside the audience get no reply, and a repeated request from the
     * same player is parked only once.
     */
    public static void handleFullImageRequest(FullImageRequestC2SPacket packet, ServerPlayer sender) {
        activateCleanup(sender.server);

        if (!ServerCustomPlayerMessageManager.isInAudience(packet.messageId(), sender.getUUID())) {
            return;
        }

        ServerChatImageStore.image(packet.messageId(), packet.imageId()).ifPresent(image -> {
            if (image.hasFull()) {
                sendFullImage(sender, image);
                return;
            }

            ImageKey key = new ImageKey(packet.messageId(), packet.imageId());
            pendingFullImageRequests
                    .computeIfAbsent(key, ignored -> new HashSet<>())
                    .add(sender.getUUID());
        });
    }

    /** Streams the stored full image to one player in chunks, subject to the transfer rate limit. */
    private static void sendFullImage(ServerPlayer player, ServerChatImage image) {
        // With no full bytes there is nothing to send, and the request is dropped.
        byte[] fullBytes = image.fullBytes();
        if (fullBytes == null) {
            return;
        }
        // The rate limiter is consulted with the byte length. A refused transfer is dropped
        // silently, not queued.
        if (!ServerPacketRateLimiter.allowFullImageTransfer(player.getUUID(), fullBytes.length)) {
            return;
        }

        UUID transferId = UUID.randomUUID();
        // Ceiling division, as in startUpload. For example, 70,000 bytes with a 32,768-byte chunk
        // size gives 3 chunks, and the last one holds 4,464 bytes.
        int totalChunks = (fullBytes.length + FullImageChunkS2CPacket.maxChunkBytes - 1) / FullImageChunkS2CPacket.maxChunkBytes;
        String hash = image.fullSha256();
        // The stored hash is used when present; otherwise it is computed from the bytes being
        // sent.
        if (hash == null) {
            hash = HashUtils.sha256(fullBytes);
        }

        // The start packet, then the chunks in index order from 0, then the finish packet, all
        // share one fresh random transfer ID.
        ModNetworking.sendToPlayer(player, new FullImageStartS2CPacket(
                transferId,
                image.messageId(),
                image.imageId(),
                image.index(),
                image.fileName(),
                fullBytes.length,
                totalChunks,
                hash
        ));

        int chunkIndex = 0;
        for (int offset = 0; offset < fullBytes.length; offset += FullImageChunkS2CPacket.maxChunkBytes) {
            int length = Math.min(FullImageChunkS2CPacket.maxChunkBytes, fullBytes.length - offset);
            // Each chunk is a copy of its range, so no packet shares the stored array.
            byte[] chunk = new byte[length];
            System.arraycopy(fullBytes, offset, chunk, 0, length);

            ModNetworking.sendToPlayer(player, new FullImageChunkS2CPacket(transferId, chunkIndex, chunk));
            chunkIndex++;
        }

        ModNetworking.sendToPlayer(player, new FullImageFinishS2CPacket(transferId));
    }

    /**
     * Called at the start of every image packet handler: it arms the timer and runs a cleanup pass
     * at once.
     */
    private static void activateCleanup(MinecraftServer server) {
        cleanupServer = server;
        cleanupExpired(server);
    }

    /**
     * Finds messages idle for 120 s and uploads idle for 45 s; an idle upload expires its whole
     * message. For example, a message touched 50 s ago with an upload last active 46 s ago is
     * rejected as an incomplete upload, even though the message alone has not timed out.
     */
    private static void cleanupExpired(MinecraftServer server) {
        long now = System.currentTimeMillis();

        // A set, so a message found through both paths, or through several uploads, is handled
        // once.
        Set<UUID> expiredMessages = new HashSet<>();
        for (ServerPendingImageMessage message : pendingMessages.values()) {
            if (now - message.lastActivityAt() >= pendingMessageTimeoutMs) {
                expiredMessages.add(message.messageId());
            }
        }

        for (ServerIncomingImageUpload upload : incomingUploads.values()) {
            if (now - upload.lastActivityAt() >= incomingUploadTimeoutMs) {
                expiredMessages.add(upload.messageId());
            }
        }

        for (UUID messageId : expiredMessages) {
            ServerPendingImageMessage message = pendingMessages.get(messageId);
            if (message != null) {
                rejectMessage(server, message.owner(), message.messageId(), ERROR_INCOMPLETE_UPLOAD);
            }
            else {
                incomingUploads.entrySet().removeIf(entry -> entry.getValue().messageId().equals(messageId));
            }
        }

        // Processing messages are not counted here. With nothing left to expire, the timer stops
        // forwarding work until the next image packet.
        if (pendingMessages.isEmpty() && incomingUploads.isEmpty()) {
            cleanupServer = null;
        }
    }

    /**
     * Sums the player's stored upload bytes and the declared sizes of the player's open transfers.
     * A transfer whose message is gone counts for no player here, but still counts in
     * pendingRawBytesTotal.
     */
    private static long pendingRawBytesForPlayer(UUID playerId) {
        long total = 0;

        for (ServerPendingImageMessage message : pendingMessages.values()) {
            if (message.owner().equals(playerId)) {
                total += message.uploadedBytes();
            }
        }

        for (ServerIncomingImageUpload upload : incomingUploads.values()) {
            ServerPendingImageMessage message = pendingMessages.get(upload.messageId());
            if (message != null && message.owner().equals(playerId)) {
                total += upload.totalBytes();
            }
        }

        return total;
    }

    private static long pendingRawBytesTotal() {
        long total = 0;

        for (ServerPendingImageMessage message : pendingMessages.values()) {
            total += message.uploadedBytes();
        }

        for (ServerIncomingImageUpload upload : incomingUploads.values()) {
            total += upload.totalBytes();
        }

        return total;
    }

    /**
     * Sums the byte totals recorded by finishMessage for all messages still processing.
     */
    private static long processingRawBytesTotal() {
        long total = 0;
        for (long bytes : processingMessageBytes.values()) {
            total += bytes;
        }
        return total;
    }

    /** Enforces compact IDs, safe filenames and a complete unique index sequence. */
    private static boolean isValidManifest(List<ChatImageMeta> images) {
        // An empty list, or more images than the configured maximum, fails. Indices must then form
        // a permutation of 0 to size-1: three images need indices 0, 1 and 2 in any order, and [0,
        // 2, 2] fails on the duplicate.
        if (images.isEmpty() || images.size() > ModConfigs.COMMON.get().images.maxMessageImages) {
            return false;
        }

        Set<UUID> imageIds = new HashSet<>();
        Set<Integer> indices = new HashSet<>();

        for (ChatImageMeta image : images) {
            if (image.imageId() == null
                    || !isValidFileName(image.fileName())
                    || image.index() < 0
                    || image.index() >= images.size()
                    || !imageIds.add(image.imageId())
                    || !indices.add(image.index())) {
                return false;
            }
        }

        return true;
    }

    /** Rejects path syntax, control characters and reserved Windows device names. */
    private static boolean isValidFileName(String fileName) {
        // Refuses null or blank names, names longer than maxFileNameLength, leading or trailing
        // whitespace, and a trailing dot.
        if (fileName == null || fileName.isBlank() || fileName.length() > ChatImageLimits.maxFileNameLength || !fileName.equals(fileName.strip())
                || fileName.endsWith(".") || fileName.endsWith(" ")) {
            return false;
        }

        for (int i = 0; i < fileName.length(); i++) {
            char character = fileName.charAt(i);
            // Control characters and each of the characters < > : " / \ | ? * are refused anywhere
            // in the name.
            if (Character.isISOControl(character) || "<>:\"/\\|?*".indexOf(character) >= 0) {
                return false;
            }
        }

        // The base name runs up to the first dot, so con.tar.gz is checked as con and refused. A
        // name that starts with a dot is checked as a whole.
        int extensionIndex = fileName.indexOf('.');
        String baseName = extensionIndex > 0 ? fileName.substring(0, extensionIndex) : fileName;
        return !baseName.matches("(?i)^(con|prn|aux|nul|com[1-9]|lpt[1-9])$");
    }

    private static void rejectMessage(
            MinecraftServer server,
            UUID owner,
            UUID messageId,
            String translationKey,
            String... arguments
    ) {
        // The error is sent only if the owner is online, but the message is deleted either way.
        ServerPlayer player = server.getPlayerList().getPlayer(owner);
        if (player != null) {
            sendUploadError(player, messageId, translationKey, arguments);
        }

        ServerCustomPlayerMessageManager.deleteMessage(server, messageId);
    }

    /**
     * The arguments become an immutable list, which is empty when none are given.
     */
    private static void sendUploadError(ServerPlayer player, UUID messageId, String translationKey, String... arguments) {
        ModNetworking.sendToPlayer(
                player,
                new ImageUploadErrorS2CPacket(messageId, translationKey, List.of(arguments))
        );
    }

    private static void rejectQuotaExceeded(
            MinecraftServer server,
            UUID owner,
            UUID messageId,
            ServerChatImageQuotaManager.StoreResult result
    ) {
        // Three MiB figures are sent in a fixed order: the message size, the allowance left before
        // the store, and the limit.
        rejectMessage(
                server,
                owner,
                messageId,
                ERROR_QUOTA_EXCEEDED,
                formatMiB(result.messageBytes()),
                formatMiB(result.remainingBytesBeforeStore()),
                formatMiB(result.limitBytes())
        );
    }

    /**
     * Two decimals under Locale.ROOT, so the decimal separator is always a dot. For example,
     * 134,217,728 bytes gives 128.00 and 1,500,000 bytes gives 1.43.
     */
    private static String formatMiB(long bytes) {
        return String.format(Locale.ROOT, "%.2f", bytes / 1_048_576.0D);
    }
}

/*
 * Relays ChatReworked player chat to Discord using the Simple Discord Link mod's bot and webhook
 * settings, and tracks the Discord messages created for each chat message id so they can be edited
 * or deleted later. sendChatMessage filters and batches images, resolves a destination, and chains
 * one HTTP request per batch. It stores a future of the resulting message references in a shared
 * concurrent map. editChatMessage and deleteChatMessage wait on that future before issuing PATCH
 * or DELETE requests, and they do nothing for ids that were never stored, already removed or
 * cleared.
 */
package net.landano.chatreworked.server.compat.sdlink;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypherionmc.sdlink.api.accounts.DiscordAuthor;
import com.hypherionmc.sdlink.api.messaging.MessageDestination;
import com.hypherionmc.sdlink.api.messaging.MessageType;
import com.hypherionmc.sdlink.api.messaging.discord.DiscordMessageBuilder;
import com.hypherionmc.sdlink.core.config.SDLinkConfig;
import com.hypherionmc.sdlink.core.config.impl.ChannelWebhookConfig;
import com.hypherionmc.sdlink.core.config.impl.MessageChannelConfig;
import com.hypherionmc.sdlink.core.discord.BotController;
import com.hypherionmc.sdlink.util.EncryptionUtil;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.landano.chatreworked.ChatReworked;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.util.ImageUtils;
import net.landano.chatreworked.server.chat.ServerCustomPlayerMessageManager;
import net.landano.chatreworked.server.chat.image.ServerChatImage;
import net.minecraft.server.level.ServerPlayer;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
public final class SimpleDiscordLinkCompat {
    /**
     * selectImages drops images above this size and counts them toward the discard note.
     */
    private static final long maxFileBytes = 10L * 1024L * 1024L; // 10 MiB
    /**
     * makeBatches starts a new batch before the running total would pass this, except that an
     * empty batch always accepts its first image.
     */
    private static final long maxBatchBytes = 23L * 1024L * 1024L; // 23 MiB
    /**
     * An eleventh image therefore starts a second Discord message.
     */
    private static final int maxFilesPerBatch = 10;
    /**
     * Longer previews are cut to 47 characters plus "...", giving exactly 50 before escaping.
     */
    private static final int maxReplyPreviewChars = 50;
    /**
     * One shared client; only the connect timeout is set here, while request uses a 15 second and
     * multipartRequest a 30 second request timeout.
     */
    private static final HttpClient httpClient = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).build();
    /**
     * Maps a ChatReworked message id to a future of one reference per sent batch, in send order.
     * Entries are also removed from async completion callbacks, so the map is touched from more
     * than one thread.
     */
    private static final Map<UUID, CompletableFuture<List<DiscordMessageReference>>> messages =
            new ConcurrentHashMap<>();

    private SimpleDiscordLinkCompat() {
    }

    /**
     * Returns at once and does all network work asynchronously. It does nothing when the bot is
     * not ready, player relaying is off, nothing remains to send, the spam manager blocks the text
     * or no destination resolves.
     */
    public static void sendChatMessage(
            UUID messageId,
            ServerPlayer player,
            String content,
            Optional<UUID> replyingTo,
            List<ServerChatImage> images
    ) {
        if (BotController.INSTANCE == null || !BotController.INSTANCE.isBotReady()) return;
        if (SDLinkConfig.INSTANCE == null || !SDLinkConfig.INSTANCE.chatConfig.playerMessages) return;

        String username = player.getGameProfile().getName();
        String uuid = player.getStringUUID();
        // Content and author are read back from the builder below, and those read-back values, not
        // the raw arguments, are what get sent and spam-checked.
        DiscordAuthor author = DiscordAuthor.of(player.getDisplayName().getString(), uuid, username)
                .setPlayerName(username)
                .setPlayerAvatar(username, uuid);

        DiscordMessageBuilder message = new DiscordMessageBuilder(MessageType.CHAT)
                .message(content == null ? "" : content)
                .author(author);
        String visibleContent = message.getMessage();
        DiscordAuthor visibleAuthor = message.getAuthor();

        // Example: images of 4 MiB, 12 MiB and one without full bytes give one accepted image and
        // discarded = 1, because the empty one is skipped without being counted.
        ImageSelection imageSelection = selectImages(images);
        List<ServerChatImage> imagesToSend = imageSelection.images();
        String imageNote = discardNote(imageSelection.discarded()); // Append any discarded image information to the message content
        boolean hasContent = (visibleContent != null && !visibleContent.isBlank()) || !imagesToSend.isEmpty() || !imageNote.isBlank(); // Determine whether there's anything to send after image filtering
        if (!hasContent) {
            return;
        }
        // Only text is spam-checked, so image-only messages skip it. receiveMessage runs before
        // isBlocked, so the current message counts toward its own block, and the username in the
        // key tracks each player separately.
        if (visibleContent != null && !visibleContent.isBlank()) {
            String spamKey = visibleAuthor.getUsername() + ":" + visibleContent;
            BotController.INSTANCE.getSpamManager().receiveMessage(spamKey);
            if (BotController.INSTANCE.getSpamManager().isBlocked(spamKey)) {
                return;
            }
        }

        Target target = resolveTarget();

        // resolveTarget returns null for every unusable configuration, so nothing is stored for
        // this id.
        if (target == null) {
            ChatReworked.LOGGER.warn("Could not resolve Simple Discord Link chat destination.");
            return;
        }

        String replyPreview = replyPreview(replyingTo); // Build reply preview
        List<List<ServerChatImage>> batches = makeBatches(imagesToSend);
        // With no accepted images, one empty batch keeps the text going out as a single message.
        if (batches.isEmpty()) batches = List.of(List.of());

        List<DiscordMessageReference> sentMessages = new ArrayList<>(); // Send batches sequentially
        // Each send is composed onto the previous one, so batches reach Discord in order, and only
        // one stage at a time appends to sentMessages.
        CompletableFuture<Void> sendChain = CompletableFuture.completedFuture(null);
        for (int i = 0; i < batches.size(); i++) {
            List<ServerChatImage> batch = batches.get(i);
            String batchContent = i == 0 ? visibleContent : "";
            String batchPreview = i == 0 ? replyPreview : ""; // Put the content, note and reply preview on the first batch only
            String batchNote = i == 0 ? imageNote : "";
            sendChain = sendChain.thenCompose(ignored ->
                    sendMessage(target, visibleAuthor, username, batchContent, batchPreview, batchNote, batch)
                            .thenAccept(sentMessages::add));
        }

        // The copy is taken only after every batch succeeded, so the stored list is immutable and
        // ordered like the batches.
        CompletableFuture<List<DiscordMessageReference>> result = sendChain.thenApply(ignored -> List.copyOf(sentMessages));
        // Stored before completion, so an edit or delete arriving while uploads are in flight
        // waits on this future instead of being lost.
        messages.put(messageId, result);
        // On failure, the entry is removed only if it still maps to this future, and every message
        // already created is deleted. Example: with three batches where the second fails, the
        // first is deleted and the third is never sent.
        result.whenComplete((references, error) -> {
            if (error == null) return;
            messages.remove(messageId, result);
            for (DiscordMessageReference reference : sentMessages) {
                deleteReference(reference);
            }
            ChatReworked.LOGGER.error("Failed to send tracked Simple Discord Link message.", error);
        });
    }

    /**
     * Only the first Discord message is edited, because later batches never carry text. The reply
     * preview and note saved in its reference are re-applied so they survive the edit.
     */
    public static void editChatMessage(UUID messageId, String content) {
        CompletableFuture<List<DiscordMessageReference>> future = messages.get(messageId);
        if (future == null) return;

        // Passed through the builder the same way as in sendChatMessage, so edited text is
        // processed like sent text.
        String updatedContent = new DiscordMessageBuilder(MessageType.CHAT)
                .message(content == null ? "" : content)
                .getMessage();

        future.thenAccept(references -> {
            if (references.isEmpty()) return;
            DiscordMessageReference reference = references.get(0);
            boolean hasContent = updatedContent != null && !updatedContent.isBlank();
            // Skips the PATCH only when the message would end up with no text, preview, note or
            // attachments; a message with attachments may be emptied of text.
            if (!hasContent && reference.replyPreview().isBlank() && !reference.hasAttachments() && reference.note().isBlank()) {
                return;
            }

            JsonObject body = new JsonObject();
            body.addProperty("content", contentFor(reference.delivery(),
                    reference.displayName(),
                    reference.minecraftName(),
                    updatedContent,
                    reference.replyPreview(),
                    reference.note()));
            body.add("allowed_mentions", allowedMentions());

            // Only bot-delivered messages send the Authorization header; webhook messages are
            // addressed through the webhook URL alone.
            request("PATCH", messageUrl(reference), body, reference.delivery() == Delivery.BOT)
                    .thenAccept(response -> {
                        if (!successful(response)) {
                            logBadResponse("edit", response);
                        }
                    })
                    .exceptionally(error -> {
                        ChatReworked.LOGGER.error("Failed to edit Simple Discord Link message.", error);
                        return null;
                    });
        }).exceptionally(error -> null);
    }

    /**
     * Removes the entry first, so a repeated delete is a no-op. If the send is still running, the
     * deletion happens once it finishes.
     */
    public static void deleteChatMessage(UUID messageId) {
        CompletableFuture<List<DiscordMessageReference>> future = messages.remove(messageId);
        if (future == null) return;
        future.thenAccept(references -> {
            for (DiscordMessageReference reference : references) {
                deleteReference(reference);
            }
        }).exceptionally(error -> null);
    }

    /**
     * Stops tracking without touching Discord; later edits and deletes for this id do nothing.
     */
    public static void forgetChatMessage(UUID messageId) {
        messages.remove(messageId);
    }

    /**
     * Drops every tracked id without deleting anything remotely; pending sends still finish but
     * can no longer be edited or deleted.
     */
    public static void clear() {
        messages.clear();
    }

    /**
     * Creates one Discord message for one batch and resolves to a reference to it. A non-2xx
     * response fails the future, which stops sendChatMessage's chain and triggers its cleanup.
     */
    private static CompletableFuture<DiscordMessageReference> sendMessage(
            Target target,
            DiscordAuthor author,
            String minecraftName,
            String content,
            String replyPreview,
            String note,
            List<ServerChatImage> images
    ) {
        JsonObject body = createBody(target.delivery(), author, minecraftName, content, replyPreview, note, images);
        // A plain JSON POST is used when there are no images, and a multipart upload otherwise.
        CompletableFuture<HttpResponse<String>> request = images.isEmpty()
                ? request("POST", createUrl(target), body, target.delivery() == Delivery.BOT)
                : multipartRequest(createUrl(target), body, images, target.delivery() == Delivery.BOT);

        return request.thenApply(response -> {
            if (!successful(response)) {
                throw new IllegalStateException("Discord returned HTTP " + response.statusCode() + ": " + response.body());
            }

            JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject(); // Keep the created message reference so later edits and deletes know where it lives

            // The author name, preview, note and attachment flag are kept so editChatMessage can
            // rebuild the same content and judge empty edits; null preview or note become empty
            // strings.
            return new DiscordMessageReference(
                    target.delivery(),
                    json.get("id").getAsString(),
                    target.endpoint(),
                    author.getDisplayName(),
                    minecraftName,
                    !images.isEmpty(),
                    replyPreview == null ? "" : replyPreview,
                    note == null ? "" : note);
        });
    }

    /**
     * Leaves content out entirely when it is blank, which image-only batches rely on.
     */
    private static JsonObject createBody(
            Delivery delivery,
            DiscordAuthor author,
            String minecraftName,
            String content,
            String replyPreview,
            String note,
            List<ServerChatImage> images
    ) {
        JsonObject body = new JsonObject();

        String discordContent = contentFor(delivery, author.getDisplayName(), minecraftName, content, replyPreview, note);
        if (!discordContent.isBlank()) {
            body.addProperty("content", discordContent);
        }
        body.add("allowed_mentions", allowedMentions());

        // Webhooks carry the author as a per-message name and avatar, which is why contentFor
        // leaves webhook text unformatted.
        if (delivery == Delivery.WEBHOOK) {
            // Example: a format of "%display_name% [%mc_name%]" with display name "Foo\_Bar" and
            // username "foo" gives "Foo_Bar [foo]".
            String name = SDLinkConfig.INSTANCE.channelsAndWebhooks.webhooks.webhookNameFormat
                    .replace("%display_name%", author.getDisplayName().replace("\\_", "_"))
                    .replace("%mc_name%", author.getUsername());
            if (name.length() > 80) name = name.substring(0, 80);
            body.addProperty("username", name);
            if (author.getAvatar() != null && !author.getAvatar().isBlank()) {
                body.addProperty("avatar_url", author.getAvatar());
            }
        }

        // Attachment ids 0..n-1 and their names come from the same index and attachmentName call
        // as the files[n] parts in multipartRequest, so metadata and file parts line up.
        if (!images.isEmpty()) {
            JsonArray attachments = new JsonArray();
            for (int i = 0; i < images.size(); i++) {
                JsonObject attachment = new JsonObject();
                attachment.addProperty("id", i);
                attachment.addProperty("filename", attachmentName(images.get(i), i));
                attachments.add(attachment);
            }
            body.add("attachments", attachments);
        }

        return body;
    }

    /**
     * Bot messages put display name, Minecraft name and text into the configured chat template,
     * while webhook messages carry only the text.
     */
    private static String contentFor(Delivery delivery, String displayName, String minecraftName,
                                     String content, String replyPreview, String note) {
        String safeContent = content == null ? "" : content;
        String formatted;
        if (delivery == Delivery.WEBHOOK) {
            formatted = safeContent;
        } else {
            String template = SDLinkConfig.INSTANCE.messageFormatting.chat;
            formatted = template
                    .replace("%player%", displayName)
                    .replace("%mcname%", minecraftName)
                    .replace("%message%", safeContent);
        }

        if (replyPreview != null && !replyPreview.isBlank()) { // Reply preview goes above the content; the note is appended last.
            // Example: preview "-# ↪ a: hi" with text "ok" gives the preview, a newline, then
            // "ok"; with empty text only the preview remains.
            formatted = formatted.isBlank() ? replyPreview : replyPreview + "\n" + formatted;
        }
        return appendNote(formatted, note);
    }

    /**
     * The result never exceeds 2000 characters. Example: a 100-character note and 2500 characters
     * of content leave 1898 characters of content, plus the separator and note, for exactly 2000.
     */
    private static String appendNote(String content, String note) {
        content = content == null ? "" : content;
        if (note == null || note.isBlank()) {
            return limitContent(content);
        }

        int maxMainLength = 2000 - note.length() - 2; // Keep the excluded image note from being pushed outside Discord's content limit. 2 for "\n\n" separator
        // A note of 1998 characters or more leaves no room for content, so only the note is kept,
        // itself cut to the limit.
        if (maxMainLength <= 0) {
            return limitContent(note);
        }

        String limitedContent = content.length() > maxMainLength ? content.substring(0, maxMainLength) : content;
        if (limitedContent.isBlank()) {
            return note;
        } else {
            return limitedContent + "\n\n" + note;
        }
    }

    /**
     * The "-#" prefix renders as small subtext in Discord, and the wording switches between
     * singular and plural by count.
     */
    private static String discardNote(int discarded) {
        if (discarded <= 0) {
            return "";
        } else if (discarded == 1) {
            return "-# 1 image was not uploaded because it exceeded the Discord relay's 10 MiB attachment cap.";
        } else {
            return "-# " + discarded + " images were not uploaded because they exceeded the Discord relay's 10 MiB attachment cap.";
        }
    }

    /**
     * Returns an empty string when there is no reply or the replied-to message is no longer in the
     * server's tracked messages.
     */
    private static String replyPreview(Optional<UUID> replyingTo) {
        if (replyingTo.isEmpty()) {
            return "";
        }

        CustomPlayerChatMessage reply = ServerCustomPlayerMessageManager.playerMessages.get(replyingTo.get()); // Look up the original tracked ChatReworked message by id.
        if (reply == null) {
            return "";
        }

        // Whitespace runs, newlines included, collapse to one space so the preview stays on one
        // line; for example "hello\n\n  world" becomes "hello world".
        String replyContent = reply.content() == null ? "" : reply.content().replaceAll("\\s+", " ").trim();
        if (replyContent.isBlank()) {
            // Text-less originals get a placeholder: one image gives "[image]", three give "[3
            // images]", none gives "[message]".
            if (reply.images() == 1) replyContent = "[image]";
            else if (reply.images() > 1) replyContent = "[" + reply.images() + " images]";
            else replyContent = "[message]";
        }
        // Example: a 60-character text becomes its first 47 characters plus "...", 50 in total.
        if (replyContent.length() > maxReplyPreviewChars) {
            replyContent = replyContent.substring(0, maxReplyPreviewChars - 3) + "...";
        }

        // Escaping happens after truncation, so the escaped preview can exceed 50 characters.
        return "-# ↪ " + escapeReplyPreview(reply.ownerUsername()) + ": " + escapeReplyPreview(replyContent);
    }

    private static String escapeReplyPreview(String text) { // Escape Discord markdown and break up mentions.
        // Backslashes are doubled first so the backslashes added by later replacements are not
        // doubled again. The zero-width space after "@" keeps mentions from resolving.
        return text.replace("\\", "\\\\").replace("@", "@\u200B")
                .replace("`", "\\`").replace("*", "\\*")
                .replace("_", "\\_").replace("~", "\\~")
                .replace("|", "\\|");
    }

    /**
     * Null entries and images without full bytes are dropped silently; only oversize images count
     * toward discarded.
     */
    private static ImageSelection selectImages(List<ServerChatImage> images) {
        if (images == null || images.isEmpty()) {
            return new ImageSelection(List.of(), 0);
        }
        List<ServerChatImage> accepted = new ArrayList<>();
        int discarded = 0;
        for (ServerChatImage image : images) {
            if (image == null || !image.hasFull() || image.fullBytes() == null || image.fullBytes().length == 0) continue;
            if (image.fullBytes().length > maxFileBytes) {
                discarded++;
                ChatReworked.LOGGER.warn("Skipping Discord attachment {} because it exceeds the relay's 10 MiB attachment cap.", image.fileName());
                continue;
            }
            accepted.add(image);
        }
        return new ImageSelection(accepted, discarded);
    }

    /**
     * Greedy and order-preserving. Example: twelve 1 MiB images give batches of 10 and 2, and
     * three 10 MiB images give [two] then [one], since 30 MiB would pass 23 MiB.
     */
    private static List<List<ServerChatImage>> makeBatches(List<ServerChatImage> images) {
        if (images.isEmpty()) {
            return new ArrayList<>();
        }

        List<List<ServerChatImage>> result = new ArrayList<>(); // Group images into batches of at most maxFilesPerBatch files and maxBatchBytes bytes.
        List<ServerChatImage> current = new ArrayList<>();
        long currentBytes = 0L;
        for (ServerChatImage image : images) {
            long imageBytes = image.fullBytes().length;
            boolean wouldExceedCount = current.size() >= maxFilesPerBatch;
            // The non-empty guard means an image always enters an empty batch, so no single image
            // is refused here; selectImages already capped each at 10 MiB.
            boolean wouldExceedSize = !current.isEmpty() && currentBytes + imageBytes > maxBatchBytes;
            if (wouldExceedCount || wouldExceedSize) {
                result.add(List.copyOf(current));
                current.clear();
                currentBytes = 0L;
            }
            current.add(image);
            currentBytes += imageBytes;
        }
        // The last batch is added unconditionally and is non-empty, because the input list was
        // non-empty.
        result.add(List.copyOf(current));
        return result;
    }

    /**
     * An empty parse array stops all mention pings. When chat mentions are allowed, user and role
     * mentions ping, but "everyone" is never added.
     */
    private static JsonObject allowedMentions() {
        JsonObject allowedMentions = new JsonObject();
        JsonArray parse = new JsonArray();
        if (SDLinkConfig.INSTANCE.chatConfig.allowMentionsFromChat) {
            parse.add("users");
            parse.add("roles");
        }
        allowedMentions.add("parse", parse);
        return allowedMentions;
    }

    /**
     * Builds the multipart body by concatenating byte publishers: a payload_json part, then a
     * header, raw bytes and CRLF for each image, then the closing delimiter.
     */
    private static CompletableFuture<HttpResponse<String>> multipartRequest(
            String url,
            JsonObject payload,
            List<ServerChatImage> images,
            boolean auth
    ) {
        String boundary = "ChatReworked-" + UUID.randomUUID(); // Discord multipart uploads use payload_json for the JSON body and files[n] for the binary parts.
        List<HttpRequest.BodyPublisher> parts = new ArrayList<>();
        // Each part opens with "--boundary" and CRLF, and its headers end with a blank line.
        parts.add(bytes("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"payload_json\"\r\n"
                + "Content-Type: application/json; charset=UTF-8\r\n\r\n"
                + payload + "\r\n"));

        for (int i = 0; i < images.size(); i++) {
            ServerChatImage image = images.get(i);
            String filename = attachmentName(image, i);
            parts.add(bytes("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"files[" + i + "]\"; filename=\""
                    + escapeFileName(filename) + "\"\r\n"
                    + "Content-Type: " + imageContentType(image.fullBytes()) + "\r\n\r\n"));
            // Image bytes go in as their own publisher so they are never passed through a string
            // conversion.
            parts.add(HttpRequest.BodyPublishers.ofByteArray(image.fullBytes()));
            parts.add(bytes("\r\n"));
        }
        // The trailing "--" after the boundary ends the multipart body.
        parts.add(bytes("--" + boundary + "--\r\n"));

        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(30))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary);

        // A missing token yields a failed future instead of a throw, so callers see it through the
        // same future path as HTTP errors.
        if (auth) {
            String token = botToken();
            if (token.isBlank()) {
                return CompletableFuture.failedFuture(new IllegalStateException("SDLink bot token is unavailable."));
            }
            builder.header("Authorization", "Bot " + token);
        }

        builder.POST(HttpRequest.BodyPublishers.concat(parts.toArray(HttpRequest.BodyPublisher[]::new)));
        return httpClient.sendAsync(builder.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Used for attachment-free creation, edits and deletes.
     */
    private static CompletableFuture<HttpResponse<String>> request(String method, String url, JsonObject body, boolean auth) {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(15))
                .header("Content-Type", "application/json");

        if (auth) {
            String token = botToken();
            if (token.isBlank()) {
                return CompletableFuture.failedFuture(new IllegalStateException("SDLink bot token is unavailable."));
            }
            builder.header("Authorization", "Bot " + token);
        }

        // DELETE sends no body; other methods send the given JSON, or "{}" when it is null.
        if ("DELETE".equals(method)) {
            builder.DELETE();
        } else {
            String json = body == null ? "{}" : body.toString();
            builder.method(method, HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8));
        }

        return httpClient.sendAsync(builder.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * A 404 is not logged because the message is already gone, for example after a repeated
     * delete.
     */
    private static void deleteReference(DiscordMessageReference reference) {
        request("DELETE", messageUrl(reference), null, reference.delivery() == Delivery.BOT)
                .thenAccept(response -> {
                    if (!successful(response) && response.statusCode() != 404) {
                        logBadResponse("delete", response);
                    }
                })
                .exceptionally(error -> {
                    ChatReworked.LOGGER.error("Failed to delete Simple Discord Link message.", error);
                    return null;
                });
    }

    /**
     * Precedence is the override, then the destination's webhook when webhooks are enabled, then
     * the destination's bot channel. Returns null when none is usable.
     */
    private static Target resolveTarget() {
        SDLinkConfig config = SDLinkConfig.INSTANCE; // Chat destinations may be bot channels, webhooks, or a custom override.
        MessageChannelConfig.DestinationObject destination = config.messageDestinations.chat;
        if (destination == null || destination.channel == null) return null;

        if (destination.channel.isOverride()) {
            String override = decrypt(destination.override);
            if (override.isBlank()) return null;
            // An override starting with "http" is treated as a webhook URL and needs webhooks
            // enabled; any other override is treated as a channel id.
            if (override.startsWith("http")) {
                if (!config.channelsAndWebhooks.webhooks.enabled) return null;
                return new Target(Delivery.WEBHOOK, override);
            }
            return new Target(Delivery.BOT, channelUrl(override));
        }

        // A blank webhook for this destination falls through to bot delivery.
        if (config.channelsAndWebhooks.webhooks.enabled) {
            String webhook = webhookFor(destination.channel);
            if (!webhook.isBlank()) {
                return new Target(Delivery.WEBHOOK, webhook);
            }
        }

        String channelId = channelFor(destination.channel);
        if (!usableChannel(channelId)) return null;
        return new Target(Delivery.BOT, channelUrl(channelId));
    }

    /**
     * OVERRIDE yields an empty string because resolveTarget handles overrides before calling this.
     */
    private static String webhookFor(MessageDestination destination) {
        ChannelWebhookConfig.Webhooks webhooks = SDLinkConfig.INSTANCE.channelsAndWebhooks.webhooks;
        return switch (destination) {
            case CHAT -> decrypt(webhooks.chatWebhook);
            case EVENT -> decrypt(webhooks.eventsWebhook);
            case CONSOLE -> decrypt(webhooks.consoleWebhook);
            case OVERRIDE -> "";
        };
    }

    /**
     * Event and console destinations fall back to the chat channel id when their own id is not
     * usable.
     */
    private static String channelFor(MessageDestination destination) {
        ChannelWebhookConfig.Channels channels = SDLinkConfig.INSTANCE.channelsAndWebhooks.channels;
        String chat = channels.chatChannelID;
        return switch (destination) {
            case CHAT -> chat;
            case EVENT -> usableChannel(channels.eventsChannelID) ? channels.eventsChannelID : chat;
            case CONSOLE -> usableChannel(channels.consoleChannelID) ? channels.consoleChannelID : chat;
            case OVERRIDE -> "";
        };
    }

    /**
     * Webhook creation gets wait=true so Discord returns the created message, whose id sendMessage
     * reads.
     */
    private static String createUrl(Target target) {
        return target.delivery() == Delivery.WEBHOOK ? withWebhookWait(target.endpoint()) : target.endpoint();
    }

    /**
     * Example: a webhook endpoint ending in "/tok?wait=true&thread_id=5" becomes
     * ".../tok/messages/ID?thread_id=5", keeping the remaining query.
     */
    private static String messageUrl(DiscordMessageReference reference) {
        if (reference.delivery() == Delivery.BOT) {
            // The bot endpoint already ends in "/messages" from channelUrl, so appending the id
            // addresses the single message.
            return reference.endpoint() + "/" + reference.messageId();
        }

        String endpoint = removeWaitParameter(reference.endpoint());
        int queryIndex = endpoint.indexOf('?'); // Discord webhook edit/delete endpoints are addressed by adding /messages/{id} before the query string.
        String base = queryIndex >= 0 ? endpoint.substring(0, queryIndex) : endpoint;
        String query = queryIndex >= 0 ? endpoint.substring(queryIndex) : "";
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        return base + "/messages/" + reference.messageId() + query;
    }

    /**
     * Example: "x?thread_id=5" becomes "x?thread_id=5&wait=true", and "x?wait=false" becomes
     * "x?wait=true".
     */
    private static String withWebhookWait(String endpoint) {
        String base = removeWaitParameter(endpoint);
        return base + (base.contains("?") ? "&" : "?") + "wait=true";
    }

    /**
     * Removes every "wait=" parameter and blank segment, keeps the others in order, and drops the
     * "?" when no parameters remain.
     */
    private static String removeWaitParameter(String endpoint) {
        int queryIndex = endpoint.indexOf('?');
        if (queryIndex < 0) return endpoint;

        String base = endpoint.substring(0, queryIndex);
        String[] parts = endpoint.substring(queryIndex + 1).split("&");
        StringBuilder query = new StringBuilder();
        for (String part : parts) {
            if (part.startsWith("wait=") || part.isBlank()) continue;
            if (!query.isEmpty()) query.append('&');
            query.append(part);
        }
        return query.isEmpty() ? base : base + "?" + query;
    }

    private static String botToken() {
        return decrypt(SDLinkConfig.INSTANCE.botConfig.botToken);
    }

    /**
     * Returns an empty string for null or blank input without calling the decryptor, so callers
     * can test with isBlank.
     */
    private static String decrypt(String encrypted) {
        if (encrypted == null || encrypted.isBlank()) return "";
        return EncryptionUtil.INSTANCE.decrypt(encrypted);
    }

    /**
     * A channel id of "0" counts as unset, the same as null or blank.
     */
    private static boolean usableChannel(String channelId) {
        return channelId != null && !channelId.isBlank() && !channelId.equals("0");
    }

    private static String channelUrl(String channelId) {
        return "https://discord.com/api/v10/channels/" + channelId + "/messages";
    }

    private static HttpRequest.BodyPublisher bytes(String value) {
        return HttpRequest.BodyPublishers.ofByteArray(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Example: "SPOILER_cat.jpeg" with PNG bytes gives "cat.png" when not a spoiler and
     * "SPOILER_cat.png" when it is. The extension always follows the bytes, and only the spoiler
     * flag decides the prefix.
     */
    private static String attachmentName(ServerChatImage image, int index) {
        String name = image.fileName();
        if (name == null || name.isBlank()) name = "image-" + (index + 1);
        name = name.replace('\\', '_').replace('/', '_')
                .replace('"', '_').replace('\r', '_').replace('\n', '_');
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot, such as ".png", whole as the base.
        String base = dot > 0 ? name.substring(0, dot) : name;
        if (base.regionMatches(true, 0, "SPOILER_", 0, 8)) base = base.substring(8);
        String ext = ImageUtils.isPng(image.fullBytes()) ? ".png" : ".jpg";
        return (image.spoiler() ? "SPOILER_" : "") + base + ext;
    }

    /**
     * Replaces backslash and double quote so the name cannot end the quoted filename value in the
     * part header.
     */
    private static String escapeFileName(String name) {
        return name.replace("\\", "_").replace("\"", "_");
    }

    private static String imageContentType(byte[] bytes) {
        return ImageUtils.isPng(bytes) ? "image/png" : "image/jpeg";
    }

    /**
     * Cuts to 2000 characters as counted by String.length, which is Discord's message content
     * limit.
     */
    private static String limitContent(String content) {
        if (content == null) return "";
        return content.length() <= 2000 ? content : content.substring(0, 2000);
    }

    private static boolean successful(HttpResponse<?> response) {
        return response.statusCode() >= 200 && response.statusCode() < 300;
    }

    private static void logBadResponse(String operation, HttpResponse<String> response) {
        ChatReworked.LOGGER.error("Failed to {} Simple Discord Link message. Discord returned HTTP {}: {}",
                operation, response.statusCode(), response.body());
    }

    /**
     * BOT posts to a channel messages endpoint with the bot token; WEBHOOK posts to the configured
     * webhook URL without an Authorization header.
     */
    private enum Delivery {
        BOT,
        WEBHOOK
    }

    /**
     * endpoint is a channel messages URL for BOT and the configured webhook URL for WEBHOOK;
     * createUrl and messageUrl derive the request URLs from it.
     */
    private record Target(Delivery delivery, String endpoint) {
    }

    /**
     * Holds everything editChatMessage and deleteReference need to address and rebuild one created
     * Discord message.
     */
    private record DiscordMessageReference(
            Delivery delivery,
            String messageId,
            String endpoint,
            String displayName,
            String minecraftName,
            boolean hasAttachments,
            String replyPreview,
            String note
    ) {
    }

    /**
     * images are the ones to upload; discarded counts only oversize images, for the discard note.
     */
    private record ImageSelection(List<ServerChatImage> images, int discarded) {
    }
}

/*
 * Sends a message with images as a fixed packet sequence: a start packet with the text, reply
 * target and one meta per image; then, for each image in list order, an upload start, its chunks
 * and an upload finish; and finally a message finish. The metas' image ids and indexes tie each
 * upload to its slot, and file names are rewritten before they go out.
 */
package net.landano.chatreworked.client.chat.image;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.landano.chatreworked.client.screen.ChatImageUploadErrorScreen;
import net.landano.chatreworked.common.chat.image.ChatImageLimits;
import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.ImageMessageFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageStartC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadChunkC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadStartC2SPacket;
import net.landano.chatreworked.common.util.HashUtils;
import net.landano.chatreworked.common.util.ImageUtils;
import net.minecraft.client.Minecraft;

/**
 * Streams a chat message with images to the server in the order ServerChatImageTransactionManager expects.
 */
public final class ClientChatImageMessageSender {
    private static final String ERROR_FILE_UNREADABLE = "gui.chatreworked.client_image_error.file_unreadable";
    /**
     * Characters Windows forbids in file names; these and control characters become underscores.
     */
    private static final String forbiddenFileNameChars = "<>:\"/\\|?*";
    /**
     * Counted with the dot: ".jpeg" counts as 5, so a suffix of up to 7 letters survives
     * shortening.
     */
    private static final int maxExtensionLength = 8;

    private ClientChatImageMessageSender() {
    }

    public static void sendMessageWithImages(String text, Optional<UUID> replyingTo, List<ClientImageAttachment> attachments) {
        // Every file is read first, so nothing is sent when one of them cannot be read.
        List<byte[]> files = new ArrayList<>();
        for (ClientImageAttachment attachment : attachments) {
            try {
                files.add(Files.readAllBytes(attachment.path()));
            } catch (IOException | RuntimeException e) {
                String name = displayName(attachment.path());
                // Queued: the chat screen closes right after Enter and would replace the screen.
                Minecraft minecraft = Minecraft.getInstance();
                minecraft.tell(() -> minecraft.setScreen(new ChatImageUploadErrorScreen(minecraft.screen, ERROR_FILE_UNREADABLE, List.of(name))));
                return;
            }
        }

        UUID messageId = UUID.randomUUID();
        List<ChatImageMeta> metas = new ArrayList<>();
        for (int i = 0; i < attachments.size(); i++) {
            ClientImageAttachment attachment = attachments.get(i);
            String fileName = uploadFileName(attachment.path(), files.get(i));
            metas.add(new ChatImageMeta(UUID.randomUUID(), i, fileName, attachment.spoiler()));
        }

        ModNetworking.sendToServer(new ImageMessageStartC2SPacket(messageId, text, replyingTo, metas));
        for (int i = 0; i < metas.size(); i++) {
            sendImage(messageId, metas.get(i), files.get(i));
        }
        ModNetworking.sendToServer(new ImageMessageFinishC2SPacket(messageId));
    }

    private static void sendImage(UUID messageId, ChatImageMeta meta, byte[] bytes) {
        int chunkSize = ImageUploadChunkC2SPacket.maxChunkBytes;
        UUID transferId = UUID.randomUUID();
        // Ceiling division is done in long so the sum cannot overflow int; with a chunk size of
        // 1000, 2500 bytes give (2500 + 999) / 1000 = 3 chunks, and an empty file gives 0, so only
        // the start and finish packets are sent.
        int totalChunks = (int) ((bytes.length + (long) chunkSize - 1L) / chunkSize);

        ModNetworking.sendToServer(new ImageUploadStartC2SPacket(transferId, messageId, meta.imageId(), meta.index(),
                meta.fileName(), bytes.length, totalChunks, HashUtils.sha256(bytes)));
        for (int chunk = 0; chunk < totalChunks; chunk++) {
            int offset = chunk * chunkSize;
            // The last chunk holds the remainder, which is 500 bytes in the example above.
            byte[] data = new byte[Math.min(chunkSize, bytes.length - offset)];
            System.arraycopy(bytes, offset, data, 0, data.length);
            ModNetworking.sendToServer(new ImageUploadChunkC2SPacket(transferId, chunk, data));
        }
        ModNetworking.sendToServer(new ImageUploadFinishC2SPacket(transferId));
    }

    static String displayName(Path path) {
        Path fileName = path.getFileName();
        return fileName == null ? path.toString() : fileName.toString();
    }

    // A name that passes the server's file-name rules and fits ChatImageLimits.maxFileNameLength.
    private static String uploadFileName(Path path, byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        displayName(path).codePoints().forEach(codePoint -> builder.appendCodePoint(
                Character.isISOControl(codePoint) || forbiddenFileNameChars.indexOf(codePoint) >= 0 ? '_' : codePoint));
        // Whitespace and trailing dots are removed first, so "photo.png. " becomes "photo.png".
        String name = trimEnd(builder.toString().strip());

        int extensionIndex = name.indexOf('.');
        // The base name ends at the first dot, so "con.tar.gz" matches the reserved device names
        // and becomes "_con.tar.gz".
        String baseName = extensionIndex > 0 ? name.substring(0, extensionIndex) : name;
        if (baseName.matches("(?i)^(con|prn|aux|nul|com[1-9]|lpt[1-9])$")) {
            name = "_" + name;
        }

        if (name.length() > ChatImageLimits.maxFileNameLength) {
            int dot = name.lastIndexOf('.');
            // With a limit of 20, a 30-character name ending ".jpeg" is cut to at most 15
            // characters before ".jpeg" is put back; a longer suffix is dropped along with the
            // rest.
            String extension = dot > 0 && name.length() - dot <= maxExtensionLength ? name.substring(dot) : "";
            name = trimEnd(cut(name, ChatImageLimits.maxFileNameLength - extension.length())) + extension;
        }

        // An empty name, or one starting with a dot, becomes "image.png" for PNG bytes and
        // "image.jpg" for anything else.
        if (name.isEmpty() || name.startsWith(".")) {
            name = "image" + (ImageUtils.isPng(bytes) ? ".png" : ".jpg");
        }
        return name;
    }

    // Drops trailing spaces and dots, which the server refuses.
    private static String trimEnd(String name) {
        String trimmed = name.strip();
        // Loops because removing a dot can expose more spaces and dots: "a . ." ends as "a".
        while (trimmed.endsWith(".")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1).strip();
        }
        return trimmed;
    }

    private static String cut(String text, int length) {
        // Drops a high surrogate left at the end so that a surrogate pair is never split, which
        // makes the result one char shorter.
        if (length > 0 && Character.isHighSurrogate(text.charAt(length - 1))) {
            length--;
        }
        return text.substring(0, length);
    }
}

/*
 * Each dropped path is sniffed by its first bytes and then offered to the composer state; names
 * the composer state refuses go in a separate list from non-images. One successful attachment is
 * enough to record the tutorial step, and the failure screen opens only when some name was
 * rejected.
 */
package net.landano.chatreworked.client.chat.image;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.chat.tutorial.ClientChatTutorialHandler;
import net.landano.chatreworked.client.screen.ChatFileDropFailureScreen;
import net.landano.chatreworked.common.util.ImageUtils;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Attaches the PNG and JPEG files dropped on the chat screen and lists the ones it could not attach.
 */
public final class ChatImageDropHandler {
    /**
     * Eight bytes cover the PNG signature, the longer of the two signatures checked.
     */
    private static final int signatureLength = 8;

    private ChatImageDropHandler() {
    }

    public static void handle(Screen screen, List<Path> paths) {
        List<String> notImages = new ArrayList<>();
        List<String> tooManyImages = new ArrayList<>();
        boolean attached = false;

        for (Path path : paths) {
            String name = ClientChatImageMessageSender.displayName(path);
            if (!isImage(path)) {
                notImages.add(name);
            } else if (ClientChatComposerState.addImageAttachment(path)) {
                attached = true;
            } else {
                tooManyImages.add(name);
            }
        }

        if (attached) {
            ClientChatTutorialHandler.setHasAttachedImage(true);
        }

        if (!notImages.isEmpty() || !tooManyImages.isEmpty()) {
            Minecraft.getInstance().setScreen(new ChatFileDropFailureScreen(screen, notImages, tooManyImages));
        }
    }

    private static boolean isImage(Path path) {
        try (InputStream input = Files.newInputStream(path)) {
            // readNBytes returns fewer bytes for a short file, and ImageUtils then answers false,
            // so a file shorter than three bytes is never an image.
            byte[] header = input.readNBytes(signatureLength);
            return ImageUtils.isPng(header) || ImageUtils.isJpeg(header);
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}

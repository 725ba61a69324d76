/*
 * Keeps one persisted flag, whether an image has been attached in chat, in a properties file under
 * the game directory's chatreworked folder. load reads the flag from disk, or writes a false
 * default when the file is missing. The setter writes through to disk only when the value actually
 * changes. save writes a sibling .tmp file and then moves it over the real file. I/O errors are
 * logged and never thrown, and a failed load leaves the flag false.
 */
package net.landano.chatreworked.client.chat.tutorial;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;

public final class ClientChatTutorialHandler {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String FILE_NAME = "tutorial.properties";
    private static final String HAS_ATTACHED_IMAGE_KEY = "hasAttachedImage";

    /**
     * Read and written only through the static methods here; it is false until load or the setter
     * changes it.
     */
    private static boolean hasAttachedImage;

    public static boolean getHasAttachedImage() {
        return hasAttachedImage;
    }

    public static void setHasAttachedImage(boolean value) {
        // Returning early on an unchanged value avoids rewriting the file for repeated identical
        // calls.
        if (hasAttachedImage == value) {
            return;
        }

        hasAttachedImage = value;
        save();
    }

    public static void load() {
        Path filePath = getFilePath();

        // Writing the default here means the next load finds an existing file.
        if (!Files.exists(filePath)) {
            hasAttachedImage = false;
            save();
            return;
        }

        Properties properties = new Properties();

        try (InputStream inputStream = Files.newInputStream(filePath)) {
            properties.load(inputStream);
            // A missing key or any text other than "true", compared ignoring case, gives false.
            hasAttachedImage = Boolean.parseBoolean(properties.getProperty(HAS_ATTACHED_IMAGE_KEY, "false"));
        } catch (IOException exception) {
            LOGGER.error("Failed to load chat tutorial data from {}", filePath, exception);
            hasAttachedImage = false;
        }
    }

    public static void save() {
        Path filePath = getFilePath();
        // For example, tutorial.properties becomes tutorial.properties.tmp in the same directory,
        // so the move below stays inside one folder.
        Path temporaryPath = filePath.resolveSibling(filePath.getFileName() + ".tmp");

        Properties properties = new Properties();
        properties.setProperty(HAS_ATTACHED_IMAGE_KEY, Boolean.toString(hasAttachedImage));

        try {
            // The chatreworked folder may not exist before the first save, so it is created first.
            Files.createDirectories(filePath.getParent());

            // The stream is closed before the move, so the moved file holds the complete output.
            try (OutputStream outputStream = Files.newOutputStream(temporaryPath)) {
                properties.store(outputStream, "Chat Reworked 'tutorial' progress. It's not really a tutorial, but I don't know what else to call it.");
            }

            try {
                Files.move(
                    temporaryPath,
                    filePath,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE
                );
            } catch (IOException exception) {
                // This fallback runs when the atomic move fails and still replaces the existing
                // file. A failure here reaches the outer catch.
                Files.move(temporaryPath, filePath, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            LOGGER.error("Failed to save chat tutorial data to {}", filePath, exception);
        }
    }

    /**
     * Needs the Minecraft client instance, so load and save only work once that instance exists.
     */
    private static Path getFilePath() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.gameDirectory.toPath()
            .resolve("chatreworked")
            .resolve(FILE_NAME);
    }
}

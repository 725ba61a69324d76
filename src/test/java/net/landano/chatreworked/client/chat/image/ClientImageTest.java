/*
 * These tests drive a booted game host as the local player "Dev": they attach images to the chat
 * composer by simulated file drops, send them, open them in the viewer and download them. A second
 * player, Bob, is joined so the tests can check what the server sends out. The tests run in their
 * declared order and share static state: the temp folder, the host, the client, Bob, and the
 * server and client image stores. Bob's received packets and the stores therefore keep entries
 * from earlier tests. Before each test the packet rate limiter is cleared. After each one, open
 * screens are escaped and both configs are reloaded.
 */
package net.landano.chatreworked.client.chat.image;

import static net.landano.chatreworked.GameTestSupport.click;
import static net.landano.chatreworked.GameTestSupport.drop;
import static net.landano.chatreworked.GameTestSupport.encode;
import static net.landano.chatreworked.GameTestSupport.findText;
import static net.landano.chatreworked.GameTestSupport.frame;
import static net.landano.chatreworked.GameTestSupport.openChat;
import static net.landano.chatreworked.GameTestSupport.picture;
import static net.landano.chatreworked.GameTestSupport.press;
import static net.landano.chatreworked.GameTestSupport.received;
import static net.landano.chatreworked.GameTestSupport.texts;
import static net.landano.chatreworked.GameTestSupport.type;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import dev.dirs.UserDirectories;
import net.landano.chatreworked.GameTestSupport;
import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.chat.tutorial.ClientChatTutorialHandler;
import net.landano.chatreworked.client.screen.ChatFileDropFailureScreen;
import net.landano.chatreworked.client.screen.ChatImageUploadErrorScreen;
import net.landano.chatreworked.client.screen.ChatImageViewerScreen;
import net.landano.chatreworked.common.network.packets.ImageManifestS2CPacket;
import net.landano.chatreworked.common.network.packets.ImagePreviewS2CPacket;
import net.landano.chatreworked.config.ClientConfig;
import net.landano.chatreworked.config.ModConfigs;
import net.landano.chatreworked.server.chat.image.ServerChatImage;
import net.landano.chatreworked.server.chat.image.ServerChatImageStore;
import net.landano.chatreworked.server.network.ServerPacketRateLimiter;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInHost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Issue 4: attaching, sending, viewing and downloading chat images as the local player. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientImageTest {
    /**
     * Text shown in an empty composer; the first test checks that it goes once an image is
     * attached and stays gone after the tutorial state is loaded again.
     */
    private static final String HINT = "Drop images here to attach them";
    @TempDir
    static Path dir;
    /**
     * Set once in boot and shared by every test; Bob's received packets show what the server sent
     * to the audience.
     */
    private static StandInHost host;
    private static Minecraft mc;
    private static ServerPlayer bob;

    @BeforeAll
    static void boot() {
        // The host must be booted before its client can be read and before another player can
        // join.
        host = GameTestSupport.boot();
        mc = host.minecraft();
        bob = host.join("Bob");
    }

    @BeforeEach
    void allowSending() {
        // a player may start 5 image messages in 5 s; the tests send faster than a player
        ServerPacketRateLimiter.clear();
    }

    @AfterEach
    void closeScreensAndRestoreConfig() {
        // Each Escape closes at most one screen. The loop stops as soon as no screen is open, and
        // the cap of five ends it even if a screen stays open.
        for (int i = 0; i < 5 && mc.screen != null; i++) {
            press(GLFW.GLFW_KEY_ESCAPE, 0);
        }
        // Reloading undoes in-memory config edits made by a test, such as allowImages,
        // maxImageSizeKiB or the download location.
        ModConfigs.COMMON.reload();
        ModConfigs.CLIENT.reload();
    }

    private static Path file(String name, int size) throws IOException {
        // The image is size by size*3/4 pixels (40 gives 40×30, 8 gives 8×6). It is encoded as
        // "png" when the name ends in ".png" and as "jpg" otherwise.
        return Files.write(dir.resolve(name), encode(picture(size, size * 3 / 4, 0), name.endsWith(".png") ? "png" : "jpg"));
    }

    private static void attach(Path... files) {
        openChat();
        drop(files);
    }

    /** Types the text, presses Enter and returns the id of the last message whose manifest reached Bob. */
    private static UUID enter(String text) {
        type(text);
        press(GLFW.GLFW_KEY_ENTER, 0);
        // This is every manifest Bob has received since boot, not just this message's. If this
        // Enter sent none, the id from an earlier message comes back, and null only comes back if
        // none ever arrived.
        List<ImageManifestS2CPacket> manifests = received(bob, ImageManifestS2CPacket.class);
        return manifests.isEmpty() ? null : manifests.get(manifests.size() - 1).messageId();
    }

    private static GuiGraphics.Text text(String exact) {
        // Unlike findText, which finds a line containing the string and returns null, this matches
        // the whole text exactly and fails with the missing string as the message.
        return texts().stream().filter(t -> t.text().equals(exact)).findFirst().orElseThrow(() -> new AssertionError(exact));
    }

    private static void clickText(String exact, int button) {
        GuiGraphics.Text text = text(exact);
        // The small offsets put the click inside the first glyph rather than on the text's
        // top-left corner.
        click(text.x() + 2, text.y() + 3, button);
    }

    /** Clicks a chip's button ("S" spoiler, "×" remove) on the row of the chip showing the file name. */
    private static void clickChipButton(String fileName, String label) {
        // The button is picked from texts on the same row as the file name, so with several chips
        // the button of the right chip is clicked.
        int y = text(fileName).y();
        GuiGraphics.Text button = texts().stream().filter(t -> t.text().equals(label) && t.y() == y).findFirst().orElseThrow();
        click(button.x() + 1, button.y() + 3, 0);
    }

    /** Clicks the part of a chat line (fixed advance 6). */
    private static void clickInLine(String part) {
        GuiGraphics.Text line = findText(part);
        // findText returns the whole line, so the x is shifted by the part's index times the
        // advance. For "Dev: hi [2 images]" drawn at x 4, "[2 images]" is at index 8, giving 4 +
        // 48 + 3 = 55.
        click(line.x() + line.text().indexOf(part) * 6 + 3, line.y() + 3, 0);
    }

    @Test
    @Order(1)
    void droppedFilesBecomeChipsAndFailuresAreListedAndHintGoesForGood() throws Exception {
        openChat();
        assertNotNull(findText(HINT));
        drop(file("a.png", 40), file("b.jpg", 40));
        assertNotNull(findText("a.png"));
        assertNotNull(findText("b.jpg"));
        // Two chips count against the limit of 10.
        assertNotNull(findText("2/10 images"));
        assertNull(findText(HINT));

        clickChipButton("a.png", "S");
        // The spoiler flag is on the first attachment because a.png was dropped first.
        assertTrue(ClientChatComposerState.imageAttachments().get(0).spoiler());
        clickChipButton("b.jpg", "×");
        assertNull(findText("b.jpg"));
        assertNotNull(findText("1/10 images"));

        // One slot is already taken, so 9 of the images fit: img2 to img10. img11 goes over the
        // limit and is listed beside the non-image notes.txt, while img10 is not listed.
        List<Path> more = new ArrayList<>(List.of(Files.writeString(dir.resolve("notes.txt"), "not an image")));
        for (int i = 2; i <= 11; i++) {
            more.add(file("img" + i + ".png", 8));
        }
        drop(more.toArray(Path[]::new));
        assertInstanceOf(ChatFileDropFailureScreen.class, mc.screen);
        assertNotNull(findText("'notes.txt'"));
        assertNotNull(findText("'img11.png'"));
        assertNull(findText("'img10.png'"));

        // saved, and after a restart (state read again from tutorial.properties) the hint stays gone
        Path saved = mc.gameDirectory.toPath().resolve("chatreworked/tutorial.properties");
        String properties = Files.readString(saved);
        assertTrue(properties.contains("hasAttachedImage=true"));
        // The flag is cleared in memory, then the saved text is written back to undo anything that
        // call put in the file. This way only load() can make the hint stay hidden.
        closeScreensAndRestoreConfig();
        ClientChatTutorialHandler.setHasAttachedImage(false);
        Files.writeString(saved, properties);
        ClientChatTutorialHandler.load();
        openChat();
        assertNull(findText(HINT));
    }

    @Test
    @Order(2)
    void messagesWithImagesWithAndWithoutTextReachServerAndAudience() throws Exception {
        // Kept in a variable so its bytes can be compared with what the server stored for the
        // first image.
        Path one = file("one.png", 64);
        attach(one, file("two.jpg", 64));
        UUID withText = enter("hi");
        attach(file("three.png", 64));
        // An empty text makes a message of images alone.
        UUID withoutText = enter("");

        // The chat line ends with an image count, plural for two and "[1 image]" for one; with no
        // text only the count follows the name.
        assertNotNull(findText("Dev: hi [2 images]"));
        assertNotNull(findText("Dev: [1 image]"));
        // The server keeps the uploaded file's bytes unchanged, in the order the files were
        // attached.
        assertArrayEquals(Files.readAllBytes(one), ServerChatImageStore.imagesForMessage(withText).get(0).fullBytes());
        for (UUID id : List.of(withText, withoutText)) {
            List<ServerChatImage> stored = ServerChatImageStore.imagesForMessage(id);
            assertTrue(stored.stream().allMatch(ServerChatImage::hasFull));
            // Bob gets one preview packet per stored image; filtering by message id leaves out
            // previews from other messages and earlier tests.
            assertEquals(stored.size(), received(bob, ImagePreviewS2CPacket.class).stream().filter(p -> p.messageId().equals(id)).count());
            List<ClientChatImage> local = ClientChatImageStore.imagesForMessage(id);
            assertEquals(stored.size(), local.size());
            assertTrue(local.stream().allMatch(image -> image.previewBytes() != null));
        }
        assertEquals(2, ServerChatImageStore.imagesForMessage(withText).size());
    }

    @Test
    @Order(3)
    void viewerOpensFromLinkAndMenuLoadsFullImagesPagesAndHidesSpoiler() throws Exception {
        Path left = file("left.png", 64);
        attach(left, file("right.png", 64));
        // right.png is sent as a spoiler, so the viewer hides it until it is clicked.
        clickChipButton("right.png", "S");
        UUID id = enter("pics");

        openChat();
        // Clicking the count opens the viewer on the first image, titled with its position and
        // file name.
        clickInLine("[2 images]");
        assertInstanceOf(ChatImageViewerScreen.class, mc.screen);
        assertNotNull(findText("1/2  left.png"));
        // Lets the full-image request and reply finish before the client store is checked.
        host.runUntilIdle();
        assertArrayEquals(Files.readAllBytes(left), ClientChatImageStore.imagesForMessage(id).get(0).fullBytes());

        clickText(">", 0);
        // A spoiler page shows "Spoiler" in place of the file name.
        assertNotNull(findText("2/2  Spoiler"));
        assertNotNull(findText("Click to reveal"));
        host.runUntilIdle();
        // Even after the host is idle, the spoiler's full bytes have not been fetched.
        assertFalse(ClientChatImageStore.imagesForMessage(id).get(1).hasFull());
        // Clicking this point reveals the image: the title then names the file, and the full bytes
        // arrive once the host is idle.
        click(213, 130, 0);
        assertNotNull(findText("2/2  right.png"));
        host.runUntilIdle();
        assertTrue(ClientChatImageStore.imagesForMessage(id).get(1).hasFull());
        clickText("<", 0);
        assertNotNull(findText("1/2  left.png"));

        press(GLFW.GLFW_KEY_ESCAPE, 0);
        GuiGraphics.Text line = findText("Dev: pics");
        // Second way in: a right-click on the message line opens a menu whose "View Images" entry
        // opens the same viewer at the first image.
        click(line.x() + 3, line.y() + 3, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        clickText("View Images", 0);
        assertInstanceOf(ChatImageViewerScreen.class, mc.screen);
        assertNotNull(findText("1/2  left.png"));
    }

    @Test
    @Order(4)
    void downloadWritesUniqueFilesToConfiguredFolder() throws Exception {
        // With MODPACK_DIR, downloads go to chatreworked/downloads under the game directory, as
        // read below.
        ModConfigs.CLIENT.get().imagesDownloadLocation = ClientConfig.ImagesDownloadLocation.MODPACK_DIR;
        Path image = file("save.png", 64);
        attach(image);
        enter("keep");
        openChat();
        clickInLine("[1 image]");
        frame();
        host.runUntilIdle();
        // Downloading the same image twice must not overwrite the first file; the second copy gets
        // " (1)" before the extension.
        for (int i = 0; i < 2; i++) {
            clickText("↓", 0);
            clickText("Download", 0);
        }

        Path folder = mc.gameDirectory.toPath().resolve("chatreworked/downloads");
        List<String> names;
        try (Stream<Path> files = Files.list(folder)) {
            names = files.map(path -> path.getFileName().toString()).sorted().toList();
        }
        // After sorting, the " (1)" name comes first because a space sorts before '.', so the
        // plain name is the first download.
        assertEquals(2, names.size());
        assertTrue(names.get(0).matches("save \\[[0-9a-f]{8}] \\(1\\)\\.png"), names.get(0));
        assertTrue(names.get(1).matches("save \\[[0-9a-f]{8}]\\.png"), names.get(1));
        // The downloaded bytes equal the original file, not a preview.
        assertArrayEquals(Files.readAllBytes(image), Files.readAllBytes(folder.resolve(names.get(1))));

        // USER_DOWNLOADS is the real user's folder: the file saved there is removed again
        ModConfigs.CLIENT.get().imagesDownloadLocation = ClientConfig.ImagesDownloadLocation.USER_DOWNLOADS;
        clickText("↓", 0);
        clickText("Download", 0);
        // The name is the same as the first file in the modpack folder; the two files are in
        // different folders, so they do not clash.
        Path saved = Path.of(UserDirectories.get().downloadDir).resolve(names.get(1));
        assertArrayEquals(Files.readAllBytes(image), Files.readAllBytes(saved));
        Files.delete(saved);
    }

    @Test
    @Order(5)
    void refusedUploadsOpenErrorScreenAndDeletedMessageImagesLeaveStore() throws Exception {
        Path big = Files.write(dir.resolve("big.png"), encode(picture(200, 200, 255), "png"));
        // With images turned off on the server, sending opens the upload error screen with the
        // reason.
        ModConfigs.COMMON.get().images.allowImages = false;
        attach(big);
        enter("off");
        assertInstanceOf(ChatImageUploadErrorScreen.class, mc.screen);
        assertNotNull(findText("Images are disabled on this server."));
        closeScreensAndRestoreConfig();

        // A 10 KiB limit is shown in MiB: 10 / 1024 ≈ 0.0098, printed as 0.01. The 200×200 PNG is
        // over that limit.
        ModConfigs.COMMON.get().images.maxImageSizeKiB = 10;
        attach(big);
        UUID id = enter("large");
        assertInstanceOf(ChatImageUploadErrorScreen.class, mc.screen);
        assertNotNull(findText("big.png is larger than the server's limit of 0.01 MiB."));
        // A refused upload leaves no images in the client store for that message.
        assertTrue(ClientChatImageStore.imagesForMessage(id).isEmpty());
        closeScreensAndRestoreConfig();

        Path gone = file("gone.png", 16);
        attach(gone);
        // The file is deleted after attaching but before sending, so it fails when read at send
        // time. No new manifest reaches Bob, and enter returns the previous message's id.
        Files.delete(gone);
        assertEquals(id, enter("lost"));
        assertNotNull(findText("gone.png could not be read."));
    }

    @Test
    @Order(6)
    void leavingPlayersMessagesShowTheirImagesWereDeleted() {
        // This test relies on deleting images on quit being on after the reload.
        assertTrue(ModConfigs.COMMON.get().images.deletePlayerImagesOnQuitting);
        ServerPlayer eve = host.join("Eve");
        GameTestSupport.sendImageAs(eve, "bye", "eve.png", encode(picture(32, 24, 0), "png"), false);
        assertNotNull(findText("Eve: bye [1 image]"));
        // When the sender leaves, the image count on the line is replaced by a note that the
        // images were deleted.
        host.leave(eve);
        assertNotNull(findText("Eve: bye (images deleted after the sender quit)"));
    }
}

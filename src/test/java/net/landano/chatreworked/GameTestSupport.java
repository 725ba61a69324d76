package net.landano.chatreworked;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.blay09.mods.balm.api.Balm;
import net.landano.chatreworked.client.chat.ClientUnifiedChatStore;
import net.landano.chatreworked.client.chat.PlayerChatEntry;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.packets.ImageMessageFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageStartC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadChunkC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadStartC2SPacket;
import net.landano.chatreworked.common.network.packets.NewPlayerMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.PlayerMessageC2SPacket;
import net.landano.chatreworked.common.util.HashUtils;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInHost;
import org.lwjgl.glfw.GLFW;

/**
 * The player's input and the drawn frame for tests, through the stand-in host as the launcher uses it.
 * The mod loads once per JVM (one test class a JVM), so each test class boots once.
 */
public final class GameTestSupport {
    /**
     * Static helpers only; never instantiated.
     */
    private GameTestSupport() {
    }

    public static StandInHost boot(String... mods) {
        try {
            return StandInHost.start(Files.createTempDirectory("chatreworked-test"), List.of(mods), "Dev");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Minecraft mc() {
        return StandInHost.get().minecraft();
    }

    /** What the player's client sends; the game then runs until idle. */
    public static void send(ServerPlayer player, CustomPacketPayload packet) {
        Balm.getNetworking().standInSendToServer(player, packet);
        // Running until idle lets the server's handling and every reply finish before the caller
        // asserts.
        StandInHost.get().runUntilIdle();
    }

    /** The player chats as its client would. */
    public static void says(ServerPlayer player, String text) {
        send(player, new PlayerMessageC2SPacket(text, Optional.empty()));
    }

    public static void systemMessage(String text) {
        // The false flag sends the text to chat rather than the action bar.
        StandInHost.get().server().getPlayerList().broadcastSystemMessage(Component.literal(text), false);
        StandInHost.get().runUntilIdle();
    }

    public static <T> List<T> received(ServerPlayer player, Class<T> type) {
        // Keeps the order in which the player received the packets. The returned list cannot be
        // modified.
        return player.standInReceived.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** The chat message with this text that the player received. */
    public static Optional<CustomPlayerChatMessage> chatReceived(ServerPlayer player, String content) {
        // Every call deserializes all received chat packets again. If the same text was received
        // twice, the earliest message is returned.
        return received(player, NewPlayerMessageUpdateS2CPacket.class).stream()
                .map(packet -> CustomPlayerChatMessage.deserialize(packet.data()))
                .filter(message -> message.content().equals(content)).findFirst();
    }

    public static void openChat() {
        press(GLFW.GLFW_KEY_T, 0);
    }

    public static void type(String text) {
        // Each code point is sent whole, so an emoji outside the Basic Multilingual Plane arrives
        // as one character, not as two surrogate halves. The game runs until idle once, after the
        // last character.
        text.codePoints().forEach(c -> mc().keyboardHandler.charTyped(0, c, 0));
        StandInHost.get().runUntilIdle();
    }

    public static void press(int key, int modifiers) {
        mc().keyboardHandler.keyPress(0, key, 0, GLFW.GLFW_PRESS, modifiers);
        StandInHost.get().runUntilIdle();
    }

    /** Types the text into a newly opened chat and presses Enter. */
    public static void say(String text) {
        openChat();
        type(text);
        press(GLFW.GLFW_KEY_ENTER, 0);
    }

    /** The local player leaves and logs in again (the client keeps its state), receiving the server's config anew. */
    public static void relog() {
        StandInHost host = StandInHost.get();
        // The same player object leaves and is placed again, so the client keeps its state while
        // the login hands it the server's config. Leaving must come first.
        host.leave(host.localPlayer());
        host.server().getPlayerList().placeNewPlayer(host.localPlayer());
        host.runUntilIdle();
    }

    public static void click(double x, double y, int button) {
        // The move must come before the press so the press lands at (x, y). Press and release are
        // both sent, so the result is a full click.
        mc().mouseHandler.onMove(0, x, y);
        mc().mouseHandler.onPress(0, button, GLFW.GLFW_PRESS, 0);
        mc().mouseHandler.onPress(0, button, GLFW.GLFW_RELEASE, 0);
        StandInHost.get().runUntilIdle();
    }

    public static void drop(Path... paths) {
        mc().mouseHandler.onDrop(0, List.of(paths));
        StandInHost.get().runUntilIdle();
    }

    public static GuiGraphics frame() {
        // The mouse position is halved and truncated to give the frame's mouse coordinates, e.g.
        // 101, 57 gives 50, 28.
        return mc().standInRenderFrame((int) (mc().mouseHandler.xpos() / 2), (int) (mc().mouseHandler.ypos() / 2));
    }

    public static List<GuiGraphics.Text> texts() {
        // Renders a new frame on every call, so repeated finds each draw again. The returned list
        // can be modified.
        return frame().standInDrawn.stream()
                .filter(GuiGraphics.Text.class::isInstance)
                .map(GuiGraphics.Text.class::cast)
                .collect(Collectors.toList());
    }

    /** The local unified chat's message with this text, if any. */
    public static Optional<CustomPlayerChatMessage> stored(String content) {
        // Only player entries are searched; system messages never match. The first match in the
        // store's order wins.
        return ClientUnifiedChatStore.orderedEntries().stream()
                .filter(PlayerChatEntry.class::isInstance).map(entry -> ((PlayerChatEntry) entry).message())
                .filter(message -> message.content().equals(content)).findFirst();
    }

    /** The first drawn text containing the given string, or null. */
    public static GuiGraphics.Text findText(String part) {
        return texts().stream().filter(t -> t.text().contains(part)).findFirst().orElse(null);
    }

    /** The first drawn text that is exactly the given string, or null. */
    public static GuiGraphics.Text drawn(String exact) {
        return texts().stream().filter(t -> t.text().equals(exact)).findFirst().orElse(null);
    }

    /** Whether a message indicator bar is drawn left of the chat line. */
    public static boolean indicatorBeside(GuiGraphics.Text line) {
        // The bar is a fill ending 2 px left of the text and 2 px wide, whose height covers the
        // line's top. For text at x 10 that is a fill from x 6 to 8.
        return frame().standInDrawn.stream().anyMatch(d -> d instanceof GuiGraphics.Fill f
                && f.x1() == line.x() - 4 && f.x2() == line.x() - 2 && f.y1() <= line.y() && line.y() < f.y2());
    }

    /** An RGB image: a smooth gradient (photo-like) plus per-pixel noise below {@code noise}. */
    public static BufferedImage picture(int width, int height, int noise) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The seed comes from the size, so two images of the same size are identical.
        Random random = new Random(width * 31L + height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A noise of 0 skips the random draw; a negative value throws from nextInt.
                int n = noise == 0 ? 0 : random.nextInt(noise);
                // Each channel is clamped to 255. For width 100, x 50 and n 3, red is 50*255/100 +
                // 3 = 130. Blue wraps every 256 steps of x + y.
                int r = Math.min(255, x * 255 / width + n);
                int g = Math.min(255, y * 255 / height + n);
                image.setRGB(x, y, r << 16 | g << 8 | Math.min(255, (x + y) % 256 + n));
            }
        }
        return image;
    }

    /** The image's file bytes as javax.imageio writes them ("png" or "jpg"). */
    public static byte[] encode(BufferedImage image, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // ImageIO.write returns false, rather than throwing, when it has no writer for the
            // format.
            if (!ImageIO.write(image, format, out)) {
                throw new IllegalArgumentException("No writer for " + format);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * One image message sent by a player's client in ClientChatImageMessageSender's packet order;
     * {@code corruptChunk} flips a bit of the first chunk. Returns the message id.
     */
    public static UUID sendImageAs(ServerPlayer sender, String text, String fileName, byte[] bytes, boolean corruptChunk) {
        UUID messageId = UUID.randomUUID();
        UUID imageId = UUID.randomUUID();
        UUID transferId = UUID.randomUUID();
        int chunkSize = ImageUploadChunkC2SPacket.maxChunkBytes;
        // Ceiling division: 10 bytes in chunks of 4 makes 3 chunks. Empty bytes make 0 chunks, so
        // no chunk packet is sent.
        int chunks = (bytes.length + chunkSize - 1) / chunkSize;
        send(sender, new ImageMessageStartC2SPacket(messageId, text, Optional.empty(),
                List.of(new ChatImageMeta(imageId, 0, fileName, false))));
        // The hash covers the unaltered bytes, so a corrupted chunk no longer matches it.
        send(sender, new ImageUploadStartC2SPacket(transferId, messageId, imageId, 0, fileName,
                bytes.length, chunks, HashUtils.sha256(bytes)));
        for (int i = 0; i < chunks; i++) {
            // copyOfRange copies, so flipping a bit leaves the caller's array intact. The last
            // chunk may be shorter than chunkSize.
            byte[] chunk = Arrays.copyOfRange(bytes, i * chunkSize, Math.min(bytes.length, (i + 1) * chunkSize));
            if (corruptChunk && i == 0) {
                // Flips the lowest bit of the first chunk's last byte.
                chunk[chunk.length - 1] ^= 1;
            }
            send(sender, new ImageUploadChunkC2SPacket(transferId, i, chunk));
        }
        send(sender, new ImageUploadFinishC2SPacket(transferId));
        send(sender, new ImageMessageFinishC2SPacket(messageId));
        return messageId;
    }
}

/*
 * Drives image uploads through the packets that sendImageAs sends, as a player's client would. It
 * then inspects ServerChatImageStore, the manager's message map, and the packets that Bob (another
 * player) and the sender received. The cases cover storage of the original bytes, JPEG
 * recompression above the compression target, refusals by translation key with deletion
 * everywhere, the integrity check, the per-player storage quota and chunked full-image transfer to
 * the audience. Each upload comes from a newly joined sender, and the config is reloaded after
 * every test.
 */
package net.landano.chatreworked.server.chat.image;

import static net.landano.chatreworked.GameTestSupport.encode;
import static net.landano.chatreworked.GameTestSupport.picture;
import static net.landano.chatreworked.GameTestSupport.received;
import static net.landano.chatreworked.GameTestSupport.send;
import static net.landano.chatreworked.GameTestSupport.sendImageAs;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.landano.chatreworked.GameTestSupport;
import net.landano.chatreworked.common.network.packets.DeletedMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageChunkS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageFinishS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageRequestC2SPacket;
import net.landano.chatreworked.common.network.packets.FullImageStartS2CPacket;
import net.landano.chatreworked.common.network.packets.ImagePreviewS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadErrorS2CPacket;
import net.landano.chatreworked.common.util.HashUtils;
import net.landano.chatreworked.common.util.ImageUtils;
import net.landano.chatreworked.config.CommonConfig;
import net.landano.chatreworked.config.ModConfigs;
import net.landano.chatreworked.server.chat.ServerCustomPlayerMessageManager;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInHost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 3: uploads through ImageMessageStart..ImageMessageFinish, sent as a player's client sends them. */
class ServerImageTest {
    private static StandInHost host;
    private static ServerPlayer bob;
    /**
     * Counter that gives each sender a distinct name.
     */
    private static int players;

    @BeforeAll
    static void boot() {
        host = GameTestSupport.boot();
        bob = host.join("Bob");
    }

    @AfterEach
    void restoreConfig() {
        ModConfigs.COMMON.reload();
    }

    private static CommonConfig.Images images() {
        return ModConfigs.COMMON.get().images;
    }

    /** A new sender per upload, so the per-player rate limit and quota of one test do not reach the next. */
    private static ServerPlayer sender() {
        // The pre-increment makes the first name Sender1.
        return host.join("Sender" + ++players);
    }

    private static byte[] stored(UUID messageId) {
        // Requires exactly one stored image for the message and returns its full bytes.
        List<ServerChatImage> stored = ServerChatImageStore.imagesForMessage(messageId);
        assertEquals(1, stored.size());
        return stored.get(0).fullBytes();
    }

    @Test
    void pngUnderTargetIsStoredUnchangedAndAudienceGetsJpegPreview() {
        byte[] png = encode(picture(900, 700, 0), "png");
        // Guards the premise: the PNG is below the compression target, so no recompression is
        // expected.
        assertTrue(png.length < images().imageCompressionTargetKiB * 1024L);
        UUID messageId = sendImageAs(sender(), "look", "gradient.png", png, false);

        // Byte-for-byte equality shows the image was stored without being re-encoded.
        assertArrayEquals(png, stored(messageId));
        // Bob receives a preview for the message. It must be JPEG and at most 64 * 1024 = 65536
        // bytes.
        ImagePreviewS2CPacket preview = received(bob, ImagePreviewS2CPacket.class).stream()
                .filter(p -> p.messageId().equals(messageId)).findFirst().orElseThrow();
        assertTrue(ImageUtils.isJpeg(preview.jpegBytes()));
        assertTrue(preview.jpegBytes().length <= 64 * 1024);
    }

    @Test
    void largePhotoOverSmallTargetIsStoredAsJpegUnderTarget() {
        // The target drops to 40 KiB and the PNG is asserted larger, so the server must re-encode
        // it. The result must be JPEG and fit in 40 * 1024 = 40960 bytes.
        images().imageCompressionTargetKiB = 40;
        byte[] png = encode(picture(800, 600, 24), "png");
        assertTrue(png.length > 40 * 1024);
        byte[] full = stored(sendImageAs(sender(), "look", "photo.png", png, false));

        assertTrue(ImageUtils.isJpeg(full));
        assertTrue(full.length <= 40 * 1024, "stored " + full.length + " bytes");
    }

    @Test
    void imagesPastLimitsNotImagesAndIncompressibleOnesAreRefused() {
        byte[] notAnImage = "just some notes".getBytes(StandardCharsets.UTF_8);
        // Keeping only the first 12 bytes of a real PNG leaves a recognisable start with no image
        // data. That gives unreadable_image, while plain text gives unsupported_image_format.
        byte[] brokenPng = Arrays.copyOf(encode(picture(4, 4, 0), "png"), 12);
        // The one-bit image types keep the encoded files small. 8193x1 has few pixels but is too
        // wide. 4097x4097 passes the per-side check but has 16,785,409 pixels, too many.
        assertRefused(encode(new BufferedImage(8193, 1, BufferedImage.TYPE_BYTE_BINARY), "png"), "wide.png",
                "image_dimensions_too_large");
        assertRefused(encode(new BufferedImage(4097, 4097, BufferedImage.TYPE_BYTE_BINARY), "png"), "huge.png",
                "image_too_many_pixels");
        assertRefused(notAnImage, "notes.png", "unsupported_image_format");
        assertRefused(brokenPng, "broken.png", "unreadable_image");
        // A 1 KiB target that this 600x600 image cannot be squeezed into leaves
        // compression_failed.
        images().imageCompressionTargetKiB = 1;
        assertRefused(encode(picture(600, 600, 255), "png"), "noise.png", "compression_failed");
    }

    /**
     * Checks the sender's first error packet: the key under the server_image_error prefix, the
     * upload's message id and the file name as first argument. It then checks that the message was
     * removed everywhere.
     */
    private static void assertRefused(byte[] bytes, String fileName, String key) {
        ServerPlayer sender = sender();
        UUID messageId = sendImageAs(sender, "look", fileName, bytes, false);
        ImageUploadErrorS2CPacket error = received(sender, ImageUploadErrorS2CPacket.class).get(0);
        assertEquals("gui.chatreworked.server_image_error." + key, error.translationKey());
        assertEquals(messageId, error.messageId());
        assertEquals(fileName, error.arguments().get(0));
        assertDeletedForEveryone(messageId);
    }

    /**
     * Removed everywhere means three things: Bob got a delete update for the id, the message
     * manager no longer holds it and the store has no images for it.
     */
    private static void assertDeletedForEveryone(UUID messageId) {
        assertTrue(received(bob, DeletedMessageUpdateS2CPacket.class).stream().anyMatch(p -> p.messageId().equals(messageId)));
        assertFalse(ServerCustomPlayerMessageManager.playerMessages.containsKey(messageId));
        assertTrue(ServerChatImageStore.imagesForMessage(messageId).isEmpty());
    }

    /**
     * Checks deletion first, then returns the sender's first error key for the caller to compare.
     */
    private static String rejection(ServerPlayer sender, UUID messageId) {
        assertDeletedForEveryone(messageId);
        return received(sender, ImageUploadErrorS2CPacket.class).get(0).translationKey();
    }

    @Test
    void chunkNotMatchingDeclaredHashFailsIntegrityCheck() {
        ServerPlayer sender = sender();
        // Passing true, unlike the other uploads, is the case this test expects to fail the
        // integrity check.
        UUID messageId = sendImageAs(sender, "look", "cat.png", encode(picture(64, 64, 0), "png"), true);
        assertEquals("gui.chatreworked.server_image_error.integrity_check_failed", rejection(sender, messageId));
    }

    @Test
    void messagePastStoredImageQuotaIsRejected() {
        ServerPlayer sender = sender();
        byte[] png = encode(picture(64, 64, 255), "png");
        UUID first = sendImageAs(sender, "look", "first.png", png, false);
        assertArrayEquals(png, stored(first));
        // room for one and a half such messages: the second one does not fit
        images().maxServerStoredPerPlayerImageDataKiB = (int) (ServerChatImageQuotaManager.usedBytes(sender.getUUID()) * 3 / 2 / 1024);
        UUID second = sendImageAs(sender, "look", "second.png", png, false);

        assertEquals("gui.chatreworked.server_image_error.quota_exceeded", rejection(sender, second));
        // The refused second upload leaves the first stored image untouched.
        assertArrayEquals(png, stored(first));
    }

    @Test
    void fullImageGoesInChunksToAudienceOnly() {
        byte[] png = encode(picture(300, 300, 255), "png");
        UUID messageId = sendImageAs(sender(), "look", "noise.png", png, false);
        UUID imageId = ServerChatImageStore.imagesForMessage(messageId).get(0).imageId();
        // Carol joins after the upload, outside the message's audience. Her request must yield no
        // FullImage packets at all.
        ServerPlayer carol = host.join("Carol");

        send(bob, new FullImageRequestC2SPacket(messageId, imageId));
        send(carol, new FullImageRequestC2SPacket(messageId, imageId));

        FullImageStartS2CPacket start = received(bob, FullImageStartS2CPacket.class).stream()
                .filter(p -> p.messageId().equals(messageId)).findFirst().orElseThrow();
        List<FullImageChunkS2CPacket> chunks = received(bob, FullImageChunkS2CPacket.class).stream()
                .filter(p -> p.transferId().equals(start.transferId())).toList();
        // More than one chunk proves the image was split. Joined in arrival order, the chunks must
        // hash to the start packet's sha256 and equal the uploaded PNG.
        assertTrue(chunks.size() > 1);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        chunks.forEach(chunk -> joined.writeBytes(chunk.bytes()));
        assertEquals(start.sha256(), HashUtils.sha256(joined.toByteArray()));
        assertArrayEquals(png, joined.toByteArray());
        assertTrue(received(bob, FullImageFinishS2CPacket.class).stream().anyMatch(p -> p.transferId().equals(start.transferId())));
        assertTrue(carol.standInReceived.stream().noneMatch(p -> p.getClass().getSimpleName().startsWith("FullImage")));
    }
}

/*
 * For each image, in meta order, decode checks the signature and header size and then reads the
 * pixels. The original bytes are kept when they fit the configured target; otherwise compress
 * re-encodes them to JPEG at falling scales and qualities. preview always builds a small JPEG. The
 * first refused image aborts the batch with one of the two nested exceptions, whose translation
 * key and arguments describe the refusal.
 */
package net.landano.chatreworked.server.chat.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import net.landano.chatreworked.common.chat.image.ChatImageLimits;
import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.packets.ImagePreviewS2CPacket;
import net.landano.chatreworked.common.util.ImageUtils;
import net.landano.chatreworked.config.ModConfigs;

/**
 * Validates uploaded images and builds their stored full image and JPEG preview. Runs on the image
 * processor thread and touches no server state.
 */
public final class ServerChatImageProcessor {
    private static final String ERROR_PREFIX = "gui.chatreworked.server_image_error.";
    private static final String ERROR_UNSUPPORTED_FORMAT = ERROR_PREFIX + "unsupported_image_format";
    private static final String ERROR_UNREADABLE_IMAGE = ERROR_PREFIX + "unreadable_image";
    private static final String ERROR_DIMENSIONS_TOO_LARGE = ERROR_PREFIX + "image_dimensions_too_large";
    private static final String ERROR_TOO_MANY_PIXELS = ERROR_PREFIX + "image_too_many_pixels";
    private static final String ERROR_COMPRESSION_FAILED = ERROR_PREFIX + "compression_failed";

    /** Scales of the original tried in turn, each with every quality below, until the JPEG fits. */
    private static final double[] fullScales = {1.0D, 0.75D, 0.5D, 0.35D, 0.25D};
    private static final float[] fullQualities = {0.9F, 0.8F, 0.7F, 0.6F, 0.5F};
    /** Longest preview side tried in turn, each with every quality below. */
    private static final int[] previewMaxSides = {512, 384, 256, 128, 64};
    private static final float[] previewQualities = {0.85F, 0.7F, 0.5F};

    private ServerChatImageProcessor() {
    }

    /** One processed image per meta; {@code originalBytes} is parallel to {@code metas}. */
    public static List<ServerChatImage> processImages(UUID messageId, List<ChatImageMeta> metas, List<byte[]> originalBytes)
            throws ImageValidationException, ImageCompressionException, IOException {
        // Read from config once per batch, in KiB; zero or less turns compression off, so every
        // original is kept.
        long targetBytes = ModConfigs.COMMON.get().images.imageCompressionTargetKiB * 1024L;
        List<ServerChatImage> images = new ArrayList<>(metas.size());

        for (int i = 0; i < metas.size(); i++) {
            ChatImageMeta meta = metas.get(i);
            byte[] bytes = originalBytes.get(i);
            // The image is decoded even when the original is kept, because decoding validates the
            // file and the preview needs the pixels.
            BufferedImage image = decode(bytes, meta.fileName());

            // With a 512 KiB target (524 288 bytes), a 300 000-byte PNG is stored as sent, while a
            // 900 000-byte one is re-encoded as JPEG and loses any transparency.
            byte[] fullBytes = targetBytes <= 0L || bytes.length <= targetBytes
                    ? bytes
                    : compress(image, targetBytes, meta.fileName());

            images.add(new ServerChatImage(
                    messageId,
                    meta.imageId(),
                    meta.index(),
                    meta.fileName(),
                    meta.spoiler(),
                    preview(image),
                    fullBytes
            ));
        }

        return images;
    }

    /** Accepts PNG and JPEG only; the size is checked from the header before any pixel is decoded. */
    private static BufferedImage decode(byte[] bytes, String fileName) throws ImageValidationException {
        // The signature check runs before ImageIO, so a format ImageIO can read, such as GIF or
        // BMP, is still refused as unsupported.
        if (!ImageUtils.isPng(bytes) && !ImageUtils.isJpeg(bytes)) {
            throw new ImageValidationException(ERROR_UNSUPPORTED_FORMAT, fileName);
        }

        try (ImageInputStream input = new MemoryCacheImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (!readers.hasNext()) {
                throw new ImageValidationException(ERROR_UNREADABLE_IMAGE, fileName);
            }

            ImageReader reader = readers.next();
            try {
                // Only the first reader is tried and only image 0 is read; later frames are
                // ignored.
                reader.setInput(input, true, true);
                int width = reader.getWidth(0);
                int height = reader.getHeight(0);

                if (width > ChatImageLimits.maxImageDimension || height > ChatImageLimits.maxImageDimension) {
                    throw new ImageValidationException(ERROR_DIMENSIONS_TOO_LARGE, fileName, String.valueOf(width),
                            String.valueOf(height), String.valueOf(ChatImageLimits.maxImageDimension));
                }
                // Multiplied in long because width times height can exceed Integer.MAX_VALUE.
                if ((long) width * height > ChatImageLimits.maxImagePixels) {
                    throw new ImageValidationException(ERROR_TOO_MANY_PIXELS, fileName, String.valueOf(width),
                            String.valueOf(height), String.valueOf(ChatImageLimits.maxImagePixels));
                }

                return reader.read(0);
            } finally {
                reader.dispose();
            }
        } catch (IOException | RuntimeException exception) {
            throw new ImageValidationException(ERROR_UNREADABLE_IMAGE, fileName);
        }
    }

    /**
     * Tries up to 25 encodings, largest scale first and highest quality first within each scale,
     * and returns the first JPEG within the target, so quality drops before pixels do. For
     * example, if every quality fails at scale 1.0, the first quality that fits at 0.75, say 0.8,
     * is returned.
     */
    private static byte[] compress(BufferedImage image, long targetBytes, String fileName)
            throws ImageCompressionException, IOException {
        for (double scale : fullScales) {
            BufferedImage scaled = resize(image, scale);

            for (float quality : fullQualities) {
                byte[] jpeg = encodeJpeg(scaled, quality);
                if (jpeg.length <= targetBytes) {
                    return jpeg;
                }
            }
        }

        // Shown in MiB with two decimals: a target of 524 288 bytes reads "0.50".
        throw new ImageCompressionException(ERROR_COMPRESSION_FAILED, fileName,
                String.format(Locale.ROOT, "%.2f", targetBytes / 1_048_576.0D));
    }

    /**
     * Unlike compress, the limit is the fixed maxPreviewBytes of ImagePreviewS2CPacket, and a
     * failure is a plain IOException rather than an ImageProcessingException.
     */
    private static byte[] preview(BufferedImage image) throws IOException {
        int longestSide = Math.max(image.getWidth(), image.getHeight());

        for (int maxSide : previewMaxSides) {
            // The scale is capped at 1.0 so small images never grow; a 2000×1000 image at 512 gets
            // 0.256, giving 512×256, while a 300×200 one is only re-encoded.
            BufferedImage scaled = resize(image, Math.min(1.0D, (double) maxSide / longestSide));

            for (float quality : previewQualities) {
                byte[] jpeg = encodeJpeg(scaled, quality);
                if (jpeg.length <= ImagePreviewS2CPacket.maxPreviewBytes) {
                    return jpeg;
                }
            }
        }

        throw new IOException("Preview does not fit in " + ImagePreviewS2CPacket.maxPreviewBytes + " bytes");
    }

    /** Opaque RGB copy at the given scale, halving in steps so large reductions stay smooth. */
    private static BufferedImage resize(BufferedImage image, double scale) {
        // Rounded and kept at least 1, so a 3000×4 image at 0.1 becomes 300×1 rather than 300×0.
        int targetWidth = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int targetHeight = Math.max(1, (int) Math.round(image.getHeight() * scale));

        BufferedImage current = image;
        // Each pass shrinks to half size or to the target, whichever is larger: 2000 wide down to
        // 300 goes 1000, 500, 300. The do-while runs at least once, so scale 1.0 still yields an
        // opaque RGB copy.
        do {
            current = draw(current,
                    Math.max(targetWidth, current.getWidth() / 2),
                    Math.max(targetHeight, current.getHeight() / 2));
        } while (current.getWidth() != targetWidth || current.getHeight() != targetHeight);

        return current;
    }

    /** JPEG has no alpha: transparent pixels end up on white. */
    private static BufferedImage draw(BufferedImage source, int width, int height) {
        // A new TYPE_INT_RGB image starts black, so without the white fill, transparent areas
        // would come out black.
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = result.createGraphics();

        try {
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, width, height);
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            graphics.drawImage(source, 0, 0, width, height, null);
        } finally {
            graphics.dispose();
        }

        return result;
    }

    private static byte[] encodeJpeg(BufferedImage image, float quality) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try (ImageOutputStream stream = new MemoryCacheImageOutputStream(output)) {
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            // setCompressionQuality throws unless the mode is MODE_EXPLICIT; 0 gives the smallest
            // file and 1 the best quality.
            param.setCompressionQuality(quality);
            writer.setOutput(stream);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            writer.dispose();
        }

        // Read after the try block closes the stream, because closing flushes the cached JPEG into
        // output.
        return output.toByteArray();
    }

    public static final class ImageValidationException extends ImageProcessingException {
        private ImageValidationException(String translationKey, String... arguments) {
            super(translationKey, arguments);
        }
    }

    public static final class ImageCompressionException extends ImageProcessingException {
        private ImageCompressionException(String translationKey, String... arguments) {
            super(translationKey, arguments);
        }
    }

    // What both refusals carry to ServerChatImageTransactionManager.rejectMessage.
    abstract static class ImageProcessingException extends Exception {
        private final String translationKey;
        private final String[] arguments;

        /**
         * The key doubles as the exception message; the arguments fill the key's placeholders in
         * the order the throw sites pass them, e.g. file name, width, height and limit.
         */
        private ImageProcessingException(String translationKey, String... arguments) {
            super(translationKey);
            this.translationKey = translationKey;
            this.arguments = arguments;
        }

        public String translationKey() {
            return translationKey;
        }

        public String[] arguments() {
            return arguments;
        }
    }
}

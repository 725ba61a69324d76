package net.landano.chatreworked.common.chat.image;

public final class ChatImageLimits {

    // custom network packet
    public static final int maxImagesPerMessage = 32;
    public static final int maxFileNameLength = 64;

    // memory

    public static final long maxRawImageBytes = 64L * 1024L * 1024L; // 64 MiB
    public static final long maxRawMessageBytes = 128L * 1024L * 1024L; // 128 MiB
    public static final int maxImageDimension = 8_192;

    // Maximum number of pixels allowed for a single image (width * height)
    // 16_777_216 (16 MPixels, 4096x4096)
    public static final long maxImagePixels = 16_777_216L;

    private ChatImageLimits() {
    }
}

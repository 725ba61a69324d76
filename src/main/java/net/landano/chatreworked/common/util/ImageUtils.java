/*
 * Tells PNG and JPEG apart by their leading signature bytes only.
 */
package net.landano.chatreworked.common.util;

import java.util.Arrays;

public final class ImageUtils {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};
    private static final byte[] JPEG_SIGNATURE = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};

    private ImageUtils() {
    }

    public static boolean isPng(byte[] bytes) {
        return startsWith(bytes, PNG_SIGNATURE);
    }

    public static boolean isJpeg(byte[] bytes) {
        return startsWith(bytes, JPEG_SIGNATURE);
    }

    private static boolean startsWith(byte[] bytes, byte[] signature) {
        // Null or an array shorter than the signature gives false instead of throwing; only the
        // first signature.length bytes are compared.
        return bytes != null && bytes.length >= signature.length
                && Arrays.equals(bytes, 0, signature.length, signature, 0, signature.length);
    }
}

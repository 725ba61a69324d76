// Stand-in for Simple Discord Link's com.hypherionmc.sdlink.util.EncryptionUtil: its own plain reversible
// encoding of stored secrets (Base64 of the reversed UTF-8 bytes); decrypt undoes encrypt.
package com.hypherionmc.sdlink.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class EncryptionUtil {
    public static final EncryptionUtil INSTANCE = new EncryptionUtil();

    private EncryptionUtil() {
    }

    public String encrypt(String value) {
        return Base64.getEncoder().encodeToString(reverse(value.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String value) {
        return new String(reverse(Base64.getDecoder().decode(value.trim())), StandardCharsets.UTF_8);
    }

    private static byte[] reverse(byte[] bytes) {
        byte[] reversed = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reversed[i] = bytes[bytes.length - 1 - i];
        }
        return reversed;
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.util.StringDecomposer: strings fed to a sink code point by code point,
// the formatted variant applying § codes to the style.
package net.minecraft.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Style;

public final class StringDecomposer {
    private static final int REPLACEMENT_CHAR = 0xFFFD;

    private StringDecomposer() {
    }

    public static boolean iterate(String text, Style style, FormattedCharSink sink) {
        return feed(text, style, sink, false);
    }

    public static boolean iterateFormatted(String text, Style style, FormattedCharSink sink) {
        return feed(text, style, sink, true);
    }

    private static boolean feed(String text, Style style, FormattedCharSink sink, boolean formatted) {
        Style current = style;
        for (int index = 0; index < text.length(); index++) {
            char character = text.charAt(index);
            if (formatted && character == ChatFormatting.PREFIX_CODE) {
                if (index + 1 >= text.length()) {
                    break;
                }
                ChatFormatting formatting = ChatFormatting.getByCode(text.charAt(index + 1));
                if (formatting != null) {
                    current = formatting == ChatFormatting.RESET ? style : current.applyLegacyFormat(formatting);
                }
                index++;
            } else if (Character.isHighSurrogate(character) && index + 1 < text.length() && Character.isLowSurrogate(text.charAt(index + 1))) {
                if (!sink.accept(index, current, Character.toCodePoint(character, text.charAt(index + 1)))) {
                    return false;
                }
                index++;
            } else if (!sink.accept(index, current, Character.isSurrogate(character) ? REPLACEMENT_CHAR : character)) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Builds the emoji list offered in chat and answers two lookups: whether the mod's emoji font
 * draws a code point, and which entry a shortcode like ":fire:" names. The font's code points are
 * read once when the class loads, while the nested Entries holder builds the list and the
 * shortcode map from jemoji's data on the first call to getEntries or findByShortcode. Each entry
 * carries a supported flag computed from the font set, so callers need not consult the font
 * themselves.
 */
package net.landano.chatreworked.client.chat.emoji;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fellbaum.jemoji.Emoji;
import net.fellbaum.jemoji.EmojiManager;
import net.fellbaum.jemoji.Qualification;
import net.landano.chatreworked.ChatReworked;

import org.jetbrains.annotations.Nullable;

public final class EmojiCatalog {

    private static final String FONT_DEFINITION = "/assets/chatreworked/font/emojis.json";
    // The code points the mod's emoji font defines, read from that font so the two cannot disagree.
    private static final BitSet SUPPORTED_CODE_POINTS = readFontCodePoints();

    private EmojiCatalog() {
    }

    public static List<EmojiEntry> getEntries() {
        return Entries.LIST;
    }

    public static boolean isSupportedCodePoint(int codePoint) {
        // A code point past the highest set bit gives false; a negative one makes BitSet throw
        // IndexOutOfBoundsException.
        return SUPPORTED_CODE_POINTS.get(codePoint);
    }

    @Nullable
    static EmojiEntry findByShortcode(String shortcode) {
        // Map keys keep their colons and are lower-case, so ":Fire:" finds the ":fire:" entry
        // while "fire" finds nothing.
        return Entries.BY_SHORTCODE.get(shortcode.toLowerCase(Locale.ROOT));
    }

    /**
     * A missing resource gives an empty set, and a parse error keeps only what was set before it;
     * both are logged, never thrown, so the emojis involved simply count as unsupported.
     */
    private static BitSet readFontCodePoints() {
        BitSet codePoints = new BitSet();
        try (InputStream stream = EmojiCatalog.class.getResourceAsStream(FONT_DEFINITION)) {
            if (stream == null) {
                ChatReworked.LOGGER.error("Missing emoji font definition {}", FONT_DEFINITION);
                return codePoints;
            }

            JsonObject font = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement provider : font.getAsJsonArray("providers")) {
                JsonObject providerObject = provider.getAsJsonObject();
                if (!providerObject.has("chars")) {
                    continue;
                }
                for (JsonElement row : providerObject.getAsJsonArray("chars")) {
                    // U+0000 marks an empty cell of a bitmap font.
                    row.getAsString().codePoints().filter(codePoint -> codePoint != 0).forEach(codePoints::set);
                }
            }
        } catch (Exception exception) {
            ChatReworked.LOGGER.error("Could not read emoji font definition {}", FONT_DEFINITION, exception);
        }
        return codePoints;
    }

    // A supported emoji is one code point of the emoji font, optionally followed by a variation selector.
    private static boolean isSupported(String emoji) {
        // Dropping the variation selectors lets U+2764 U+FE0F count as one code point; joined and
        // flag sequences keep two or more and are never supported.
        int[] codePoints = emoji.codePoints().filter(codePoint -> codePoint != 0xFE0E && codePoint != 0xFE0F).toArray();
        return codePoints.length == 1 && isSupportedCodePoint(codePoints[0]);
    }

    private static EmojiEntry createEntry(Emoji emoji) {
        List<String> shortcodes = emoji.getAllAliases().stream()
                .filter(alias -> alias.matches(":[^:\\s]+:"))
                .map(alias -> alias.toLowerCase(Locale.ROOT))
                .distinct()
                .sorted()
                .toList();
        return new EmojiEntry(emoji.getDescription(), emoji.getEmoji(), shortcodes, isSupported(emoji.getEmoji()));
    }

    // Names and shortcodes come from jemoji, whose data takes a moment to load: built on first use.
    private static final class Entries {
        /**
         * Keeps fully-qualified emojis without a skin-tone modifier, so each base emoji appears
         * once, ordered by group, subgroup and then Emoji's natural order.
         */
        private static final List<EmojiEntry> LIST = EmojiManager.getAllEmojis().stream()
                .filter(emoji -> emoji.getQualification() == Qualification.FULLY_QUALIFIED && !emoji.hasFitzpatrickComponent())
                .sorted(Comparator.comparing(Emoji::getGroup).thenComparing(Emoji::getSubgroup).thenComparing(Comparator.naturalOrder()))
                .map(EmojiCatalog::createEntry)
                .toList();
        private static final Map<String, EmojiEntry> BY_SHORTCODE = createShortcodeMap();

        private static Map<String, EmojiEntry> createShortcodeMap() {
            Map<String, EmojiEntry> byShortcode = new HashMap<>();
            for (EmojiEntry entry : LIST) {
                // putIfAbsent lets the first entry in LIST order keep a shortcode that two emojis
                // share.
                entry.shortcodes().forEach(shortcode -> byShortcode.putIfAbsent(shortcode, entry));
            }
            return Map.copyOf(byShortcode);
        }
    }
}

package net.landano.chatreworked.client.chat.emoji;

import java.util.List;
import java.util.Locale;

/**
 * One emoji of the catalog: its name, its text, its lower-case shortcodes (":fire:") and whether the mod's emoji font draws it.
 */
public record EmojiEntry(String name, String value, List<String> shortcodes, boolean supported) {

    public boolean matches(String query) {
        String normalizedQuery = query.trim().toLowerCase(Locale.ROOT);
        if (normalizedQuery.isEmpty() || this.name.toLowerCase(Locale.ROOT).contains(normalizedQuery)) {
            return true;
        }

        for (String shortcode : this.shortcodes) {
            if (shortcode.contains(normalizedQuery)) {
                return true;
            }
        }
        return false;
    }
}

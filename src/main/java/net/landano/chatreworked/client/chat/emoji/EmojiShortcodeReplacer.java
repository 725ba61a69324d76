/*
 * Replaces a shortcode ending just before the cursor, e.g. ":fire:", with its emoji; selecting
 * from the opening colon to the cursor makes insertText overwrite the shortcode.
 */
package net.landano.chatreworked.client.chat.emoji;

import net.minecraft.client.gui.components.EditBox;

public final class EmojiShortcodeReplacer {

    private EmojiShortcodeReplacer() {
    }

    public static void tryReplace(EditBox editBox) {
        String value = editBox.getValue();
        int cursor = editBox.getCursorPosition();
        // Three characters is the shortest shortcode, such as ":a:".
        if (cursor < 3 || value.charAt(cursor - 1) != ':') {
            return;
        }

        int start = value.lastIndexOf(':', cursor - 2);
        if (start < 0) {
            return;
        }

        EmojiEntry entry = EmojiCatalog.findByShortcode(value.substring(start, cursor));
        if (entry == null) {
            return;
        }

        editBox.setHighlightPos(start);
        editBox.insertText(entry.value());
        editBox.setHighlightPos(editBox.getCursorPosition());
    }
}

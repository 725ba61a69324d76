/*
 * Runs emoji shortcode replacement on an edit box after each text insertion, when the client
 * config enables it; a per-instance flag stops a replacement from setting off another one on the
 * same box.
 */
package net.landano.chatreworked.mixin.client;

import net.landano.chatreworked.client.chat.emoji.EmojiShortcodeReplacer;
import net.landano.chatreworked.config.ModConfigs;
import net.minecraft.client.gui.components.EditBox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EditBox.class)
public abstract class EditBoxMixin {
    @Unique
    private boolean chatreworked$replacingEmoji;

    /**
     * Injected at RETURN so the replacer sees the box with the inserted text already applied.
     */
    @Inject(method = "insertText", at = @At("RETURN"))
    private void chatreworked$replaceEmojiShortcode(String insertedText, CallbackInfo ci) {
        final var config = ModConfigs.CLIENT.get();
        if (!config.emojis.enableEmojiShortcodeReplacement) {
            return;
        }

        if (this.chatreworked$replacingEmoji) {
            return;
        }

        final var editBox = (EditBox) (Object) this;

        // Set before calling the replacer so any nested insertText it causes returns early; the
        // finally block clears it even if the replacer throws.
        this.chatreworked$replacingEmoji = true;
        try {
            EmojiShortcodeReplacer.tryReplace(editBox);
        } finally {
            this.chatreworked$replacingEmoji = false;
        }
    }
}

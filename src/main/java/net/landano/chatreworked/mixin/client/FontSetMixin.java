/*
 * Reroutes glyph lookups for supported emoji code points to the chatreworked:emojis font set, so
 * those emojis render from that font whatever font the text uses. Both getGlyphInfo and getGlyph
 * are intercepted at their start; each asks chatreworked$getEmojiFont whether to redirect and, if
 * so, returns the emoji font's answer instead of running the original method. A thread-local flag
 * is held while delegating, so lookups made on the same thread during that call fall through to
 * normal handling.
 */
package net.landano.chatreworked.mixin.client;

import com.mojang.blaze3d.font.GlyphInfo;

import net.landano.chatreworked.client.chat.emoji.EmojiCatalog;
import net.landano.chatreworked.config.ClientConfig;
import net.landano.chatreworked.config.ModConfigs;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FontSet.class)
public abstract class FontSetMixin {
    @Unique
    private static final ResourceLocation chatreworked$emojiFont = ResourceLocation.fromNamespaceAndPath("chatreworked", "emojis");
    // Guards against re-entering the override while a lookup is being delegated to the emoji font.
    @Unique
    private static final ThreadLocal<Boolean> chatreworked$redirecting = ThreadLocal.withInitial(() -> false);

    @Inject(method = "getGlyphInfo", at = @At("HEAD"), cancellable = true)
    private void chatreworked$overrideGlyphInfo(int codePoint, boolean filterFishyGlyphs, CallbackInfoReturnable<GlyphInfo> cir) {
        if (chatreworked$redirecting.get()) {
            return;
        }

        final var emojiFont = chatreworked$getEmojiFont(codePoint);
        // No redirect when the override is off, the code point is unsupported, or this set is the
        // emoji font itself, which would otherwise hand the call back to itself.
        if (emojiFont == null || (Object) this == emojiFont) {
            return;
        }

        chatreworked$redirecting.set(true);
        try {
            // Setting the return value on this cancellable callback skips the original method
            // body.
            cir.setReturnValue(emojiFont.getGlyphInfo(codePoint, filterFishyGlyphs));
        } finally {
            chatreworked$redirecting.set(false);
        }
    }

    @Inject(method = "getGlyph", at = @At("HEAD"), cancellable = true)
    private void chatreworked$overrideGlyph(int codePoint, CallbackInfoReturnable<BakedGlyph> cir) {
        if (chatreworked$redirecting.get()) {
            return;
        }

        final var emojiFont = chatreworked$getEmojiFont(codePoint);
        if (emojiFont == null || (Object) this == emojiFont) {
            return;
        }

        chatreworked$redirecting.set(true);
        try {
            cir.setReturnValue(emojiFont.getGlyph(codePoint));
        } finally {
            chatreworked$redirecting.set(false);
        }
    }

    @Unique
    private FontSet chatreworked$getEmojiFont(int codePoint) {
        final ClientConfig config = ModConfigs.CLIENT.getIfLoaded();
        if (config == null || !config.emojis.overrideSupportedEmojiRenderFont) {
            return null;
        }

        if (!EmojiCatalog.isSupportedCodePoint(codePoint)) {
            return null;
        }

        final var mc = Minecraft.getInstance();
        return ((FontInvoker) mc.font).chatreworked$getFontSet(chatreworked$emojiFont);
    }
}

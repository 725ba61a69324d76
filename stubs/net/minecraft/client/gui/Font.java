// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.Font: measures and splits text through the glyph advances of
// its font sets (one FontSet per font id, made on first use; a style's font picks the set). Drawing is GuiGraphics's record.
package net.minecraft.client.gui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.font.FontSet;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

/**
 * Widths come from a StringSplitter fed by per-font FontSets. Any font id gets its own FontSet on
 * first use, where the game falls back to the missing-font set for an unloaded id.
 */
public class Font {
    public final int lineHeight = 9;
    private final Map<ResourceLocation, FontSet> fontSets = new HashMap<>();
    private final StringSplitter splitter = new StringSplitter(
            (codePoint, style) -> this.getFontSet(style.getFont()).getGlyphInfo(codePoint, false).getAdvance());

    FontSet getFontSet(ResourceLocation fontLocation) {
        return this.fontSets.computeIfAbsent(fontLocation, FontSet::new);
    }

    public int width(String text) {
        return text == null ? 0 : this.width((FormattedCharSequence) sink -> StringDecomposer.iterateFormatted(text, Style.EMPTY, sink));
    }

    public int width(FormattedText text) {
        return this.width(Language.getInstance().getVisualOrder(text));
    }

    public int width(FormattedCharSequence text) {
        return (int) Math.ceil(this.splitter.stringWidth(text));
    }

    public String plainSubstrByWidth(String text, int maxWidth, boolean tail) {
        return tail ? this.splitter.plainTailByWidth(text, maxWidth, Style.EMPTY) : this.splitter.plainHeadByWidth(text, maxWidth, Style.EMPTY);
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return this.plainSubstrByWidth(text, maxWidth, false);
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        return this.splitter.splitLines(text, maxWidth, Style.EMPTY).stream().map(Language.getInstance()::getVisualOrder).toList();
    }

    public StringSplitter getSplitter() {
        return this.splitter;
    }
}

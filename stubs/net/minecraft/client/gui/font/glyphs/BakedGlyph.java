// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.font.glyphs.BakedGlyph: a font set's glyph as it would be drawn
// (no texture quad is baked here; a glyph stands for itself, one per code point of its FontSet, and knows that font's id).
package net.minecraft.client.gui.font.glyphs;

import net.minecraft.resources.ResourceLocation;

public class BakedGlyph {
    public final ResourceLocation standInFont;

    public BakedGlyph(ResourceLocation standInFont) {
        this.standInFont = standInFont;
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.font.glyphs.BakedGlyph: a font set's glyph as it would be drawn
// (no texture quad is baked here; a glyph stands for itself, one per code point of its FontSet).
package net.minecraft.client.gui.font.glyphs;

public class BakedGlyph {
}

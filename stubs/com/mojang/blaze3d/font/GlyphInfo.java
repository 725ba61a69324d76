// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.font.GlyphInfo: a glyph's metrics (here only its advance).
package com.mojang.blaze3d.font;

public interface GlyphInfo {
    float getAdvance();
}

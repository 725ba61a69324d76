// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.StringSplitter: measures, cuts, hit-tests and word-wraps styled
// text by the widths its WidthProvider gives (the Font's glyph advances), as the game does.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.FormattedCharSink;
import net.minecraft.util.StringDecomposer;

import org.jetbrains.annotations.Nullable;

public class StringSplitter {
    private final WidthProvider widthProvider;

    public StringSplitter(WidthProvider widthProvider) {
        this.widthProvider = widthProvider;
    }

    public float stringWidth(FormattedCharSequence content) {
        float[] width = {0.0F};
        content.accept((position, style, codePoint) -> {
            width[0] += this.widthProvider.getWidth(codePoint, style);
            return true;
        });
        return width[0];
    }

    public String plainHeadByWidth(String content, int maxWidth, Style style) {
        WidthLimitedCharSink sink = new WidthLimitedCharSink(maxWidth);
        StringDecomposer.iterate(content, style, sink);
        return content.substring(0, sink.position);
    }

    public String plainTailByWidth(String content, int maxWidth, Style style) {
        float width = 0.0F;
        int start = content.length();
        while (start > 0) {
            int codePoint = content.codePointBefore(start);
            width += this.widthProvider.getWidth(codePoint, style);
            if (width > maxWidth) {
                break;
            }
            start -= Character.charCount(codePoint);
        }
        return content.substring(start);
    }

    @Nullable
    public Style componentStyleAtWidth(FormattedCharSequence content, int maxWidth) {
        WidthLimitedCharSink sink = new WidthLimitedCharSink(maxWidth);
        Style[] found = {null};
        content.accept((position, style, codePoint) -> {
            if (!sink.accept(position, style, codePoint)) {
                found[0] = style;
                return false;
            }
            return true;
        });
        return found[0];
    }

    // Word wrap as the game's LineBreakFinder does: break at a newline, or when the width is passed at the last space
    // (dropped) or else before the glyph that passes it; a text ending in a newline (or empty) ends with an empty line.
    public List<FormattedText> splitLines(FormattedText content, int maxWidth, Style style) {
        List<Integer> codePoints = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        content.visit((partStyle, text) -> {
            StringDecomposer.iterateFormatted(text, partStyle, (position, glyphStyle, codePoint) -> {
                codePoints.add(codePoint);
                styles.add(glyphStyle);
                return true;
            });
            return Optional.empty();
        }, style);

        List<FormattedText> lines = new ArrayList<>();
        boolean afterNewline = true;
        int start = 0;
        while (true) {
            int lineBreak = -1;
            int lastSpace = -1;
            float width = 0.0F;
            boolean hadNonZeroWidthChar = false;
            for (int i = start; i < codePoints.size(); i++) {
                int codePoint = codePoints.get(i);
                if (codePoint == '\n') {
                    lineBreak = i;
                    break;
                }
                if (codePoint == ' ') {
                    lastSpace = i;
                }
                float glyphWidth = this.widthProvider.getWidth(codePoint, styles.get(i));
                width += glyphWidth;
                if (hadNonZeroWidthChar && width > maxWidth) {
                    lineBreak = lastSpace != -1 ? lastSpace : i;
                    break;
                }
                hadNonZeroWidthChar |= glyphWidth != 0.0F;
            }
            if (lineBreak == -1) {
                if (start < codePoints.size()) {
                    lines.add(styledText(codePoints, styles, start, codePoints.size()));
                } else if (afterNewline) {
                    lines.add(FormattedText.EMPTY);
                }
                return lines;
            }
            lines.add(styledText(codePoints, styles, start, lineBreak));
            int breakChar = codePoints.get(lineBreak);
            afterNewline = breakChar == '\n';
            start = breakChar == '\n' || breakChar == ' ' ? lineBreak + 1 : lineBreak;
        }
    }

    private static FormattedText styledText(List<Integer> codePoints, List<Style> styles, int start, int end) {
        List<FormattedText> parts = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        for (int i = start; i < end; i++) {
            run.appendCodePoint(codePoints.get(i));
            if (i + 1 == end || !styles.get(i + 1).equals(styles.get(i))) {
                parts.add(FormattedText.of(run.toString(), styles.get(i)));
                run.setLength(0);
            }
        }
        return FormattedText.composite(parts);
    }

    private class WidthLimitedCharSink implements FormattedCharSink {
        private float maxWidth;
        private int position;

        WidthLimitedCharSink(float maxWidth) {
            this.maxWidth = maxWidth;
        }

        @Override
        public boolean accept(int position, Style style, int codePoint) {
            this.maxWidth -= StringSplitter.this.widthProvider.getWidth(codePoint, style);
            if (this.maxWidth >= 0.0F) {
                this.position = position + Character.charCount(codePoint);
                return true;
            }
            return false;
        }
    }

    @FunctionalInterface
    public interface WidthProvider {
        float getWidth(int codePoint, Style style);
    }
}

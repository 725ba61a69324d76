// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.GuiGraphics: nothing is rendered; what is drawn is recorded in
// standInDrawn (text as its plain string and styled, text/fills/blits at their position after the pose transform, scissors
// in GUI pixels), so a frame can be printed or read by tests.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Each drawing call appends a Text, Fill, Blit or Scissor record to standInDrawn in call order,
 * placed through the current pose. The game instead emits vertices into its buffers.
 */
public class GuiGraphics {
    public final List<Object> standInDrawn = new ArrayList<>();
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final Deque<Scissor> scissorStack = new ArrayDeque<>();

    /** Stand-in constructor: the game's also takes the buffer source it renders into. */
    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public int guiWidth() {
        return this.minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return this.minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return this.pose;
    }

    // Nothing is batched, so there is nothing to flush.
    public void flush() {
    }

    /**
     * The scissor is intersected with the enclosing one, or made empty when they don't overlap, as
     * in the game. Nothing is clipped, though: later records keep their full extent, so a reader
     * of standInDrawn must apply the Scissor itself.
     */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        Scissor scissor = new Scissor(minX, minY, maxX, maxY);
        Scissor outer = this.scissorStack.peekLast();
        if (outer != null) {
            int x1 = Math.max(outer.x1(), minX);
            int y1 = Math.max(outer.y1(), minY);
            int x2 = Math.min(outer.x2(), maxX);
            int y2 = Math.min(outer.y2(), maxY);
            scissor = x1 < x2 && y1 < y2 ? new Scissor(x1, y1, x2, y2) : new Scissor(0, 0, 0, 0);
        }
        this.scissorStack.addLast(scissor);
        this.standInDrawn.add(scissor);
    }

    /**
     * Nothing is recorded here, so standInDrawn shows where each scissor starts but not where it
     * ends. On pop, the game re-applies the enclosing rectangle or turns clipping off.
     */
    public void disableScissor() {
        if (this.scissorStack.pollLast() == null) {
            throw new IllegalStateException("Scissor stack underflow");
        }
    }

    public boolean containsPointInScissor(int x, int y) {
        Scissor scissor = this.scissorStack.peekLast();
        return scissor == null || x >= scissor.x1() && x < scissor.x2() && y >= scissor.y1() && y < scissor.y2();
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        Vector3f from = this.transform(minX, minY);
        Vector3f to = this.transform(maxX, maxY);
        int x1 = Math.round(Math.min(from.x, to.x));
        int y1 = Math.round(Math.min(from.y, to.y));
        int x2 = Math.round(Math.max(from.x, to.x));
        int y2 = Math.round(Math.max(from.y, to.y));
        if (x1 != x2 && y1 != y2) {
            this.standInDrawn.add(new Fill(x1, y1, x2, y2, color));
        }
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        this.fill(x, y, x + width, y + 1, color);
        this.fill(x, y + height - 1, x + width, y + height, color);
        this.fill(x, y + 1, x + 1, y + height - 1, color);
        this.fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        FormattedCharSequence sequence = text.getVisualOrderText();
        this.drawString(font, sequence, x - font.width(sequence) / 2, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        this.drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color) {
        return this.drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        return this.drawText(font, sink -> StringDecomposer.iterateFormatted(text, Style.EMPTY, sink), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return this.drawText(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return this.drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return this.drawText(font, text.getVisualOrderText(), x, y, color, dropShadow);
    }

    // Returns where the text ends, as Font.drawInBatch does; each glyph is looked up as Font draws it.
    private int drawText(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        StringBuilder plain = new StringBuilder();
        StringBuilder styled = new StringBuilder();
        StringBuilder fonts = new StringBuilder();
        String[] runCodes = {""};
        text.accept((position, style, codePoint) -> {
            String codes = formatCodes(style, color);
            if (!codes.equals(runCodes[0])) {
                styled.append(runCodes[0].isEmpty() ? "" : "§r").append(codes);
                runCodes[0] = codes;
            }
            plain.appendCodePoint(codePoint);
            styled.appendCodePoint(codePoint);
            ResourceLocation glyphFont = font.getFontSet(style.getFont()).getGlyph(codePoint).standInFont;
            if (!glyphFont.equals(Style.DEFAULT_FONT)) {
                fonts.append(" [").appendCodePoint(codePoint).append(' ').append(glyphFont).append(']');
            }
            return true;
        });
        if (!plain.isEmpty()) {
            Vector3f at = this.transform(x, y);
            this.standInDrawn.add(new Text(plain.toString(), Math.round(at.x), Math.round(at.y), color, styled.append(fonts).toString()));
        }
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    // As § codes; #RRGGBB where no code fits.
    private static String formatCodes(Style style, int color) {
        int rgb = style.getColor() != null ? style.getColor().getValue() : color & 0xFFFFFF;
        String colorCode = rgb == 0xFFFFFF ? "" : Arrays.stream(ChatFormatting.values())
                .filter(formatting -> formatting.isColor() && formatting.getColor() == rgb)
                .map(formatting -> "§" + formatting.getChar()).findFirst().orElse(String.format("#%06X", rgb));
        return colorCode + (style.isBold() ? "§l" : "") + (style.isItalic() ? "§o" : "")
                + (style.isStrikethrough() ? "§m" : "") + (style.isUnderlined() ? "§n" : "");
    }

    /**
     * The UV offsets and texture size are ignored, here and in the overload below. Only the
     * texture and the placed rectangle are recorded, so no part of the texture is selected.
     */
    public void blit(ResourceLocation atlasLocation, int x, int y, float uOffset, float vOffset, int width, int height, int textureWidth, int textureHeight) {
        this.blit(atlasLocation, x, y, width, height, uOffset, vOffset, width, height, textureWidth, textureHeight);
    }

    public void blit(ResourceLocation atlasLocation, int x, int y, int width, int height, float uOffset, float vOffset, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        this.recordBlit(atlasLocation, x, y, width, height);
    }

    /**
     * Only the sprite id and rectangle are recorded. The game looks the sprite up in its GUI atlas
     * and stretches, tiles or nine-slices it by the sprite's scaling setting.
     */
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        this.recordBlit(sprite, x, y, width, height);
    }

    private void recordBlit(ResourceLocation texture, int x, int y, int width, int height) {
        Vector3f from = this.transform(x, y);
        Vector3f to = this.transform(x + width, y + height);
        int x1 = Math.round(from.x);
        int y1 = Math.round(from.y);
        this.standInDrawn.add(new Blit(texture, x1, y1, Math.round(to.x) - x1, Math.round(to.y) - y1));
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        this.renderTooltip(font, List.of(text.getVisualOrderText()), mouseX, mouseY);
    }

    // Placed as DefaultTooltipPositioner places it; its background frame is not recorded.
    public void renderTooltip(Font font, List<? extends FormattedCharSequence> tooltipLines, int mouseX, int mouseY) {
        if (tooltipLines.isEmpty()) {
            return;
        }
        int width = 0;
        int height = tooltipLines.size() == 1 ? -2 : 0;
        for (FormattedCharSequence line : tooltipLines) {
            width = Math.max(width, font.width(line));
            height += 10;
        }
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + width > this.guiWidth()) {
            x = Math.max(x - 24 - width, 4);
        }
        if (y + height + 3 > this.guiHeight()) {
            y = this.guiHeight() - height - 3;
        }
        this.pose.pushPose();
        this.pose.translate(0.0F, 0.0F, 400.0F);
        for (int i = 0; i < tooltipLines.size(); i++) {
            this.drawString(font, tooltipLines.get(i), x, y, -1);
            y += 10 + (i == 0 ? 2 : 0);
        }
        this.pose.popPose();
    }

    // Only text hovers are shown: the stand-in has no items or entities to show.
    public void renderComponentHoverEffect(Font font, @Nullable Style style, int mouseX, int mouseY) {
        if (style != null && style.getHoverEvent() != null) {
            Component text = style.getHoverEvent().getValue(HoverEvent.Action.SHOW_TEXT);
            if (text != null) {
                this.renderTooltip(font, font.split(text, Math.max(this.guiWidth() / 2, 200)), mouseX, mouseY);
            }
        }
    }

    private Vector3f transform(int x, int y) {
        return this.pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
    }

    public record Text(String text, int x, int y, int color, String styled) {
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    public record Blit(ResourceLocation texture, int x, int y, int w, int h) {
    }

    public record Scissor(int x1, int y1, int x2, int y2) {
    }
}

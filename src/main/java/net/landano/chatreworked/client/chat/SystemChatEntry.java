/*
 * Wraps a system Component and an optional GuiMessageTag as a chat entry, wrapping the text into
 * font lines that are cached per width. measure, render and styleAt each call updateCache first,
 * so they all work on the same wrapped line list for a given width. Rendering draws, for each
 * line, a background, an optional tag indicator bar and the text, and on the first line hands the
 * tag to the voice-message compat hook. Clicks produce no composer target; interaction goes only
 * through the text Style found by styleAt.
 */
package net.landano.chatreworked.client.chat;

import java.util.List;

import net.landano.chatreworked.client.compat.chatanimation.ChatAnimationCompat;
import net.landano.chatreworked.client.compat.voicemessages.VoiceMessagesCompat;
import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Server/system chat entry rendered like vanilla chat lines, with tag indicators and clickable
 * text styles.
 */
public final class SystemChatEntry implements ChatEntry {

    private final int tick;
    private final long animationAddedAt;

    private final Component component;
    @Nullable
    private final GuiMessageTag tag;

    /**
     * A width of -1 marks an empty cache, so the first call with a real width splits the
     * component.
     */
    private int cachedWidth = -1;
    private List<FormattedCharSequence> cachedLines = List.of();

    public SystemChatEntry(
            int tick,
            Component component,
            @Nullable GuiMessageTag tag
    ) {
        this.tick = tick;
        // Taken at construction so animations count from when the entry was created.
        this.animationAddedAt = System.currentTimeMillis();

        this.component = component;
        this.tag = tag;
    }

    @Override
    public long animationAddedAt() {
        return animationAddedAt;
    }

    @Override
    public int tick() {
        return tick;
    }

    @Nullable
    public GuiMessageTag tag() {
        return tag;
    }

    @Override
    public int measure(
            Font font,
            int width
    ) {
        updateCache(font, width);

        // measure gets no render context, so it builds fresh metrics from the running client; with
        // a line height of 9, three wrapped lines give 27 pixels.
        Minecraft minecraft = Minecraft.getInstance();
        VanillaChatMetrics metrics =
                new VanillaChatMetrics(minecraft);

        return cachedLines.size() * metrics.lineHeight;
    }

    public Component component() {
        return component;
    }

    public String copyText() {
        return component.getString();
    }

    @Override
    public void render(
            ChatRenderContext context,
            GuiGraphics graphics,
            int x,
            int y,
            int width,
            int alpha,
            @Nullable ChatEntryHover hover,
            float highlightStrength
    ) {
        updateCache(context.font(), width);
        VanillaChatMetrics metrics = context.metrics();

        boolean hovered = hover != null;
        // Puts alpha into the top byte over white: alpha 128 gives 0x80FFFFFF.
        int textColor = 0xFF_FF_FF | (alpha << 24);
        double backgroundOpacityScale =
                context.minecraft().options.textBackgroundOpacity().get();
        // Scales entry alpha by the player's text background opacity, for example alpha 200 at
        // opacity 0.5 gives 100, and hovering adds 60 to give 160, capped at 255.
        int backgroundAlpha =
                (int) (alpha * backgroundOpacityScale);
        if (hovered) {
            backgroundAlpha = Math.min(255, backgroundAlpha + 60);
        }
        // Only the alpha byte is set, so the background is black at that opacity.
        int backgroundColor =
                backgroundAlpha << 24;

        for (int index = 0; index < cachedLines.size(); index++) {
            int lineTop = y + index * metrics.lineHeight;

            int lineBottom = lineTop + metrics.lineHeight;

            // Text is placed relative to the line's bottom edge, shifted by the metrics' offset.
            int textY = lineBottom + metrics.textYOffset;

            // The background reaches past the text area on both sides by the metric offsets, so
            // adjacent lines form one continuous block.
            graphics.fill(
                    x + metrics.backgroundLeft,
                    lineTop,
                    x + width + metrics.backgroundRightExtra,
                    lineBottom,
                    backgroundColor
            );

            // A two-pixel bar drawn just left of the text, skipped when there is no tag or the
            // Chat Animation compat asks to hide indicators.
            if (tag != null && !ChatAnimationCompat.removeMessageIndicator()) {
                int indicatorColor =
                        tag.indicatorColor() | (alpha << 24);

                graphics.fill(
                        x - 4,
                        lineTop,
                        x - 2,
                        lineBottom,
                        indicatorColor
                );
            }

            graphics.drawString(
                    context.font(),
                    cachedLines.get(index),
                    x,
                    textY,
                    textColor
            );

            // The voice-message hook gets only the first wrapped line, together with that line's
            // top and the full width.
            if (index == 0 && tag != null) {
                VoiceMessagesCompat.render(
                        context,
                        graphics,
                        tag,
                        cachedLines.get(index),
                        x,
                        lineTop,
                        width,
                        alpha
                );
            }
        }
    }

    @Override
    @Nullable
    public Style styleAt(
            ChatRenderContext context,
            double localX,
            double localY,
            int width
    ) {
        updateCache(context.font(), width);

        int line =
                Mth.floor(localY / context.metrics().lineHeight);

        if (line < 0 || line >= cachedLines.size()) {
            return null;
        }

        // Finds the style of the character under localX on that one wrapped line.
        return context.font()
                .getSplitter()
                .componentStyleAtWidth(
                        cachedLines.get(line),
                        Mth.floor(localX)
                );
    }

    @Override
    @Nullable
    public ChatClickTarget clickTargetAt(
            ChatRenderContext context,
            double localX,
            double localY,
            int width
    ) {
        // System entries never offer a composer click target.
        return null;
    }

    private void updateCache(
            Font font,
            int width
    ) {
        // The cache is keyed only on width; the component is final, so only a width change can
        // alter the wrapping, but a different font at the same width reuses old lines.
        if (cachedWidth == width) {
            return;
        }

        cachedWidth = width;
        cachedLines = font.split(component, width);
    }
}

package net.landano.chatreworked.client.chat;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;

/**
 * One entry in ChatReworked's unified display history.
 *
 * <p>An entry owns its displayed data and the rendering/hit-testing logic needed to display
 * that data.</p>
 */
public interface ChatEntry {

    int tick();

    /**
     * Wall-clock time in milliseconds at which the entry was added, used for animations.
     */
    long animationAddedAt();

    /**
     * Measures the entry with the supplied text width and returns its height in pixels.
     */
    int measure(Font font, int width);

    /**
     * Renders the entry at {@code x}, {@code y} inside the current vanilla chat transform.
     */
    void render(ChatRenderContext context, GuiGraphics graphics, int x, int y, int width, int alpha,
            @Nullable ChatEntryHover hover, float highlightStrength);

    /**
     * Resolves text style information at the supplied local coordinates.
     */
    @Nullable
    Style styleAt(ChatRenderContext context, double localX, double localY, int width);

    /**
     * Returns an unbound composer-local interaction for the supplied local coordinates.
     */
    @Nullable
    ChatClickTarget clickTargetAt(ChatRenderContext context, double localX, double localY, int width);
}

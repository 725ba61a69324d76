/*
 * Derives chat line layout from the line spacing option once per instance. The values are fixed at
 * construction, so a later change to the option needs a new instance.
 */
package net.landano.chatreworked.client.chat;

import net.minecraft.client.Minecraft;

/**
 * The small set of {@link net.minecraft.client.gui.components.ChatComponent} metrics shared by
 * rendering, scrolling and hit-testing of chat entries.
 */
public final class VanillaChatMetrics {

    public final int lineHeight;
    public final int textYOffset;
    public final int backgroundLeft;
    public final int backgroundRightExtra;
    public final int chatTranslateX;

    public VanillaChatMetrics(Minecraft minecraft) {
        double lineSpacing = minecraft.options.chatLineSpacing().get();

        // Spacing 0 gives 9. Spacing 0.5 gives (int)13.5 = 13.
        lineHeight =
                (int) (9.0 * (lineSpacing + 1.0));

        // Spacing 0 gives -8. Spacing 0.5 gives round(-12 + 2) = -10.
        textYOffset =
                (int) Math.round((-8.0) * (lineSpacing + 1.0) + 4.0 * lineSpacing);

        backgroundLeft = -4;
        backgroundRightExtra = 8;
        chatTranslateX = 4;
    }

    public int visualLeft() {
        return backgroundLeft;
    }

    public int visualRight(int chatWidth) {
        return chatWidth + backgroundRightExtra;
    }

    /**
     * Adds the horizontal translate to `visualRight`, so width 320 gives 4 + 328 = 332.
     */
    public int screenVisualRight(int chatWidth) {
        return chatTranslateX + visualRight(chatWidth);
    }
}

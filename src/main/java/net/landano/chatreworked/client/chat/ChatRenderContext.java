package net.landano.chatreworked.client.chat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;

/**
 * Immutable values shared by every entry while the chat panel currently renders.
 */
public record ChatRenderContext(
        Minecraft minecraft,
        Font font,
        int currentTick,
        boolean chatFocused,
        VanillaChatMetrics metrics
) {
}

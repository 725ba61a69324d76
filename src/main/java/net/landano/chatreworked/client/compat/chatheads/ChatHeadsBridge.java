/*
 * Defines the calls made to draw a player's head beside a chat line, so head support can be
 * swapped in at runtime.
 */
package net.landano.chatreworked.client.compat.chatheads;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;

public interface ChatHeadsBridge {
    /**
     * NONE says no head can be drawn, gives width 0 and draws nothing, so callers reserve no space
     * for a head.
     */
    ChatHeadsBridge NONE = new ChatHeadsBridge() {
        @Override
        public boolean canRender(UUID playerId) {
            return false;
        }

        @Override
        public int headWidth(UUID playerId) {
            return 0;
        }

        @Override
        public void renderHead(GuiGraphics graphics, UUID playerId, int x, int y, float opacity) {
        }
    };

    boolean canRender(UUID playerId);

    int headWidth(UUID playerId);

    void renderHead(GuiGraphics graphics, UUID playerId, int x, int y, float opacity);
}

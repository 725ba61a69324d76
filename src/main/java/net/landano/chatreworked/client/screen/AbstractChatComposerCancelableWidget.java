/*
 * Provides a base widget for chat-composer attachments that draws a small square cancel button at
 * its right edge and sends clicks inside it to the overridable onCancel hook. The same
 * getCancelButtonBounds result drives both drawing and hit testing, so the visible button and the
 * clickable area match. Key presses are never consumed; they move focus back to the chat input
 * when the current screen supports that.
 */
package net.landano.chatreworked.client.screen;

import java.awt.Rectangle;

import net.landano.chatreworked.client.access.ChatScreenFocusingAccess;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class AbstractChatComposerCancelableWidget extends AbstractWidget {
    public AbstractChatComposerCancelableWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /**
     * The button is a square one pixel shorter than the widget on top and bottom, set one pixel in
     * from the right edge; for x=10, width=100, height=12 it gives size 10 at x=99, y+1.
     */
    protected Rectangle getCancelButtonBounds() {
        int size = this.getHeight() - 2;
        int x = this.getX() + this.getWidth() - size - 1;
        int y = this.getY() + 1;
        return new Rectangle(x, y, size, size);
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderCancelButton(guiGraphics, mouseX, mouseY);
    }

    /**
     * Does nothing by default, so a click on the button is still consumed even if a subclass does
     * not override this.
     */
    public void onCancel() {
    }

    private void renderCancelButton(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        Rectangle bounds = this.getCancelButtonBounds();
        boolean hovered = bounds.contains(mouseX, mouseY);
        int bgColor = hovered ? 0xFF555555 : 0xFF000000;
        // Three fills form a square with its corner pixels cut off: the top and bottom rows are
        // one pixel narrower on each side than the full-width middle band.
        guiGraphics.fill(bounds.x + 1, bounds.y,
                bounds.x + bounds.width - 1, bounds.y + 1,
                bgColor);
        guiGraphics.fill(bounds.x, bounds.y + 1,
                bounds.x + bounds.width, bounds.y + bounds.height - 1,
                bgColor);
        guiGraphics.fill(bounds.x + 1, bounds.y + bounds.height - 1,
                bounds.x + bounds.width - 1, bounds.y + bounds.height,
                bgColor);
        // The glyph is nudged one pixel right of the true centre.
        guiGraphics.drawCenteredString(Minecraft.getInstance().font,
                Component.literal("\u00D7"),
                bounds.x + (bounds.width / 2) + 1, bounds.y + 1,
                0xFFFF5555);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (Minecraft.getInstance().screen instanceof ChatScreenFocusingAccess focusingAccess) {
            focusingAccess.chatreworked$focusChatInput();
        }

        // Returning false leaves the key unhandled, so the focused chat input can act on it.
        return false;
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        Rectangle cancelButtonBounds = this.getCancelButtonBounds();
        if (cancelButtonBounds.contains(x, y)) {
            this.onCancel();
            return true;
        } else {
            return false;
        }
    }

}

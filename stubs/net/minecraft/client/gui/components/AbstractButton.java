// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.AbstractButton: a widget pressed by a click or by
// Enter/Space while focused, drawn as the button sprite with its centred message.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Pressed by a left click, or by Enter, Space or keypad Enter while active and visible.
 */
public abstract class AbstractButton extends AbstractWidget {
    private static final ResourceLocation BUTTON = ResourceLocation.withDefaultNamespace("widget/button");
    private static final ResourceLocation BUTTON_DISABLED = ResourceLocation.withDefaultNamespace("widget/button_disabled");
    private static final ResourceLocation BUTTON_HIGHLIGHTED = ResourceLocation.withDefaultNamespace("widget/button_highlighted");

    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        ResourceLocation sprite = !this.active ? BUTTON_DISABLED : this.isHoveredOrFocused() ? BUTTON_HIGHLIGHTED : BUTTON;
        guiGraphics.blitSprite(sprite, this.getX(), this.getY(), this.getWidth(), this.getHeight());
        this.renderString(guiGraphics, Minecraft.getInstance().font, (this.active ? 0xFFFFFF : 0xA0A0A0) | 0xFF000000);
    }

    // The game scrolls a message wider than the button back and forth; here it stays at its start, clipped.
    public void renderString(GuiGraphics guiGraphics, Font font, int color) {
        int minX = this.getX() + 2;
        int maxX = this.getX() + this.getWidth() - 2;
        int textWidth = font.width(this.getMessage());
        int textY = (this.getY() + this.getY() + this.getHeight() - 9) / 2 + 1;
        if (textWidth > maxX - minX) {
            guiGraphics.enableScissor(minX, this.getY(), maxX, this.getY() + this.getHeight());
            guiGraphics.drawString(font, this.getMessage(), minX, textY, color);
            guiGraphics.disableScissor();
        } else {
            guiGraphics.drawCenteredString(font, this.getMessage(), (minX + maxX) / 2, textY, color);
        }
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        this.onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (this.isActive() && (keyCode == 257 || keyCode == 32 || keyCode == 335)) {
            this.playDownSound(Minecraft.getInstance().getSoundManager());
            this.onPress();
            return true;
        }
        return false;
    }
}

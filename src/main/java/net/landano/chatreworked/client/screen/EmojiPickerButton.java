/*
 * Draws a 10x10 icon button and runs the supplied callback when it is clicked. It switches to the
 * hovered icon while the mouse is over it or while the linked picker reports itself open, but it
 * adds the grey background only on real hover. It reads narration as a normal button.
 */
package net.landano.chatreworked.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class EmojiPickerButton extends AbstractWidget {
    private static final int HOVERED_BACKGROUND = 0xD0606060;

    private final ResourceLocation iconTexture;
    private final ResourceLocation hoveredIconTexture;
    private final Runnable onPress;
    private final EmojiPickerWidget picker;

    public EmojiPickerButton(int x, int y, ResourceLocation iconTexture, ResourceLocation hoveredIconTexture, Runnable onPress, EmojiPickerWidget picker) {
        super(x, y, 10, 10, Component.translatable("gui.chatreworked.open_emoji_picker"));
        this.iconTexture = iconTexture;
        this.hoveredIconTexture = hoveredIconTexture;
        this.onPress = onPress;
        this.picker = picker;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A null picker counts as closed.
        boolean pickerOpen = this.picker != null && this.picker.isOpen();
        boolean hovered = this.isHovered();

        // The hovered icon is also shown while the picker is open.
        if (hovered) {
            graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, HOVERED_BACKGROUND);
        }

        ResourceLocation texture = (hovered || pickerOpen) ? this.hoveredIconTexture : this.iconTexture;
        // The whole 8x8 texture is drawn one pixel in from each edge, centring it in the 10x10
        // widget.
        graphics.blit(texture, this.getX() + 1, this.getY() + 1, 0.0F, 0.0F, 8, 8, 8, 8);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        this.onPress.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationOutput) {
        this.defaultButtonNarrationText(narrationOutput);
    }
}

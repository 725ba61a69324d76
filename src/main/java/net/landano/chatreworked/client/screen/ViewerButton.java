/*
 * A chat-screen button with its own flat look: a translucent dark fill, a thin white outline and
 * centered text. Hover and focus states brighten the fill and the outline. Pressing it runs the
 * supplied callback and plays the optional UI sound, or stays silent when that sound is null.
 */
package net.landano.chatreworked.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

import org.jetbrains.annotations.Nullable;

final class ViewerButton extends AbstractButton {
    private final Runnable onPress;
    @Nullable
    private final SoundEvent sound;

    public ViewerButton(int x, int y, int width, int height, Component message, @Nullable SoundEvent sound, Runnable onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.sound = sound;
    }

    @Override
    public void onPress() {
        this.onPress.run();
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // An inactive button never shows hover or focus highlights and draws its text in gray.
        boolean hovered = this.active && this.isHovered();
        boolean hoveredOrFocused = this.active && this.isHoveredOrFocused();
        // Colors are ARGB. The lighter background needs real mouse hover, while the stronger
        // outline also appears with keyboard focus.
        int background = hovered ? 0xD0404040 : 0xC0000000;
        int outline = hoveredOrFocused ? 0x80FFFFFF : 0x40FFFFFF;
        int textColor = this.active ? 0xFFFFFFFF : 0xFF777777;

        guiGraphics.fill(this.getX(), this.getY(), this.getX() + this.getWidth(), this.getY() + this.getHeight(), background);
        guiGraphics.renderOutline(this.getX(), this.getY(), this.getWidth(), this.getHeight(), outline);
        Font font = Minecraft.getInstance().font;
        // Centers the text vertically with a one-pixel downward nudge. With height 20 and
        // lineHeight 9, the text sits at getY() + 1 + 11/2 = getY() + 6.
        guiGraphics.drawCenteredString(font, this.getMessage(), this.getX() + this.getWidth() / 2, this.getY() + 1 + (this.getHeight() - font.lineHeight) / 2, textColor);
    }

    @Override
    public void playDownSound(SoundManager soundManager) {
        if (this.sound != null) {
            soundManager.play(SimpleSoundInstance.forUI(this.sound, 1.0F));
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }
}

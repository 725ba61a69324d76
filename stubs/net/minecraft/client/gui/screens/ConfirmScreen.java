// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.screens.ConfirmScreen: a title, a wrapped message and Yes/No
// buttons that answer the callback (Escape answers no).
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public class ConfirmScreen extends Screen {
    private final Component message;
    private List<FormattedCharSequence> messageLines;
    protected final BooleanConsumer callback;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void init() {
        this.messageLines = this.font.split(this.message, this.width - 50);
        int buttonsY = Mth.clamp(this.messageTop() + this.messageHeight() + 20, this.height / 6 + 96, this.height - 24);
        // Both buttons are active as soon as the screen opens, whereas the game's ConfirmScreen
        // can keep them inactive for a set number of ticks after opening; this stub has no such
        // delay.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.yes"), button -> this.callback.accept(true)).bounds(this.width / 2 - 155, buttonsY, 150, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.no"), button -> this.callback.accept(false)).bounds(this.width / 2 - 155 + 160, buttonsY, 150, 20).build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, this.titleTop(), 0xFFFFFF);
        int y = this.messageTop();
        for (FormattedCharSequence line : this.messageLines) {
            guiGraphics.drawCenteredString(this.font, line, this.width / 2, y, 0xFFFFFF);
            y += this.font.lineHeight;
        }
    }

    private int titleTop() {
        return Mth.clamp((this.height - this.messageHeight()) / 2 - 20 - 9, 10, 80);
    }

    private int messageTop() {
        return this.titleTop() + 20;
    }

    private int messageHeight() {
        return this.messageLines.size() * 9;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            this.callback.accept(false);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}

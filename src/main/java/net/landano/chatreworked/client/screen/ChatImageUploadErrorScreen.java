/*
 * Shows a translated image-upload error in red under a fixed title, with a Back button that
 * returns to the screen it was opened from. The message is built once in the constructor, and
 * render rewraps it every frame to the current width.
 */
package net.landano.chatreworked.client.screen;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

public final class ChatImageUploadErrorScreen extends Screen implements ChatFocusedScreen {
    @Nullable
    private final Screen parent;
    private final Component errorMessage;

    public ChatImageUploadErrorScreen(@Nullable Screen parent, String translationKey, List<String> arguments) {
        super(Component.translatable("gui.chatreworked.image_upload_failed"));
        this.parent = parent;
        // The string arguments fill the translation's placeholders in order.
        this.errorMessage = Component.translatable(translationKey, arguments.toArray()).withStyle(ChatFormatting.RED);
    }

    @Override
    protected void init() {
        this.addRenderableWidget(
                Button.builder(Component.translatable("gui.back"), button -> this.onClose())
                        .bounds((this.width / 2) - 50, this.height - 32, 100, 20)
                        .build()
        );
    }

    @Override
    public void onClose() {
        // A null parent is passed to setScreen as is.
        this.minecraft.setScreen(this.parent);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 24, 0xFFFFFFFF);

        // Lines wrap at 360 pixels, or the screen width less a 20-pixel margin per side if that is
        // narrower.
        int textWidth = Math.min(360, this.width - 40);
        List<FormattedCharSequence> lines = this.font.split(this.errorMessage, textWidth);
        int textHeight = lines.size() * 12;
        // Each line takes 12 pixels, and the block is centred and raised 8 pixels but never starts
        // above y=52, below the title at 24; for height 240 with 3 lines, 120-18-8 gives 94.
        int y = Math.max(52, (this.height / 2) - (textHeight / 2) - 8);

        for (FormattedCharSequence line : lines) {
            graphics.drawCenteredString(this.font, line, this.width / 2, y, 0xFFFF7777);
            y += 12;
        }
    }
}

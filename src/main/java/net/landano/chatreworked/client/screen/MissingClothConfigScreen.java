/*
 * A screen with a title, a wrapped message naming the two config files, and a Back button that
 * returns to the screen that opened it.
 */
package net.landano.chatreworked.client.screen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

/**
 * Shown instead of the config screen when Cloth Config is not installed: names the config files to edit.
 */
public final class MissingClothConfigScreen extends Screen {
    @Nullable
    private final Screen parent;
    private final Component message;

    public MissingClothConfigScreen(@Nullable Screen parent) {
        super(Component.translatable("gui.chatreworked.missing_cloth_config.title"));
        this.parent = parent;
        this.message = Component.translatable("gui.chatreworked.missing_cloth_config.message",
                "chatreworked-client.json5", "chatreworked-common.json5");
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
        // With a null parent, setScreen(null) closes the menu to the game, or to the title screen
        // when no world is loaded.
        this.minecraft.setScreen(this.parent);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 24, 0xFFFFFFFF);

        // Wraps at 360 pixels, or less on windows narrower than 400, so that 20 pixels stay free
        // on each side.
        int textWidth = Math.min(360, this.width - 40);
        List<FormattedCharSequence> lines = this.font.split(this.message, textWidth);
        int textHeight = lines.size() * 12;
        // Centres the 12-pixel lines and lifts them 8 pixels, but never above y = 52, which is
        // below the title at 24; e.g. height 240 with 3 lines gives 120 - 18 - 8 = 94.
        int y = Math.max(52, (this.height / 2) - (textHeight / 2) - 8);

        for (FormattedCharSequence line : lines) {
            graphics.drawCenteredString(this.font, line, this.width / 2, y, 0xFFFFFFFF);
            y += 12;
        }
    }
}

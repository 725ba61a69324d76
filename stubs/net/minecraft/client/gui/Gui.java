// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.Gui: the in-game HUD, here only its tick counter and the chat layer.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.util.Mth;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat;
    private int tickCount;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
    }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        if (!this.minecraft.options.hideGui) {
            this.renderChat(guiGraphics, deltaTracker);
        }
    }

    private void renderChat(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Window window = this.minecraft.getWindow();
        int mouseX = Mth.floor(this.minecraft.mouseHandler.xpos() * window.getGuiScaledWidth() / window.getScreenWidth());
        int mouseY = Mth.floor(this.minecraft.mouseHandler.ypos() * window.getGuiScaledHeight() / window.getScreenHeight());
        // as in the game: unfocused here; ChatScreen.render draws the chat focused itself
        this.chat.render(guiGraphics, this.tickCount, mouseX, mouseY, false);
    }

    /**
     * Here pausing only stops the tick counter, whereas the game's tick also advances titles,
     * overlay messages and other HUD state that this stub does not hold.
     */
    public void tick(boolean pause) {
        if (!pause) {
            this.tickCount++;
        }
    }

    public ChatComponent getChat() {
        return this.chat;
    }

    public int getGuiTicks() {
        return this.tickCount;
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.client.MouseHandler: the cursor position in window
// pixels and the button, move, scroll and drop callbacks that the host calls, given in GUI pixels.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return this.xpos;
    }

    public double ypos() {
        return this.ypos;
    }

    /** What GLFW's cursor callback does: moves the cursor, given here in GUI pixels. */
    public void standInMoveTo(double guiX, double guiY) {
        this.xpos = guiX * this.minecraft.getWindow().getGuiScale();
        this.ypos = guiY * this.minecraft.getWindow().getGuiScale();
    }

    private double guiX() {
        return this.xpos / this.minecraft.getWindow().getGuiScale();
    }

    private double guiY() {
        return this.ypos / this.minecraft.getWindow().getGuiScale();
    }

    public void onPress(long window, int button, int action, int modifiers) {
        Screen.standInModifiers = modifiers;
        Screen screen = this.minecraft.screen;
        if (action == GLFW.GLFW_PRESS) {
            this.activeButton = button;
            if (screen != null) {
                screen.mouseClicked(guiX(), guiY(), button);
            }
        } else {
            this.activeButton = -1;
            if (screen != null) {
                screen.mouseReleased(guiX(), guiY(), button);
            }
        }
    }

    /** Cursor callback with a button held: the screen gets the drag, as the game's onMove does. */
    public void onMove(long window, double guiX, double guiY) {
        double dragX = guiX - guiX();
        double dragY = guiY - guiY();
        standInMoveTo(guiX, guiY);
        if (this.activeButton != -1 && this.minecraft.screen != null) {
            this.minecraft.screen.mouseDragged(guiX, guiY, this.activeButton, dragX, dragY);
        }
    }

    public void onScroll(long window, double xOffset, double yOffset) {
        if (this.minecraft.screen != null) {
            this.minecraft.screen.mouseScrolled(guiX(), guiY(), xOffset, yOffset);
        }
    }

    public void onDrop(long window, List<Path> paths) {
        if (this.minecraft.screen != null) {
            this.minecraft.screen.onFilesDrop(paths);
        }
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.client.KeyboardHandler: the clipboard, kept in memory
// instead of GLFW's, and the key and character callbacks that the host calls for the player's input.
package net.minecraft.client;

import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public String getClipboard() {
        return this.clipboard;
    }

    public void setClipboard(String string) {
        this.clipboard = string;
    }

    /** GLFW's key callback: the screen gets the key; in game, T and / open the chat as the key bindings do. */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        if (action != GLFW.GLFW_PRESS) {
            return;
        }
        Screen.standInModifiers = modifiers;
        Screen screen = this.minecraft.screen;
        if (screen != null) {
            screen.keyPressed(key, scanCode, modifiers);
        } else if (key == GLFW.GLFW_KEY_T || key == GLFW.GLFW_KEY_SLASH) {
            this.minecraft.setScreen(new ChatScreen(key == GLFW.GLFW_KEY_SLASH ? "/" : ""));
        }
    }

    /** GLFW's char callback: the typed character goes to the screen. */
    public void charTyped(long window, int codePoint, int modifiers) {
        Screen screen = this.minecraft.screen;
        if (screen != null) {
            for (char c : Character.toChars(codePoint)) {
                screen.charTyped(c, modifiers);
            }
        }
    }
}

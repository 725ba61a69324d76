// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.Window: the window's size and GUI scale (no GLFW window is opened).
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width;
    private final int height;
    private double guiScale;
    private int guiScaledWidth;
    private int guiScaledHeight;

    /** Stand-in constructor: a window of the given size in screen pixels, GUI scale 1 until setGuiScale. */
    public Window(int width, int height) {
        this.width = width;
        this.height = height;
        this.setGuiScale(1.0);
    }

    public void setGuiScale(double scaleFactor) {
        this.guiScale = scaleFactor;
        int scaledWidth = (int) (this.width / scaleFactor);
        this.guiScaledWidth = this.width / scaleFactor > scaledWidth ? scaledWidth + 1 : scaledWidth;
        int scaledHeight = (int) (this.height / scaleFactor);
        this.guiScaledHeight = this.height / scaleFactor > scaledHeight ? scaledHeight + 1 : scaledHeight;
    }

    public double getGuiScale() {
        return this.guiScale;
    }

    public int getGuiScaledWidth() {
        return this.guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return this.guiScaledHeight;
    }

    public int getScreenWidth() {
        return this.width;
    }

    public int getScreenHeight() {
        return this.height;
    }
}

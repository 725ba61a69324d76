// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.Window: the window's size and GUI scale (no GLFW window is opened).
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width;
    private final int height;
    private double guiScale;

    /** Stand-in constructor: a window of the given size in screen pixels; setGuiScale follows. */
    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setGuiScale(double scaleFactor) {
        this.guiScale = scaleFactor;
    }

    public double getGuiScale() {
        return this.guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(this.width / this.guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(this.height / this.guiScale);
    }

    public int getScreenWidth() {
        return this.width;
    }

    public int getScreenHeight() {
        return this.height;
    }
}

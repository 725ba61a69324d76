// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.systems.RenderSystem: GL state calls; nothing is rendered here, so they do nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    /**
     * This stub ignores all four values, whereas in Minecraft this call sets the color that later
     * draws are multiplied by until it is set again.
     */
    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }
}

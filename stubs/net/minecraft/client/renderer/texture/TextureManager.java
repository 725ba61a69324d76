// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.TextureManager: the textures registered by location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public void register(ResourceLocation path, AbstractTexture texture) {
        AbstractTexture previous = this.byPath.put(path, texture);
        if (previous != null && previous != texture) {
            previous.close();
        }
    }

    // The game frees the texture's GL id here; with no GL, the texture is dropped and closed.
    public void release(ResourceLocation path) {
        AbstractTexture texture = this.byPath.remove(path);
        if (texture != null) {
            texture.close();
        }
    }
}

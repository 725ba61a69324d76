// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.sounds.SoundInstance: which sound is played.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();
}

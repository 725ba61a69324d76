// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.sounds.SimpleSoundInstance: the UI sounds the mod plays
// (nothing reads their volume or pitch here, so only the sound is kept).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;

    private SimpleSoundInstance(ResourceLocation location) {
        this.location = location;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        // Pitch is ignored here, as volume is below; the game's instance keeps both.
        return new SimpleSoundInstance(sound.getLocation());
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.getLocation());
    }

    @Override
    public ResourceLocation getLocation() {
        return this.location;
    }
}

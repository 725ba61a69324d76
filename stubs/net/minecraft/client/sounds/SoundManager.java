// Stand-in for Minecraft 1.21.1's net.minecraft.client.sounds.SoundManager: records what it is asked to play (no audio).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public final List<SoundInstance> standInPlayed = new ArrayList<>();

    public void play(SoundInstance sound) {
        this.standInPlayed.add(sound);
    }
}

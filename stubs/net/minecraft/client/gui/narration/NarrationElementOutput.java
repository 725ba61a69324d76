// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.narration.NarrationElementOutput: where a widget puts what the
// narrator would say (no narrator runs here).
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}

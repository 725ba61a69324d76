/*
 * Mixin accessor that exposes ChatScreen's private input EditBox, letting other code read an open
 * chat screen's text field.
 */
package net.landano.chatreworked.mixin.client;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ChatScreen.class)
public interface ChatScreenAccessor {

    @Accessor("input")
    EditBox getInput();
}

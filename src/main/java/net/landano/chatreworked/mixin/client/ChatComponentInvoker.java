/*
 * Mixin invoker exposing ChatComponent's isChatFocused under a prefixed name, called by casting a
 * ChatComponent to this interface.
 */
package net.landano.chatreworked.mixin.client;

import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ChatComponent.class)
public interface ChatComponentInvoker {

    @Invoker("isChatFocused")
    boolean chatreworked$getChatFocused();
}

/*
 * Mixin accessor giving a setter for ChatListener's previousMessageTime field, used by casting a
 * ChatListener to this interface.
 */
package net.landano.chatreworked.mixin.client;

import net.minecraft.client.multiplayer.chat.ChatListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ChatListener.class)
public interface ChatListenerAccessor {

    @Accessor("previousMessageTime")
    void chatreworked$setPreviousMessageTime(long previousMessageTime);
}

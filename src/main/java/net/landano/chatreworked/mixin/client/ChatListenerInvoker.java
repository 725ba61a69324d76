/*
 * Mixin invoker that lets mod code call ChatListener's handleMessage directly by casting a
 * ChatListener instance to this interface.
 */
package net.landano.chatreworked.mixin.client;

import java.util.function.BooleanSupplier;

import net.minecraft.client.multiplayer.chat.ChatListener;
import net.minecraft.network.chat.MessageSignature;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ChatListener.class)
public interface ChatListenerInvoker {

    /**
     * The signature may be null; both arguments are handed to handleMessage as given.
     */
    @Invoker("handleMessage")
    void chatreworked$handleMessage(
            @Nullable MessageSignature messageSignature,
            BooleanSupplier decorator
    );
}

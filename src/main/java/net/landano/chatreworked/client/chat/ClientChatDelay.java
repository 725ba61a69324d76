/*
 * Sends an incoming custom player message through the vanilla chat listener's delay queue instead
 * of showing it at once. On each call, the listener's delay is set from the current chat delay
 * option. A handler is then queued that stores the message in the unified chat store, stamped with
 * the current GUI tick. The handler also updates the listener's previous-message time.
 */
package net.landano.chatreworked.client.chat;

import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.mixin.client.ChatListenerAccessor;
import net.landano.chatreworked.mixin.client.ChatListenerInvoker;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.chat.ChatListener;

public final class ClientChatDelay {

    private ClientChatDelay() {
    }

    public static void receive(
            CustomPlayerChatMessage message
    ) {

        Minecraft minecraft = Minecraft.getInstance();

        ChatListener listener = minecraft.getChatListener();

        // Set again on every call, so a change to the option applies to the next message received.
        listener.setMessageDelay(
                minecraft.options.chatDelay().get()
        );

        ChatListenerInvoker invoker =
                (ChatListenerInvoker) listener;

        invoker.chatreworked$handleMessage(
                null,
                () -> {
                    ClientUnifiedChatStore.addPlayerMessage(
                            message,
                            minecraft.gui.getGuiTicks()
                    );

                    ChatListenerAccessor chatListener =
                            (ChatListenerAccessor) listener;

                    // Marks the time this message was shown, which the listener uses for its delay
                    // bookkeeping.
                    chatListener.chatreworked$setPreviousMessageTime(
                            Util.getMillis()
                    );

                    return true;
                }
        );
    }
}

/*
 * Wraps the vanilla confirmation dialog so it carries the ChatFocusedScreen marker, passing the
 * callback, title and message through unchanged.
 */
package net.landano.chatreworked.client.screen;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.network.chat.Component;

/**
 * A {@link ConfirmScreen} marked as a {@link ChatFocusedScreen}.
 */
public class ChatFocusedConfirmScreen extends ConfirmScreen implements ChatFocusedScreen {
    public ChatFocusedConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        super(callback, title, message);
    }
}

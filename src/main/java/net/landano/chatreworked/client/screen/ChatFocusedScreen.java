package net.landano.chatreworked.client.screen;

/**
 * Marker interface for chat-focused screens.
 */
public interface ChatFocusedScreen {
}

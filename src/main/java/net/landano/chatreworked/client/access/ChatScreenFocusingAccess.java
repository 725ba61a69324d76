/*
 * Declares a hook for moving keyboard focus to the chat input.
 */
package net.landano.chatreworked.client.access;

public interface ChatScreenFocusingAccess {
    void chatreworked$focusChatInput();
}

/*
 * Defines the hooks a chat animation integration can override; every default leaves messages
 * unchanged, with no offset, the base alpha and the indicator kept.
 */
package net.landano.chatreworked.client.compat.chatanimation;

import net.landano.chatreworked.client.chat.ChatEntry;

public interface ChatAnimationBridge {

    /**
     * ChatAnimationCompat keeps only the registered bridge with the highest value.
     */
    default int priority() {
        return 0;
    }

    default void onMessageAdded(ChatEntry entry) {
    }

    default float yOffset(int lineHeight, boolean scrolledBack) {
        return 0.0f;
    }

    default int messageAlpha(ChatEntry entry, int baseAlpha) {
        return baseAlpha;
    }

    default boolean removeMessageIndicator() {
        return false;
    }

    default String name() {
        return "global";
    }

    /**
     * Overrides nothing, so it serves as the neutral fallback bridge.
     */
    ChatAnimationBridge NONE = new ChatAnimationBridge() {
    };
}

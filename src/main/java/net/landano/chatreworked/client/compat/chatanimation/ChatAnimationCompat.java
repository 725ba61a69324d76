/*
 * Holds the single active animation bridge and forwards chat calls to it. Registration keeps only
 * the highest-priority bridge. When a bridge throws a RuntimeException or LinkageError, it is
 * replaced by NONE and the call returns the neutral value: no offset, the base alpha, or indicator
 * kept.
 */
package net.landano.chatreworked.client.compat.chatanimation;

import net.landano.chatreworked.ChatReworked;
import net.landano.chatreworked.client.chat.ChatEntry;

public final class ChatAnimationCompat {

    private static ChatAnimationBridge bridge = ChatAnimationBridge.NONE;
    /**
     * MIN_VALUE lets any bridge win over NONE, including one with the default priority 0.
     */
    private static int bridgePriority = Integer.MIN_VALUE;

    private ChatAnimationCompat() {
    }

    public static void registerBridge(ChatAnimationBridge newBridge) {
        // The comparison is strict, so when priorities tie the bridge registered first stays. For
        // example, a second bridge of priority 1 is ignored.
        if (newBridge.priority() <= bridgePriority) {
            return;
        }

        bridge = newBridge;
        bridgePriority = newBridge.priority();
        ChatReworked.LOGGER.info("Using {} for Chat Reworked message animation compatibility.", bridge.name());
    }

    public static void onMessageAdded(ChatEntry entry) {
        try {
            bridge.onMessageAdded(entry);
        } catch (LinkageError | RuntimeException error) {
            disableBridge(error);
        }
    }

    public static float yOffset(int lineHeight, boolean scrolledBack) {
        try {
            return bridge.yOffset(lineHeight, scrolledBack);
        } catch (LinkageError | RuntimeException error) {
            disableBridge(error);
            return 0.0f;
        }
    }

    public static int messageAlpha(ChatEntry entry, int baseAlpha) {
        try {
            return bridge.messageAlpha(entry, baseAlpha);
        } catch (LinkageError | RuntimeException error) {
            disableBridge(error);
            return baseAlpha;
        }
    }

    public static boolean removeMessageIndicator() {
        try {
            return bridge.removeMessageIndicator();
        } catch (LinkageError | RuntimeException error) {
            disableBridge(error);
            return false;
        }
    }

    private static void disableBridge(Throwable error) {
        ChatReworked.LOGGER.warn("Disabled chat animation compatibility bridge {}", bridge.name(), error);
        bridge = ChatAnimationBridge.NONE;
        // Resetting the priority lets any bridge registered later take over, even one with
        // priority 0.
        bridgePriority = Integer.MIN_VALUE;
    }
}

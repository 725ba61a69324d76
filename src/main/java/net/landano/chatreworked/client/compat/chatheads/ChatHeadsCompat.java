package net.landano.chatreworked.client.compat.chatheads;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;

public final class ChatHeadsCompat {
    private static ChatHeadsBridge bridge = ChatHeadsBridge.NONE;
    private static boolean disabled;

    private ChatHeadsCompat() {
    }

    public static void setBridge(ChatHeadsBridge newBridge) {
        bridge = newBridge;
    }

    public static boolean isAvailable() {
        // Both checks are needed: NONE means no bridge was installed, and disabled means an
        // installed bridge has failed.
        return bridge != ChatHeadsBridge.NONE && !disabled;
    }

    public static boolean canRender(UUID playerId) {
        if (!isAvailable()) {
            return false;
        }

        try {
            return bridge.canRender(playerId);
        } catch (LinkageError error) {
            disable();
            return false;
        }
    }

    public static int headWidth(UUID playerId) {
        if (!isAvailable()) {
            return 0;
        }

        try {
            return bridge.headWidth(playerId);
        } catch (LinkageError error) {
            disable();
            return 0;
        }
    }

    public static void renderHead(GuiGraphics graphics, UUID playerId, int x, int y, float opacity) {
        if (!isAvailable()) {
            return;
        }

        try {
            bridge.renderHead(graphics, playerId, x, y, opacity);
        } catch (LinkageError error) {
            disable();
        }
    }

    private static void disable() {
        // Setting the flag as well as NONE keeps isAvailable false even if another bridge is set
        // later.
        disabled = true;
        bridge = ChatHeadsBridge.NONE;
        System.err.println("[ChatReworked] Unsupported Chat Heads version; compatibility has been disabled.");
    }
}

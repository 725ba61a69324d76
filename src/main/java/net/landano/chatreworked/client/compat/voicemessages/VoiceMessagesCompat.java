/*
 * Forwards chat-line rendering to the installed Voice Messages bridge, returning false when it did
 * not render. If the bridge throws a LinkageError or RuntimeException, compatibility is switched
 * off, the bridge reset to NONE and a warning logged.
 */
package net.landano.chatreworked.client.compat.voicemessages;

import net.landano.chatreworked.ChatReworked;
import net.landano.chatreworked.client.chat.ChatRenderContext;
import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.FormattedCharSequence;

public final class VoiceMessagesCompat {
    private static VoiceMessagesBridge bridge = VoiceMessagesBridge.NONE;
    private static boolean disabled;

    private VoiceMessagesCompat() {
    }

    public static void setBridge(VoiceMessagesBridge newBridge) {
        bridge = newBridge;
        // Clearing the flag lets a newly set bridge run even after an earlier one failed.
        disabled = false;
    }

    public static boolean render(ChatRenderContext context, GuiGraphics graphics, GuiMessageTag tag,
                                 FormattedCharSequence line, int x, int y, int width, int alpha) {
        if (disabled || bridge == VoiceMessagesBridge.NONE) {
            return false;
        }

        try {
            return bridge.render(context, graphics, tag, line, x, y, width, alpha);
        } catch (LinkageError | RuntimeException error) {
            disabled = true;
            bridge = VoiceMessagesBridge.NONE;
            ChatReworked.LOGGER.warn("Disabled Voice Messages compatibility", error);
            return false;
        }
    }
}

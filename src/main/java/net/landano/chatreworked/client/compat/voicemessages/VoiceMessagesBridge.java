package net.landano.chatreworked.client.compat.voicemessages;

import net.landano.chatreworked.client.chat.ChatRenderContext;
import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.FormattedCharSequence;

public interface VoiceMessagesBridge {
    /**
     * The NONE lambda turns down every line, so normal text rendering goes ahead.
     */
    VoiceMessagesBridge NONE = (context, graphics, tag, line, x, y, width, alpha) -> false;

    boolean render(ChatRenderContext context, GuiGraphics graphics, GuiMessageTag tag,
                   FormattedCharSequence line, int x, int y, int width, int alpha);
}

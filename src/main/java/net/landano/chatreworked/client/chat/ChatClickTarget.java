package net.landano.chatreworked.client.chat;

import net.landano.chatreworked.client.render.PixelChatRenderer;

/**
 * Composer-local click behavior for rendered chat entries.
 * Returning true means the click was consumed by this entry.
 */
@FunctionalInterface
public interface ChatClickTarget {
    boolean click(PixelChatRenderer composerRenderer);
}

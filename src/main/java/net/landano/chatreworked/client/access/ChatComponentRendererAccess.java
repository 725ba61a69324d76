/*
 * Declares a way to get the `PixelChatRenderer` from an implementing object.
 */
package net.landano.chatreworked.client.access;

import net.landano.chatreworked.client.render.PixelChatRenderer;

public interface ChatComponentRendererAccess {
    PixelChatRenderer chatreworked$getRenderer();
}

package net.landano.chatreworked.client.render;

/**
 * Access point for the {@link PixelChatRenderer} attached to the implementing object.
 */
public interface ChatComponentRendererAccess {
    /**
     * @return the attached renderer
     */
    PixelChatRenderer chatreworked$getRenderer();
}

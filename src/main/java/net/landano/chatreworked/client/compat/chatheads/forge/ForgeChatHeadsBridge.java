package net.landano.chatreworked.client.compat.chatheads.forge;

import dzwdz.chat_heads.ChatHeads;

import java.util.UUID;

import net.landano.chatreworked.client.compat.chatheads.ChatHeadsBridge;
import net.landano.chatreworked.client.compat.chatheads.ChatHeadsCompat;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;

import org.jetbrains.annotations.Nullable;

/**
 * ForgeChatHeadsBridge implements ChatHeadsBridge for Forge.
 * <p>
 * This bridge allows for the rendering of chat heads on Forge.
 */
public final class ForgeChatHeadsBridge implements ChatHeadsBridge {
    /**
     * Whether chat heads are drawn with a shadow.
     */
    private static final boolean DRAW_SHADOW = true;

    /**
     * Self-register this bridge as the provider for chat head rendering.
     * Bridge is only created when Balm detects ChatHeads is loaded.
     */
    public ForgeChatHeadsBridge() {
        ChatHeadsCompat.setBridge(this);
    }

    /**
     * Check if a chat head can be rendered for the given player.
     *
     * @param playerId The UUID of the player
     * @return True if a chat head can be rendered, false otherwise
     */
    @Override
    public boolean canRender(final UUID playerId) {
        return !ChatHeads.serverDisabledChatHeads && getPlayerInfo(playerId) != null;
    }

    /**
     * Get the width of a chat head for the given player.
     *
     * @param playerId The UUID of the player
     * @return The width of the chat head, 0 if no head can be rendered
     */
    @Override
    public int headWidth(final UUID playerId) {
        if (!canRender(playerId)) {
            return 0;
        }
        return ChatHeads.headWidth(DRAW_SHADOW);
    }

    /**
     * Render a chat head for the given player using the static method
     * provided by ChatHeads.
     *
     * @param graphics The graphics context to render to
     * @param playerId The UUID of the player
     * @param x        The x position to render the chat head
     * @param y        The y position to render the chat head
     * @param opacity  The opacity value for the chat head
     */
    @Override
    public void renderHead(final GuiGraphics graphics, final UUID playerId, final int x, final int y, final float opacity) {
        if (ChatHeads.serverDisabledChatHeads) {
            return;
        }

        final PlayerInfo playerInfo = getPlayerInfo(playerId);
        if (playerInfo == null) {
            return;
        }

        ChatHeads.renderChatHead(graphics, x, y, playerInfo, opacity, DRAW_SHADOW);
    }

    /**
     * Get the player info for the given player ID.
     *
     * @param playerId The UUID of the player
     * @return The player info for the given player ID, or null if not found
     */
    @Nullable
    private static PlayerInfo getPlayerInfo(final UUID playerId) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() == null) {
            return null;
        }
        return minecraft.getConnection().getPlayerInfo(playerId);
    }
}

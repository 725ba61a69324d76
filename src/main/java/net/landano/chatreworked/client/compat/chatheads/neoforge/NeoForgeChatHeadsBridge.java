/*
 * Adapts the chat heads library to the chat's head bridge, and constructing an instance registers
 * it with ChatHeadsCompat. A head is available only while the server allows chat heads and the
 * current connection has info for the player; canRender and headWidth report this, and renderHead
 * checks it again before drawing.
 */
package net.landano.chatreworked.client.compat.chatheads.neoforge;

import dzwdz.chat_heads.ChatHeads;

import java.util.UUID;

import net.landano.chatreworked.client.compat.chatheads.ChatHeadsBridge;
import net.landano.chatreworked.client.compat.chatheads.ChatHeadsCompat;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;

import org.jetbrains.annotations.Nullable;

public final class NeoForgeChatHeadsBridge implements ChatHeadsBridge {
    /**
     * Both the width and the drawing use the shadowed form, so the space reserved matches what is
     * drawn.
     */
    private static final boolean DRAW_SHADOW = true;

    public NeoForgeChatHeadsBridge() {
        ChatHeadsCompat.setBridge(this);
    }

    @Override
    public boolean canRender(UUID playerId) {
        return !ChatHeads.serverDisabledChatHeads && getPlayerInfo(playerId) != null;
    }

    @Override
    public int headWidth(UUID playerId) {
        if (!canRender(playerId)) {
            // Zero width means callers reserve no space beside the line when no head will be
            // drawn.
            return 0;
        }
        return ChatHeads.headWidth(DRAW_SHADOW);
    }

    @Override
    public void renderHead(GuiGraphics graphics, UUID playerId, int x, int y, float opacity) {
        if (ChatHeads.serverDisabledChatHeads) {
            return;
        }

        PlayerInfo playerInfo = getPlayerInfo(playerId);
        if (playerInfo == null) {
            return;
        }

        ChatHeads.renderChatHead(graphics, x, y, playerInfo, opacity, DRAW_SHADOW);
    }

    @Nullable
    private static PlayerInfo getPlayerInfo(UUID playerId) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a connection there is no player list, so null makes canRender false and
        // renderHead draw nothing.
        if (minecraft.getConnection() == null) {
            return null;
        }
        return minecraft.getConnection().getPlayerInfo(playerId);
    }
}

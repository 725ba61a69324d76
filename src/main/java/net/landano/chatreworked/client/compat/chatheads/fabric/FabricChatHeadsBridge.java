/*
 * Registers itself with ChatHeadsCompat when constructed and answers head queries through
 * ChatHeads. A player gets no head while the server has disabled chat heads or while no player
 * info is found for the UUID.
 */
package net.landano.chatreworked.client.compat.chatheads.fabric;

import dzwdz.chat_heads.ChatHeads;

import java.util.UUID;

import net.landano.chatreworked.client.compat.chatheads.ChatHeadsBridge;
import net.landano.chatreworked.client.compat.chatheads.ChatHeadsCompat;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_640;

import org.jetbrains.annotations.Nullable;

public final class FabricChatHeadsBridge implements ChatHeadsBridge {
    /**
     * Passed to both headWidth and renderChatHead, so the space reserved for a head matches the
     * head that is drawn.
     */
    private static final boolean DRAW_SHADOW = true;

    public FabricChatHeadsBridge() {
        ChatHeadsCompat.setBridge(this);
    }

    @Override
    public boolean canRender(UUID playerId) {
        return !ChatHeads.serverDisabledChatHeads && getPlayerInfo(playerId) != null;
    }

    @Override
    public int headWidth(UUID playerId) {
        // Players that canRender rejects get 0, so no space is reserved for a head that renderHead
        // would not draw.
        if (!canRender(playerId)) {
            return 0;
        }
        return ChatHeads.headWidth(DRAW_SHADOW);
    }

    @Override
    public void renderHead(class_332 graphics, UUID playerId, int x, int y, float opacity) {
        // Repeats the canRender checks inline so the player info is looked up once and reused for
        // drawing.
        if (ChatHeads.serverDisabledChatHeads) {
            return;
        }
        class_640 playerInfo = getPlayerInfo(playerId);
        if (playerInfo == null) {
            return;
        }
        ChatHeads.renderChatHead(graphics, x, y, playerInfo, opacity, DRAW_SHADOW);
    }

    @Nullable
    private static class_640 getPlayerInfo(UUID playerId) {
        class_310 minecraft = class_310.method_1551();
        // A null method_1562 result makes every caller treat the player as unrenderable.
        if (minecraft.method_1562() == null) {
            return null;
        }
        return minecraft.method_1562().method_2871(playerId);
    }
}

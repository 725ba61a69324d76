// Stand-in for Chat Heads' dzwdz.chat_heads.ChatHeads: whether the server disabled heads, the width a head
// takes before a chat line (8 px face, 2 px gap, 1 px shadow), and drawing a player's face from their skin.
package dzwdz.chat_heads;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.resources.ResourceLocation;

public final class ChatHeads {
    public static boolean serverDisabledChatHeads;

    private ChatHeads() {
    }

    public static int headWidth(boolean drawShadow) {
        return 8 + 2 + (drawShadow ? 1 : 0);
    }

    public static void renderChatHead(GuiGraphics graphics, int x, int y, PlayerInfo owner, float opacity, boolean drawShadow) {
        ResourceLocation skin = owner.getSkin().texture();
        if (drawShadow) {
            graphics.fill(x + 1, y + 1, x + 9, y + 9, Math.round(opacity * 0x60) << 24);
        }
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, opacity);
        graphics.blit(skin, x, y, 8.0F, 8.0F, 8, 8, 64, 64); // face
        graphics.blit(skin, x, y, 40.0F, 8.0F, 8, 8, 64, 64); // hat layer
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}

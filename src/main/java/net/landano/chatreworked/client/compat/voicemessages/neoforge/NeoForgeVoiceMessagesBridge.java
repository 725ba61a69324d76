package net.landano.chatreworked.client.compat.voicemessages.neoforge;

import java.util.List;

import net.landano.chatreworked.client.chat.ChatRenderContext;
import net.landano.chatreworked.client.compat.voicemessages.VoiceMessagesBridge;
import net.landano.chatreworked.client.compat.voicemessages.VoiceMessagesCompat;
import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

import ru.dimaskama.voicemessages.client.GuiMessageTagHack;
import ru.dimaskama.voicemessages.client.Playback;
import ru.dimaskama.voicemessages.client.PlaybackManager;
import ru.dimaskama.voicemessages.client.PlaybackPlayer;
import ru.dimaskama.voicemessages.duck.client.ChatComponentDuck;

public final class NeoForgeVoiceMessagesBridge implements VoiceMessagesBridge {
    public NeoForgeVoiceMessagesBridge() {
        VoiceMessagesCompat.setBridge(this);
    }

    @Override
    public boolean render(ChatRenderContext context, GuiGraphics graphics, GuiMessageTag tag,
                          FormattedCharSequence line, int x, int y, int width, int alpha) {
        Playback playback = GuiMessageTagHack.getPlayback(tag);
        // Lines without a playback return false and are drawn as plain text.
        if (playback == null) {
            return false;
        }

        int textWidth = context.font().width(line);
        // The 4-pixel gap is used only when there is text. Example: x=10, text width 50, width 200
        // gives the player x=64 and width 146.
        int gap = textWidth > 0 ? 4 : 0;
        int playerX = x + textWidth + gap;
        int playerWidth = width - textWidth - gap;
        // When no room is left after the text, the line still counts as handled, but no player is
        // drawn or added to the list.
        if (playerWidth <= 0) {
            return true;
        }

        // The player is placed one pixel below the line top and is as tall as one chat line.
        PlaybackPlayer player = new PlaybackPlayer(PlaybackManager.MAIN, playback, 0)
                .setRectangle(playerX, y + 1, playerWidth, context.metrics().lineHeight);
        player.setAlpha(alpha);
        player.render(graphics);
        // The player is given a copy of the current pose matrix, taken after drawing, so later
        // pose changes don't affect it.
        player.transform(new Matrix4f(graphics.pose().last().pose()));
        List<PlaybackPlayer> visiblePlayers =
                ((ChatComponentDuck) Minecraft.getInstance().gui.getChat()).voicemessages_getVisiblePlaybackPlayers();
        // With no list on the chat component, the player has already been drawn but is not added,
        // and false is returned.
        if (visiblePlayers == null) {
            return false;
        }
        visiblePlayers.add(player);
        return true;
    }
}

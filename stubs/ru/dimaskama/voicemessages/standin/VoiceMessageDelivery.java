// Stand-in for Voice Messages delivering a received voice message on the client (its networking is not rebuilt): a chat
// line from the sender, tagged by GuiMessageTagHack with a playback of the message's length.
package ru.dimaskama.voicemessages.standin;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import ru.dimaskama.voicemessages.client.GuiMessageTagHack;
import ru.dimaskama.voicemessages.client.Playback;

public final class VoiceMessageDelivery {
    private VoiceMessageDelivery() {
    }

    public static void receive(Component sender, int seconds) {
        Playback playback = new Playback(new short[Playback.SAMPLE_RATE * seconds]);
        Minecraft.getInstance().gui.getChat().addMessage(Component.translatable("chat.type.text", sender, ""), null,
                GuiMessageTagHack.create(playback));
    }
}

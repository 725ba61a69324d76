// Stand-in for Voice Messages' ru.dimaskama.voicemessages.duck.client.ChatComponentDuck: what its mixin
// adds to ChatComponent (the playback players drawn this frame).
package ru.dimaskama.voicemessages.duck.client;

import java.util.List;

import ru.dimaskama.voicemessages.client.PlaybackPlayer;

public interface ChatComponentDuck {
    List<PlaybackPlayer> voicemessages_getVisiblePlaybackPlayers();
}

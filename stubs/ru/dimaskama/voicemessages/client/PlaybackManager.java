// Stand-in for Voice Messages' ru.dimaskama.voicemessages.client.PlaybackManager: which playback is
// playing and how far along it is (no audio output here; it ends when its duration has passed).
package ru.dimaskama.voicemessages.client;

public final class PlaybackManager {
    public static final PlaybackManager MAIN = new PlaybackManager();

    private Playback playing;
    private long startedAt;

    public void play(Playback playback) {
        playing = playback;
        startedAt = System.currentTimeMillis();
    }

    public void stop() {
        playing = null;
    }

    public boolean isPlaying(Playback playback) {
        if (playing != null && System.currentTimeMillis() - startedAt >= playing.getDurationMs()) {
            playing = null;
        }
        return playing != null && playing == playback;
    }

    public float getProgress(Playback playback) {
        if (!isPlaying(playback) || playback.getDurationMs() <= 0) {
            return 0.0F;
        }
        return (System.currentTimeMillis() - startedAt) / (float) playback.getDurationMs();
    }
}

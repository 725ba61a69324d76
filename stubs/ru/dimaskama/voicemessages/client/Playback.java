// Stand-in for Voice Messages' ru.dimaskama.voicemessages.client.Playback: one voice message's audio
// (48 kHz mono samples) and its length.
package ru.dimaskama.voicemessages.client;

public final class Playback {
    public static final int SAMPLE_RATE = 48_000;
    private final short[] samples;

    public Playback(short[] samples) {
        this.samples = samples;
    }

    public long getDurationMs() {
        return samples.length * 1000L / SAMPLE_RATE;
    }
}

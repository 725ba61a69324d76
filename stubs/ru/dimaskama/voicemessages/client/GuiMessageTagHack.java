// Stand-in for Voice Messages' ru.dimaskama.voicemessages.client.GuiMessageTagHack: chat message tags that
// carry a voice message's playback (each tag is distinct, so the playback is found again by its tag).
package ru.dimaskama.voicemessages.client;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.GuiMessageTag;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public final class GuiMessageTagHack {
    private static final Map<GuiMessageTag, Playback> playbacks = Collections.synchronizedMap(new WeakHashMap<>());
    private static final AtomicInteger counter = new AtomicInteger();

    private GuiMessageTagHack() {
    }

    public static GuiMessageTag create(Playback playback) {
        GuiMessageTag tag = new GuiMessageTag(0x55FFFF, null, Component.literal("Voice message"),
                "Voice Message #" + counter.incrementAndGet());
        playbacks.put(tag, playback);
        return tag;
    }

    @Nullable
    public static Playback getPlayback(@Nullable GuiMessageTag tag) {
        return tag == null ? null : playbacks.get(tag);
    }
}

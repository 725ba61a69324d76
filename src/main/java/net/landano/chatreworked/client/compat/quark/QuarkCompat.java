package net.landano.chatreworked.client.compat.quark;

import java.lang.reflect.Field;

import net.blay09.mods.balm.api.Balm;

public final class QuarkCompat {
    private static final String EMOTES_CLIENT =
            "org.violetmoon.quark.content.tweaks.module.EmotesModule$Client";

    public static boolean hasEmoteButton() {
        // Checking that Quark is loaded first skips the class lookup when it is absent.
        if (!Balm.isModLoaded("quark")) {
            return false;
        }

        try {
            Class<?> clazz = Class.forName(EMOTES_CLIENT);
            Field field = clazz.getDeclaredField("emoteToggleButton");
            field.setAccessible(true);
            return field.get(null) != null;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }
}

/*
 * Reads another mod's chat animation settings by reflection and turns them into a slide-up offset
 * and a fade-in alpha for chat lines. The constructor resolves the config class and its fields. If
 * any required field is missing, it logs a warning and does not register the bridge. Settings are
 * read again on every call, so config changes take effect immediately. The slide timing uses the
 * last stamp from onMessageAdded, while the fade uses each entry's own added time.
 */
package net.landano.chatreworked.client.compat.chatanimation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.landano.chatreworked.ChatReworked;
import net.landano.chatreworked.client.chat.ChatEntry;

public final class SmoothChatAnimationBridge implements ChatAnimationBridge {

    private Field animationEnabled;
    private Field fadeTime;
    private Field removeIndicator;
    private Field opacityEnabled;
    private Method configGetter;
    /**
     * Starts at zero, so until a message arrives the elapsed time is far past any fade time and
     * yOffset returns 0.
     */
    private long lastMessageAt;

    public SmoothChatAnimationBridge() {
        try {
            Class<?> configClass = findConfigClass();
            animationEnabled = configClass.getField("enableMessageAnimation");
            fadeTime = configClass.getField("fadeTimeMessage");
            removeIndicator = configClass.getField("removeMessageIndicator");
            try {
                // This field is optional; while it stays null, opacityEnabled() treats opacity as
                // on.
                opacityEnabled = configClass.getField("enableOpacity");
            } catch (NoSuchFieldException ignored) {
            }
            try {
                // Without this getter, only static fields can be read; target() throws for
                // instance fields.
                configGetter = configClass.getMethod("getConfig");
            } catch (NoSuchMethodException ignored) {
            }
            // Reached only after all three required fields have resolved.
            ChatAnimationCompat.registerBridge(this);
        } catch (ReflectiveOperationException | LinkageError error) {
            ChatReworked.LOGGER.warn("Could not enable Smooth Chat compatibility", error);
        }
    }

    @Override
    public int priority() {
        return 2;
    }

    @Override
    public void onMessageAdded(ChatEntry entry) {
        lastMessageAt = System.currentTimeMillis();
    }

    @Override
    public float yOffset(int lineHeight, boolean scrolledBack) {
        if (!readBoolean(animationEnabled) || scrolledBack) {
            return 0.0f;
        }

        int fadeTimeMs = readInt(fadeTime);
        long elapsedMs = System.currentTimeMillis() - lastMessageAt;
        // A negative elapsed time, such as from a clock moving backwards, also gives no offset.
        if (fadeTimeMs <= 0 || elapsedMs < 0L || elapsedMs >= fadeTimeMs) {
            return 0.0f;
        }

        float enterProgress = Math.min((float) elapsedMs / fadeTimeMs, 1.0f);
        float maxOffset = lineHeight * 0.8f;
        // The slide is linear from 80% of a line down to 0. For example, lineHeight 9, fade 200 ms
        // and 50 ms elapsed give progress 0.25, maxOffset 7.2 and offset 5.4.
        return maxOffset - enterProgress * maxOffset;
    }

    @Override
    public int messageAlpha(ChatEntry entry, int baseAlpha) {
        if (!readBoolean(animationEnabled) || !opacityEnabled()) {
            return baseAlpha;
        }

        int fadeTimeMs = readInt(fadeTime);
        if (fadeTimeMs <= 0) {
            return baseAlpha;
        }

        long age = System.currentTimeMillis() - entry.animationAddedAt();
        double linear = Math.min(Math.max((double) age / fadeTimeMs, 0.0), 1.0);
        double alpha = baseAlpha / 255.0d;
        // Cosine ease-in-out, scaled by the base alpha. For example, baseAlpha 255 at 100 of 200
        // ms gives progress 0.5, and (int) 127.5 yields 127.
        double progress = 0.5d - Math.cos(linear * Math.PI) / 2.0d;
        progress = progress * alpha;
        return Math.max(0, Math.min(255, (int) (progress * 255.0d)));
    }

    @Override
    public boolean removeMessageIndicator() {
        return readBoolean(removeIndicator);
    }

    @Override
    public String name() {
        return "Chat Animation [Smooth Chat]";
    }

    private boolean opacityEnabled() {
        return opacityEnabled == null || readBoolean(opacityEnabled);
    }

    private static Class<?> findConfigClass() throws ClassNotFoundException {
        try {
            return Class.forName("com.ezzenix.chatanimation.config.ModConfig");
        } catch (ClassNotFoundException ignored) {
            return Class.forName("com.ezzenix.config.ModConfig");
        }
    }

    private Object target(Field field) throws ReflectiveOperationException {
        // Static fields are read with a null receiver; otherwise the config instance is fetched
        // again from the static getter.
        if (Modifier.isStatic(field.getModifiers())) {
            return null;
        }
        if (configGetter == null) {
            throw new IllegalStateException("Smooth Chat config getter is missing");
        }
        return configGetter.invoke(null);
    }

    private boolean readBoolean(Field field) {
        try {
            return field.getBoolean(target(field));
        } catch (ReflectiveOperationException error) {
            // Reflection failures become unchecked, so they propagate to the render-time callers.
            throw new IllegalStateException(error);
        }
    }

    private int readInt(Field field) {
        try {
            return field.getInt(target(field));
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException(error);
        }
    }
}

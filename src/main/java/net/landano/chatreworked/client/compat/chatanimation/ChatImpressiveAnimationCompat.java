/*
 * Suppresses the animation mod's own per-message animation by reflectively reaching a field named
 * messageTimestamps on ChatComponent and setting its first entry to 0. The field is looked up
 * lazily, only once, and only if Balm reports the mod id chatimpressiveanimation as loaded. Any
 * failure during lookup or access clears the cached field, which stops all later attempts.
 */
package net.landano.chatreworked.client.compat.chatanimation;

import java.lang.reflect.Field;
import java.util.List;

import net.blay09.mods.balm.api.Balm;
import net.landano.chatreworked.ChatReworked;
import net.minecraft.client.gui.components.ChatComponent;

import org.jetbrains.annotations.Nullable;

public final class ChatImpressiveAnimationCompat {

    @Nullable
    private static Field messageTimestampsField;
    /**
     * This is set before the mod check, so the lookup runs at most once even when it fails. After
     * that, calls only test whether the field is non-null.
     */
    private static boolean initialized;

    private ChatImpressiveAnimationCompat() {
    }

    public static void cancelNativeMessageAnimation(ChatComponent chat) {
        if (!initialize()) {
            return;
        }

        try {
            Object timestamps = messageTimestampsField.get(chat);
            // A value that is not a list, or an empty list, means there is nothing to change.
            if (!(timestamps instanceof List<?> timestampList) || timestampList.isEmpty()) {
                return;
            }

            @SuppressWarnings("unchecked")
            List<Long> typedTimestamps = (List<Long>) timestampList;
            // The cast does not check element types. If the list cannot be modified, the resulting
            // RuntimeException goes to the catch below.
            typedTimestamps.set(0, 0L);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // initialized stays true, so clearing the field makes initialize return false from
            // then on.
            messageTimestampsField = null;
            ChatReworked.LOGGER.debug("Could not suppress Chat Impressive Animation message animation", exception);
        }
    }

    private static boolean initialize() {
        if (initialized) {
            return messageTimestampsField != null;
        }

        initialized = true;
        if (!Balm.isModLoaded("chatimpressiveanimation")) {
            return false;
        }

        try {
            messageTimestampsField = ChatComponent.class.getDeclaredField("messageTimestamps");
            // This allows get to work even if the field is not public. Runtime access failures are
            // caught below.
            messageTimestampsField.setAccessible(true);
            return true;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ChatReworked.LOGGER.debug("Could not initialize Chat Impressive Animation compatibility", exception);
            return false;
        }
    }
}

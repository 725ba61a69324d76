/*
 * Forwards chat message events (send, edit, delete, forget and clear) to SimpleDiscordLinkCompat,
 * but only while the "sdlink" mod is reported as loaded by Balm. Each public method checks
 * availability and then calls through inside a try. The first LinkageError or RuntimeException
 * sets a shared disabled flag, and every later call becomes a no-op. Failures are logged and never
 * reach the caller, so Discord problems cannot break in-game chat.
 */
package net.landano.chatreworked.server.compat.sdlink;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.blay09.mods.balm.api.Balm;
import net.landano.chatreworked.ChatReworked;
import net.landano.chatreworked.server.chat.image.ServerChatImage;
import net.minecraft.server.level.ServerPlayer;

public final class SDLinkCompat {
    /**
     * Nothing in this class clears the flag, so after one failure the integration stays off for
     * the rest of the process.
     */
    private static boolean disabled;

    private SDLinkCompat() {
    }

    public static void sendChatMessage(
            UUID messageId,
            ServerPlayer player,
            String content,
            Optional<UUID> replyingTo,
            List<ServerChatImage> images
    ) {
        // When unavailable, the call is silently skipped; callers get no signal that nothing was
        // sent.
        if (!available()) {
            return;
        }

        try {
            SimpleDiscordLinkCompat.sendChatMessage(messageId, player, content, replyingTo, images);
        } catch (LinkageError | RuntimeException error) {
            disable(error);
        }
    }

    public static void editChatMessage(UUID messageId, String content) {
        if (!available()) {
            return;
        }

        try {
            SimpleDiscordLinkCompat.editChatMessage(messageId, content);
        } catch (LinkageError | RuntimeException error) {
            disable(error);
        }
    }

    public static void deleteChatMessage(UUID messageId) {
        if (!available()) {
            return;
        }

        try {
            SimpleDiscordLinkCompat.deleteChatMessage(messageId);
        } catch (LinkageError | RuntimeException error) {
            disable(error);
        }
    }

    public static void forgetChatMessage(UUID messageId) {
        if (!available()) {
            return;
        }

        try {
            SimpleDiscordLinkCompat.forgetChatMessage(messageId);
        } catch (LinkageError | RuntimeException error) {
            disable(error);
        }
    }

    public static void clear() {
        if (!available()) {
            return;
        }

        try {
            SimpleDiscordLinkCompat.clear();
        } catch (LinkageError | RuntimeException error) {
            disable(error);
        }
    }

    private static boolean available() {
        // The disabled check comes first, so once disabled, the Balm lookup is skipped.
        return !disabled && Balm.isModLoaded("sdlink");
    }

    private static void disable(Throwable error) {
        // Only the error is logged; the message whose call failed is not retried.
        disabled = true;
        ChatReworked.LOGGER.error("Simple Discord Link compatibility failed and has been disabled.", error);
    }
}

/*
 * Chooses which online players receive a chat message from a sender, delegating to a pluggable
 * routing bridge when one other than ALL is installed and otherwise returning every player on the
 * server. The current bridge and a disabled flag are shared static state. setBridge installs a
 * bridge and clears the flag. recipients calls prepare once per message, then canReceive once per
 * player. Any RuntimeException or LinkageError from the bridge swaps it back to ALL and returns
 * all players, so chat keeps working.
 */
package net.landano.chatreworked.server.compat.chat;

import java.util.ArrayList;
import java.util.List;

import net.landano.chatreworked.ChatReworked;
import net.minecraft.server.level.ServerPlayer;

public final class ChatRoutingCompat {
    /**
     * ALL is the no-filtering default; isAvailable treats it as meaning no bridge is installed.
     */
    private static ChatRoutingBridge bridge = ChatRoutingBridge.ALL;
    private static boolean disabled;

    private ChatRoutingCompat() {
    }

    public static void setBridge(ChatRoutingBridge newBridge) {
        // Null becomes ALL so the bridge is never null; disable relies on that when it calls
        // name().
        bridge = newBridge != null ? newBridge : ChatRoutingBridge.ALL;
        disabled = false;

        if (bridge != ChatRoutingBridge.ALL) {
            ChatReworked.LOGGER.info("Using {} for Chat Reworked message routing compatibility.", bridge.name());
        }
    }

    public static boolean isAvailable() {
        return bridge != ChatRoutingBridge.ALL && !disabled;
    }

    public static List<ServerPlayer> recipients(ServerPlayer sender) {
        List<ServerPlayer> allPlayers = sender.server.getPlayerList().getPlayers();
        if (!isAvailable()) {
            // A new list is returned on every path, so callers can change the result without
            // altering the server's player list.
            return new ArrayList<>(allPlayers);
        }

        try {
            // prepare runs once per message, before any canReceive check, so a bridge can refresh
            // its state for the whole filtering pass.
            bridge.prepare(sender);

            List<ServerPlayer> recipients = new ArrayList<>();
            for (ServerPlayer recipient : allPlayers) {
                if (bridge.canReceive(sender, recipient)) {
                    recipients.add(recipient);
                }
            }

            return recipients;
        } catch (LinkageError | RuntimeException error) {
            disable(error);
            return new ArrayList<>(allPlayers);
        }
    }

    private static void disable(Throwable error) {
        // The name is read before the bridge is replaced with ALL, so the log names the bridge
        // that failed.
        String bridgeName = bridge.name();
        disabled = true;
        bridge = ChatRoutingBridge.ALL;
        ChatReworked.LOGGER.error(
                "Chat routing compatibility for {} failed; falling back to global Chat Reworked delivery.",
                bridgeName,
                error
        );
    }
}

package net.landano.chatreworked.server.compat.chat;

import net.minecraft.server.level.ServerPlayer;

/**
 * Routing-only hook for chat mods that decide which players receive a message.
 *
 * <p>Keep all integration-mod class references inside implementations.
 */
public interface ChatRoutingBridge {
    default void prepare(ServerPlayer sender) {
    }

    boolean canReceive(ServerPlayer sender, ServerPlayer recipient);

    default String name() {
        return "global";
    }

    ChatRoutingBridge ALL = (sender, recipient) -> true;
}

/*
 * Hooks three Balm events to keep per-player and per-server state in step. On login, the client
 * receives the current common config values for images, message format and permissions. On logout,
 * the player's rate-limit entry and pending image uploads are dropped, and their message images
 * are also removed if the config asks for it. On server start, the config is reloaded and the
 * message manager and rate limiter are cleared. init must be called for any of these hooks to
 * exist.
 */
package net.landano.chatreworked.common.event;

import net.blay09.mods.balm.api.Balm;
import net.blay09.mods.balm.api.event.PlayerLoginEvent;
import net.blay09.mods.balm.api.event.PlayerLogoutEvent;
import net.blay09.mods.balm.api.event.server.ServerStartingEvent;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.UpdateClientChatConfigS2C;
import net.landano.chatreworked.config.CommonConfig;
import net.landano.chatreworked.config.ModConfigs;
import net.landano.chatreworked.server.chat.ServerCustomPlayerMessageManager;
import net.landano.chatreworked.server.chat.image.ServerChatImageTransactionManager;
import net.landano.chatreworked.server.network.ServerPacketRateLimiter;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ModEvents {

    private ModEvents() {
    }

    public static void init() {
        Balm.getEvents().onEvent(PlayerLoginEvent.class, event -> onPlayerJoin(event.getPlayer()));
        Balm.getEvents().onEvent(PlayerLogoutEvent.class, event -> onPlayerQuit(event.getPlayer()));
        Balm.getEvents().onEvent(ServerStartingEvent.class, event -> onServerStarting(event.getServer()));
    }

    private static void onPlayerJoin(ServerPlayer player) {
        CommonConfig config = ModConfigs.COMMON.get();

        // The constructor arguments are positional, so their order must match
        // UpdateClientChatConfigS2C's fields.
        ModNetworking.sendToPlayer(
                player,
                new UpdateClientChatConfigS2C(
                        config.images.allowImages,
                        config.images.maxMessageImages,
                        config.images.maxImageSizeKiB,
                        config.playerMessageFormat,
                        config.atEveryonePermission,
                        config.allowOperatorsDeletingOthersMessages
                )
        );
    }

    private static void onPlayerQuit(ServerPlayer player) {
        ServerPacketRateLimiter.removePlayer(player.getUUID());
        // Pending uploads are dropped on every quit, whatever the delete-on-quit setting checked
        // below.
        ServerChatImageTransactionManager.removePendingForPlayer(player.server, player.getUUID());

        if (!ModConfigs.COMMON.get().images.deletePlayerImagesOnQuitting) {
            return;
        }

        ServerCustomPlayerMessageManager.removeImagesForPlayer(player.server, player.getUUID());
    }

    private static void onServerStarting(MinecraftServer server) {
        // Reloading happens first, so values sent on later logins come from the config as read at
        // startup.
        ModConfigs.COMMON.reload();

        ServerCustomPlayerMessageManager.clear();
        ServerPacketRateLimiter.clear();
    }
}

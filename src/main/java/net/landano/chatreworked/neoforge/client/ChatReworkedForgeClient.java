/*
 * On client setup, passes a chat_heads bridge class name to Balm, then starts shared client
 * initialization with the NeoForge config directory.
 */
package net.landano.chatreworked.neoforge.client;

import net.blay09.mods.balm.api.Balm;
import net.landano.chatreworked.client.ChatReworkedClient;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;

/**
 * NeoForge client-side entry point. Platform-agnostic setup lives in
 * {@link ChatReworkedClient}.
 */
public final class ChatReworkedForgeClient {

    @SubscribeEvent
    public static void onClientSetup(final FMLClientSetupEvent event) {
        // The bridge is named by string, so this class holds no compile-time reference to it.
        Balm.initializeIfLoaded(
                "chat_heads",
                "net.landano.chatreworked.client.compat.chatheads.neoforge.NeoForgeChatHeadsBridge");

        // Shared client code gets the loader's config folder rather than resolving a path itself.
        ChatReworkedClient.initClient(FMLPaths.CONFIGDIR.get());
    }
}

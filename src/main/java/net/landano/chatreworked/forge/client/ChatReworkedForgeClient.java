/*
 * Hooks Forge's client setup to register the optional chat-heads bridge first, then start the
 * shared client code with the config directory.
 */
package net.landano.chatreworked.forge.client;

import net.blay09.mods.balm.api.Balm;
import net.landano.chatreworked.client.ChatReworkedClient;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Limited to the client dist on the MOD bus, so this setup never runs on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "chatreworked", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ChatReworkedForgeClient {

    @SubscribeEvent
    public static void onClientSetup(final FMLClientSetupEvent event) {
        // The bridge is named as a string, so this class never links to it directly.
        Balm.initializeIfLoaded("chat_heads", "net.landano.chatreworked.client.compat.chatheads.forge.ForgeChatHeadsBridge");

        ChatReworkedClient.initClient(FMLPaths.CONFIGDIR.get());
    }
}

package net.landano.chatreworked.fabric.client;

import net.blay09.mods.balm.api.Balm;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.landano.chatreworked.client.ChatReworkedClient;

/**
 * Fabric client initializer for ChatReworked.
 *
 * <p>Optional integrations like Chat Heads are only initialized when the corresponding mod is loaded.</p>
 */
public final class ChatReworkedFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        Balm.initializeIfLoaded("chat_heads", "net.landano.chatreworked.client.compat.chatheads.fabric.FabricChatHeadsBridge");
        ChatReworkedClient.initClient(FabricLoader.getInstance().getConfigDir());
    }
}

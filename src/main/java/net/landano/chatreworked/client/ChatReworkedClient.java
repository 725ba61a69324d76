/*
 * Client-side setup. It loads the client config from the given folder, registers client packet
 * handlers, then loads the chat tutorial state, in that order.
 */
package net.landano.chatreworked.client;

import java.nio.file.Path;

import net.landano.chatreworked.client.chat.tutorial.ClientChatTutorialHandler;
import net.landano.chatreworked.client.network.ClientModPackets;
import net.landano.chatreworked.config.ModConfigs;

/**
 * Client-only mod entry point bridge.
 */
public final class ChatReworkedClient {

    public static void initClient(Path configFolder) {
        ModConfigs.initClient(configFolder);
        ClientModPackets.registerClientPackets();
        ClientChatTutorialHandler.load();
    }
}

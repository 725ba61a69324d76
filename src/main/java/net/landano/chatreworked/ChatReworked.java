/*
 * Common entry point that runs setup in two separate steps. `init` loads the common config from
 * the given folder, then registers commands and event hooks. `initNetworking` runs packet setup on
 * its own, so the caller decides when networking is ready. It also holds the mod id and a shared
 * logger.
 */
package net.landano.chatreworked;

import java.nio.file.Path;

import net.landano.chatreworked.common.comand.ModCommands;
import net.landano.chatreworked.common.event.ModEvents;
import net.landano.chatreworked.common.network.ModPacketRegistration;
import net.landano.chatreworked.common.network.ModPackets;
import net.landano.chatreworked.config.ModConfigs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common mod entry-point.
 */
public final class ChatReworked {

    public static final String MOD_ID = "chatreworked";

    public static final Logger LOGGER =
            LoggerFactory.getLogger("ChatReworked");

    public static void init(Path configFolder) {
        ModConfigs.initCommon(configFolder);
        ModCommands.register();
        ModEvents.init();
    }

    public static void initNetworking() {
        // Packet setup runs before registration within this step.
        ModPackets.init();
        ModPacketRegistration.registerPackets();
    }
}

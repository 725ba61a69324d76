/*
 * Registers the mod with NeoForge and passes startup to Balm, whose init callback runs common
 * setup with the config directory and then networking. Routing bridges for the two optional chat
 * mods are named by class string, so they load only when those mods are present.
 */
package net.landano.chatreworked.neoforge;

import net.blay09.mods.balm.api.Balm;
import net.blay09.mods.balm.core.BalmRegistrars;
import net.blay09.mods.balm.neoforge.NeoForgeLoadContext;
import net.landano.chatreworked.ChatReworked;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;

@Mod("chatreworked")
public final class ChatReworkedNeoForge {

    public ChatReworkedNeoForge(IEventBus modEventBus) {
        final var loadContext = new NeoForgeLoadContext(modEventBus);
        Balm.initializeMod("chatreworked", loadContext, (BalmRegistrars registrars) -> {
            ChatReworked.init(FMLPaths.CONFIGDIR.get());
            ChatReworked.initNetworking();
        });
        Balm.initializeIfLoaded("localizedchat", "net.landano.chatreworked.server.compat.chat.neoforge.NeoForgeLocalizedChatRoutingBridge");
		Balm.initializeIfLoaded("proximitychat", "net.landano.chatreworked.server.compat.chat.neoforge.NeoForgeProximityChatRoutingBridge");
    }
}

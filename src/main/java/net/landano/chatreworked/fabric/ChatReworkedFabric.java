/*
 * Fabric entry point that initializes ChatReworked with the loader's config directory, then the
 * localizedchat bridge, then networking.
 */
package net.landano.chatreworked.fabric;

import net.blay09.mods.balm.api.Balm;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.landano.chatreworked.ChatReworked;

public final class ChatReworkedFabric implements ModInitializer {

	@Override
	public void onInitialize() {
		ChatReworked.init(FabricLoader.getInstance().getConfigDir());
		// The bridge is named only as a string and is initialized through Balm only for the
		// localizedchat mod id.
		Balm.initializeIfLoaded("localizedchat", "net.landano.chatreworked.server.compat.chat.fabric.FabricLocalizedChatRoutingBridge");
		ChatReworked.initNetworking();
	}
}

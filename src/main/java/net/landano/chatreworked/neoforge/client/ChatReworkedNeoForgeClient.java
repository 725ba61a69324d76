/*
 * Client-only NeoForge entry point: the constructor registers the mod's config screen factory, and
 * client setup starts the optional compatibility bridges before initializing the shared client
 * code with the NeoForge config directory.
 */
package net.landano.chatreworked.neoforge.client;

import net.blay09.mods.balm.api.Balm;
import net.landano.chatreworked.client.ChatReworkedClient;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = "chatreworked", dist = Dist.CLIENT)
@EventBusSubscriber(modid = "chatreworked", value = Dist.CLIENT)
public final class ChatReworkedNeoForgeClient {
    public ChatReworkedNeoForgeClient(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (minecraft, parent) -> NeoForgeConfigScreens.create(parent));
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Each call pairs another mod's id with the fully qualified name of a bridge class, given
        // as a string so this class holds no compile-time reference to the bridge.
        Balm.initializeIfLoaded("chat_heads", "net.landano.chatreworked.client.compat.chatheads.neoforge.NeoForgeChatHeadsBridge");
        Balm.initializeIfLoaded("chatanimation", "net.landano.chatreworked.client.compat.chatanimation.SmoothChatAnimationBridge");
        Balm.initializeIfLoaded("chatimpressiveanimation", "net.landano.chatreworked.client.compat.chatanimation.neoforge.NeoForgeChatImpressiveAnimationBridge");
        Balm.initializeIfLoaded("voicemessages", "net.landano.chatreworked.client.compat.voicemessages.neoforge.NeoForgeVoiceMessagesBridge");
        // Called last, after every bridge call has returned; the config directory comes from FML's
        // path lookup.
        ChatReworkedClient.initClient(FMLPaths.CONFIGDIR.get());
    }
}

package net.landano.chatreworked.forge;

import net.landano.chatreworked.ChatReworked;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Forge entrypoint for ChatReworked.
 */
@Mod("chatreworked")
public final class ChatReworkedForge {

    public ChatReworkedForge() {
        final IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ChatReworked.init(FMLPaths.CONFIGDIR.get());

        // mod lifecycle
        modEventBus.addListener(this::commonSetup);
    }

    /**
     * commonSetup handles the common setup event for the mod.
     * At this point, we initialize networking.
     * @param event The FMLCommonSetupEvent event to handle.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        ChatReworked.initNetworking();
    }
}

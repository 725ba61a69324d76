// Stand-in for Balm's net.blay09.mods.balm.api.Balm: mod initialisation, loaded-mod checks and the
// networking, event and command services.
package net.blay09.mods.balm.api;

import java.util.function.Consumer;

import net.blay09.mods.balm.api.command.BalmCommands;
import net.blay09.mods.balm.api.event.BalmEvents;
import net.blay09.mods.balm.api.network.BalmNetworking;
import net.blay09.mods.balm.core.BalmRegistrars;
import net.blay09.mods.balm.neoforge.NeoForgeLoadContext;
import net.neoforged.fml.ModList;

public final class Balm {
    private static final BalmNetworking networking = new BalmNetworking();
    private static final BalmEvents events = new BalmEvents();
    private static final BalmCommands commands = new BalmCommands();

    private Balm() {
    }

    /**
     * modId and context go unused here, while Balm uses them to tie registrations to the mod.
     */
    public static void initializeMod(String modId, NeoForgeLoadContext context, Consumer<BalmRegistrars> initializer) {
        initializer.accept(new BalmRegistrars());
    }

    public static void initializeIfLoaded(String modId, String className) {
        if (!isModLoaded(modId)) {
            return;
        }
        try {
            Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to initialize " + className + " for " + modId, e);
        }
    }

    public static boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    public static BalmNetworking getNetworking() {
        return networking;
    }

    public static BalmEvents getEvents() {
        return events;
    }

    public static BalmCommands getCommands() {
        return commands;
    }
}

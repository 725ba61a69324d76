// Stand-in for Balm's net.blay09.mods.balm.neoforge.NeoForgeLoadContext: the mod event bus Balm loads with.
package net.blay09.mods.balm.neoforge;

import net.neoforged.bus.api.IEventBus;

public record NeoForgeLoadContext(IEventBus modEventBus) {
}

// Stand-in for NeoForge's net.neoforged.bus.api.IEventBus: the mod event bus handed to the @Mod constructor
// (the mod only passes it on to Balm, so no members).
package net.neoforged.bus.api;

public interface IEventBus {
}

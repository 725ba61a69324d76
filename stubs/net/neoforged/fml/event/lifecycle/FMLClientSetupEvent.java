// Stand-in for NeoForge's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent: the client setup
// lifecycle event the loader posts once.
package net.neoforged.fml.event.lifecycle;

/**
 * Empty here, unlike NeoForge's event, which offers enqueueWork.
 */
public class FMLClientSetupEvent {
}

/*
 * Picks the config screen to open: the Cloth Config screen when cloth_config is loaded, otherwise
 * a fallback screen, both built with the given parent.
 */
package net.landano.chatreworked.neoforge.client;

import net.landano.chatreworked.client.screen.MissingClothConfigScreen;
import net.landano.chatreworked.client.screen.ModClothConfigScreen;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModList;

public final class NeoForgeConfigScreens {
    public static Screen create(Screen parent) {
        if (ModList.get().isLoaded("cloth_config")) {
            return ModClothConfigScreen.create(parent);
        }

        return new MissingClothConfigScreen(parent);
    }
}

/*
 * Returns Cloth Config's screen over the given parent when that mod is loaded, otherwise
 * MissingClothConfigScreen.
 */
package net.landano.chatreworked.forge.client;

import net.landano.chatreworked.client.screen.MissingClothConfigScreen;
import net.landano.chatreworked.client.screen.ModClothConfigScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.fml.ModList;

public final class ForgeConfigScreens {

    public static Screen create(Screen parent) {
        // Checked on every call, so ModClothConfigScreen is only reached with cloth_config
        // present.
        if (ModList.get().isLoaded("cloth_config")) {
            return ModClothConfigScreen.create(parent);
        }

        return new MissingClothConfigScreen(parent);
    }
}

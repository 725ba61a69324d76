/*
 * Chooses the config screen to open for a given parent screen.
 */
package net.landano.chatreworked.fabric.client;

import net.fabricmc.loader.api.FabricLoader;
import net.landano.chatreworked.client.screen.MissingClothConfigScreen;
import net.landano.chatreworked.client.screen.ModClothConfigScreen;
import net.minecraft.class_437;

public final class FabricConfigScreens {

    public static class_437 create(class_437 parent) {
        // Checked on each call, so without cloth-config a MissingClothConfigScreen is shown
        // instead of the Cloth screen.
        return FabricLoader.getInstance().isModLoaded("cloth-config")
                ? ModClothConfigScreen.create(parent)
                : new MissingClothConfigScreen(parent);
    }
}

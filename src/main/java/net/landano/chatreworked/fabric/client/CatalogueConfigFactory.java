/*
 * Config-screen hook that ignores the ModContainer and delegates to FabricConfigScreens with the
 * parent screen.
 */
package net.landano.chatreworked.fabric.client;

import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_437;

public final class CatalogueConfigFactory {
    public static class_437 createConfigScreen(class_437 parent, ModContainer container) {
        return FabricConfigScreens.create(parent);
    }
}

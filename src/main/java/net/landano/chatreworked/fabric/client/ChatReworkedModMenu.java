/*
 * Supplies Mod Menu with a config screen factory that hands the parent screen to
 * FabricConfigScreens.create.
 */
package net.landano.chatreworked.fabric.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class ChatReworkedModMenu implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return FabricConfigScreens::create;
    }
}

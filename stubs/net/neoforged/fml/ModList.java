// Stand-in for NeoForge's net.neoforged.fml.ModList: which mod ids are loaded (chatreworked and the
// ids the host puts in standInLoaded).
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    public static final Set<String> standInLoaded = ConcurrentHashMap.newKeySet();
    private static final ModList INSTANCE = new ModList();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        // Answers only from the fixed id and standInLoaded, unlike NeoForge, which checks the mods
        // the loader found.
        return "chatreworked".equals(modId) || standInLoaded.contains(modId);
    }
}

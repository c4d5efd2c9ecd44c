// Stand-in for NeoForge's list of loaded mods.
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> modIds = ConcurrentHashMap.newKeySet();

    public static ModList get() {
        return INSTANCE;
    }

    /**
     * NeoForge's ModList has no add; its loader fills the list.
     */
    public void add(String modId) {
        modIds.add(modId);
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.server.players.ServerOpList: the operators, by profile id (kept in memory, no ops.json).
package net.minecraft.server.players;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.authlib.GameProfile;

import org.jetbrains.annotations.Nullable;

public class ServerOpList {
    private final Map<UUID, ServerOpListEntry> map = new ConcurrentHashMap<>();

    @Nullable
    public ServerOpListEntry get(GameProfile profile) {
        return this.map.get(profile.getId());
    }

    void add(GameProfile profile, ServerOpListEntry entry) {
        this.map.put(profile.getId(), entry);
    }
}

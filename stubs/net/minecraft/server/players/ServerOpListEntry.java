// Stand-in for Minecraft 1.21.1's net.minecraft.server.players.ServerOpListEntry: an operator's permission level.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

public class ServerOpListEntry {
    private final int level;

    public ServerOpListEntry(GameProfile user, int level, boolean bypassesPlayerLimit) {
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }
}

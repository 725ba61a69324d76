// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.PlayerInfo: a tab-list entry: profile and skin.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    // DefaultPlayerSkin's 18 skins (slim, then wide); offline profiles carry no skin textures
    private static final String[] DEFAULT_SKINS = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return this.profile;
    }

    /**
     * Always the default skin; the game prefers a fetched one.
     */
    public PlayerSkin getSkin() {
        int index = Math.floorMod(this.profile.getId().hashCode(), DEFAULT_SKINS.length * 2);
        String model = index < DEFAULT_SKINS.length ? "slim" : "wide";
        String name = DEFAULT_SKINS[index % DEFAULT_SKINS.length];
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/" + model + "/" + name + ".png"));
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Player: the profile-backed entity both sides' players extend.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;

public abstract class Player extends Entity {
    private final GameProfile gameProfile;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(level);
        this.setUUID(gameProfile.getId());
        this.gameProfile = gameProfile;
        // The yRot argument is ignored here, while the game's Player also applies it as the
        // starting rotation.
        this.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
    }

    public GameProfile getGameProfile() {
        return this.gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(this.gameProfile.getName());
    }

    // The team-formatted name, clickable to whisper as in the game.
    public Component getDisplayName() {
        String name = this.gameProfile.getName();
        // Unlike the game's Player, no hover event showing the entity is added to the name's
        // style.
        return PlayerTeam.formatNameForTeam(this.getTeam(), this.getName()).withStyle(style -> style
                .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/tell " + name + " "))
                .withInsertion(name));
    }

    @Override
    public String getScoreboardName() {
        return this.gameProfile.getName();
    }
}

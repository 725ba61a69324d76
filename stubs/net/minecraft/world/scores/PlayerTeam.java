// Stand-in for Minecraft 1.21.1's net.minecraft.world.scores.PlayerTeam: a team's colour and name prefix/suffix (the
// scoreboard keeps who is on it).
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.Nullable;

public class PlayerTeam {
    /**
     * Prefix and suffix stay empty here and have no setters, while the game's team lets them be
     * set.
     */
    private final Component playerPrefix = Component.empty();
    private final Component playerSuffix = Component.empty();
    private ChatFormatting color = ChatFormatting.RESET;

    /**
     * Both arguments are ignored here, while the game's team keeps its scoreboard and name.
     */
    public PlayerTeam(Scoreboard scoreboard, String name) {
    }

    public Component getPlayerPrefix() {
        return this.playerPrefix;
    }

    public Component getPlayerSuffix() {
        return this.playerSuffix;
    }

    public ChatFormatting getColor() {
        return this.color;
    }

    public void setColor(ChatFormatting color) {
        this.color = color;
    }

    public MutableComponent getFormattedName(Component name) {
        MutableComponent formatted = Component.empty().append(this.playerPrefix).append(name).append(this.playerSuffix);
        if (this.color != ChatFormatting.RESET) {
            formatted.withStyle(this.color);
        }
        return formatted;
    }

    public static MutableComponent formatNameForTeam(@Nullable PlayerTeam team, Component name) {
        return team == null ? name.copy() : team.getFormattedName(name);
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.world.scores.Scoreboard: which team each player name is on (teams are
// not kept by name).
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam addPlayerTeam(String name) {
        // Duplicate names pass here; the game throws.
        return new PlayerTeam(this, name);
    }

    public boolean addPlayerToTeam(String playerName, PlayerTeam team) {
        this.teamsByPlayer.put(playerName, team);
        return true;
    }

    @Nullable
    public PlayerTeam getPlayersTeam(String playerName) {
        return this.teamsByPlayer.get(playerName);
    }
}

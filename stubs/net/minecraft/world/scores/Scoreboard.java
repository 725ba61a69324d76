// Stand-in for Minecraft 1.21.1's net.minecraft.world.scores.Scoreboard: the teams and which team each player name is on.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByName = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam addPlayerTeam(String name) {
        if (this.teamsByName.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        PlayerTeam team = new PlayerTeam(this, name);
        this.teamsByName.put(name, team);
        return team;
    }

    public boolean addPlayerToTeam(String playerName, PlayerTeam team) {
        PlayerTeam previous = this.teamsByPlayer.put(playerName, team);
        if (previous != null) {
            previous.getPlayers().remove(playerName);
        }
        team.getPlayers().add(playerName);
        return true;
    }

    @Nullable
    public PlayerTeam getPlayersTeam(String playerName) {
        return this.teamsByPlayer.get(playerName);
    }
}

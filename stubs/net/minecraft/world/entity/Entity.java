// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Entity: UUID, level, position, team name and permissions.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;

import org.jetbrains.annotations.Nullable;

public abstract class Entity {
    private Level level;
    /**
     * Stays null until setUUID runs, so getStringUUID throws on an entity that never had one set
     * in this stub, while the game's Entity starts with a random UUID.
     */
    private UUID uuid;
    private double x;
    private double y;
    private double z;

    // Stand-in constructor: the real one also takes the EntityType.
    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return this.level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return this.uuid.toString();
    }

    public abstract Component getName();

    public abstract String getScoreboardName();

    @Nullable
    public PlayerTeam getTeam() {
        return this.level.getScoreboard().getPlayersTeam(this.getScoreboardName());
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(this.x, this.y, this.z);
    }

    public float distanceTo(Entity other) {
        double dx = this.x - other.x;
        double dy = this.y - other.y;
        double dz = this.z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    protected abstract int getPermissionLevel();

    public boolean hasPermissions(int level) {
        return this.getPermissionLevel() >= level;
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.core.BlockPos: integer block coordinates.
package net.minecraft.core;

/**
 * Unlike the game's BlockPos, this stub uses Object's equals and hashCode, so equal coordinates do
 * not make equal keys.
 */
public class BlockPos {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getZ() {
        return this.z;
    }
}

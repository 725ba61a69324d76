// Stand-in for Localized Chat's com.kreezcraft.localizedchat.CommonClass: the distance between two block positions.
package com.kreezcraft.localizedchat;

import net.minecraft.core.BlockPos;

public final class CommonClass {
    private CommonClass() {
    }

    public static double compareCoordinatesDistance(BlockPos first, BlockPos second) {
        double dx = first.getX() - second.getX();
        double dy = first.getY() - second.getY();
        double dz = first.getZ() - second.getZ();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.ChatVisiblity: the chat visibility option's values.
package net.minecraft.world.entity.player;

public enum ChatVisiblity {
    FULL,
    HIDDEN
}

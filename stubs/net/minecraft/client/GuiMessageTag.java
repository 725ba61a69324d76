// Stand-in for Minecraft 1.21.1's net.minecraft.client.GuiMessageTag: the tag (indicator colour, icon, hover text, log tag) of a chat line.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public record GuiMessageTag(int indicatorColor, @Nullable Icon icon, @Nullable Component text, @Nullable String logTag) {
    private static final GuiMessageTag SYSTEM = new GuiMessageTag(13684944, null, Component.translatable("chat.tag.system"), "System");
    private static final GuiMessageTag SYSTEM_SINGLE_PLAYER =
            new GuiMessageTag(13684944, null, Component.translatable("chat.tag.system_single_player"), "System");

    public static GuiMessageTag system() {
        return SYSTEM;
    }

    public static GuiMessageTag systemSinglePlayer() {
        return SYSTEM_SINGLE_PLAYER;
    }

    // No tag here carries an icon (the game's sprite and size are left out).
    public enum Icon {
        CHAT_MODIFIED
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.TextColor: an RGB colour (one instance per legacy colour).
package net.minecraft.network.chat;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

public final class TextColor {
    private static final Map<ChatFormatting, TextColor> LEGACY_FORMAT_TO_COLOR = new EnumMap<>(ChatFormatting.class);

    static {
        for (ChatFormatting formatting : ChatFormatting.values()) {
            if (formatting.isColor()) {
                LEGACY_FORMAT_TO_COLOR.put(formatting, new TextColor(formatting.getColor()));
            }
        }
    }

    private final int value;

    /**
     * Keeps no name, unlike the game's TextColor, whose legacy colours also carry their
     * formatting's name for serialisation.
     */
    private TextColor(int value) {
        this.value = value & 0xFFFFFF;
    }

    @Nullable
    public static TextColor fromLegacyFormat(ChatFormatting formatting) {
        return LEGACY_FORMAT_TO_COLOR.get(formatting);
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb);
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof TextColor color && this.value == color.value;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(this.value);
    }
}

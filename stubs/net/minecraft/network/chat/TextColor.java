// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.TextColor: an RGB colour, named for the legacy colours.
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
                LEGACY_FORMAT_TO_COLOR.put(formatting, new TextColor(formatting.getColor(), formatting.name().toLowerCase(java.util.Locale.ROOT)));
            }
        }
    }

    private final int value;
    @Nullable
    private final String name;

    private TextColor(int value, @Nullable String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    @Nullable
    public static TextColor fromLegacyFormat(ChatFormatting formatting) {
        return LEGACY_FORMAT_TO_COLOR.get(formatting);
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb, null);
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof TextColor color && this.value == color.value && java.util.Objects.equals(this.name, color.name);
    }

    @Override
    public int hashCode() {
        return 31 * Integer.hashCode(this.value) + (this.name != null ? this.name.hashCode() : 0);
    }

    @Override
    public String toString() {
        return this.name != null ? this.name : String.format(java.util.Locale.ROOT, "#%06X", this.value);
    }
}

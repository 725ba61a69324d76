// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.Component: literal and translatable text with a style and siblings.
package net.minecraft.network.chat;

import java.util.List;

import com.mojang.brigadier.Message;
import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message, FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    MutableComponent plainCopy();

    MutableComponent copy();

    @Override
    default String getString() {
        return FormattedText.super.getString();
    }

    default FormattedCharSequence getVisualOrderText() {
        return Language.getInstance().getVisualOrder(this);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}

// Stand-in for Cloth Config's BooleanToggleBuilder: a Yes/No button that flips the value when pressed.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class BooleanToggleBuilder extends FieldBuilder<Boolean, BooleanToggleBuilder> {
    public BooleanToggleBuilder(Component fieldNameKey, boolean value) {
        super(fieldNameKey, value);
    }

    @Override
    public AbstractConfigListEntry<Boolean> build() {
        return new AbstractConfigListEntry<>(fieldNameKey, saveConsumer) {
            private boolean current = value;

            @Override
            public Boolean getValue() {
                return current;
            }

            @Override
            public AbstractWidget standInWidget(Font font, int x, int y, int width, Runnable refresh) {
                // The labels are fixed English here, whereas Cloth Config's default yes/no text
                // comes from translation keys and follows the game language.
                Component label = current ? Component.literal("Yes").withStyle(ChatFormatting.GREEN)
                        : Component.literal("No").withStyle(ChatFormatting.RED);
                return Button.builder(label, button -> {
                    current = !current;
                    refresh.run();
                }).bounds(x, y, width, 20).build();
            }
        };
    }
}

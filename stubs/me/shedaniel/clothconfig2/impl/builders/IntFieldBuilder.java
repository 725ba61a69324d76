// Stand-in for Cloth Config's IntFieldBuilder: a text box taking a whole number; text that is not one, or is
// outside min/max, is an error (shown by the screen, which then will not save).
package me.shedaniel.clothconfig2.impl.builders;

import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public final class IntFieldBuilder extends FieldBuilder<Integer, IntFieldBuilder> {
    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;

    public IntFieldBuilder(Component fieldNameKey, int value) {
        super(fieldNameKey, value);
    }

    public IntFieldBuilder setMin(int min) {
        this.min = min;
        return this;
    }

    public IntFieldBuilder setMax(int max) {
        this.max = max;
        return this;
    }

    @Override
    public AbstractConfigListEntry<Integer> build() {
        return new AbstractConfigListEntry<>(fieldNameKey, saveConsumer) {
            private String text = Integer.toString(value);

            @Override
            public Integer getValue() {
                // Text that is not a number throws NumberFormatException here, whereas Cloth
                // Config's integer entry returns 0.
                return Integer.parseInt(text.trim()); // saved only without an error
            }

            @Override
            public Optional<Component> getError() {
                int number;
                try {
                    number = Integer.parseInt(text.trim());
                } catch (NumberFormatException e) {
                    // The messages are fixed English here, whereas Cloth Config takes them from
                    // translation keys.
                    return Optional.of(Component.literal("Not a valid number! (Integer)"));
                }
                if (number < min) {
                    return Optional.of(Component.literal("Too Small! (Minimum: " + min + ")"));
                }
                if (number > max) {
                    return Optional.of(Component.literal("Too Large! (Maximum: " + max + ")"));
                }
                return Optional.empty();
            }

            @Override
            public AbstractWidget standInWidget(Font font, int x, int y, int width, Runnable refresh) {
                EditBox box = new EditBox(font, x + 1, y + 1, width - 2, 18, getFieldName());
                box.setValue(text);
                box.setResponder(typed -> text = typed);
                return box;
            }
        };
    }
}

// Stand-in for Cloth Config's EnumSelectorBuilder: a button showing the constant that cycles to the next one when pressed.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class EnumSelectorBuilder<T extends Enum<?>> extends FieldBuilder<T, EnumSelectorBuilder<T>> {
    private final Class<T> clazz;

    public EnumSelectorBuilder(Component fieldNameKey, Class<T> clazz, T value) {
        super(fieldNameKey, value);
        this.clazz = clazz;
    }

    @Override
    public AbstractConfigListEntry<T> build() {
        T[] constants = clazz.getEnumConstants();
        return new AbstractConfigListEntry<>(fieldNameKey, saveConsumer) {
            private T current = value;

            @Override
            public T getValue() {
                return current;
            }

            @Override
            public AbstractWidget standInWidget(Font font, int x, int y, int width, Runnable refresh) {
                // The label is the constant's toString here, whereas Cloth Config also runs it
                // through translation and uses the key of a Translatable enum.
                return Button.builder(Component.literal(current.toString()), button -> {
                    current = constants[(current.ordinal() + 1) % constants.length];
                    refresh.run();
                }).bounds(x, y, width, 20).build();
            }
        };
    }
}

// Stand-in for Cloth Config's TextDescriptionBuilder: a row of text only (drawn wrapped by the screen).
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * There is no setColor here, unlike Cloth Config's TextDescriptionBuilder.
 */
public final class TextDescriptionBuilder {
    private final Component value;

    public TextDescriptionBuilder(Component value) {
        this.value = value;
    }

    public AbstractConfigListEntry<Component> build() {
        return new AbstractConfigListEntry<>(value, null) {
            @Override
            public Component getValue() {
                return value;
            }

            @Override
            public boolean standInFullRow() {
                return true;
            }

            @Override
            public AbstractWidget standInWidget(Font font, int x, int y, int width, Runnable refresh) {
                return null;
            }
        };
    }
}

// Stand-in for Cloth Config's StringFieldBuilder: a text box whose typed text is the value.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public final class StringFieldBuilder extends FieldBuilder<String, StringFieldBuilder> {
    public StringFieldBuilder(Component fieldNameKey, String value) {
        super(fieldNameKey, value);
    }

    @Override
    public AbstractConfigListEntry<String> build() {
        return new AbstractConfigListEntry<>(fieldNameKey, saveConsumer) {
            private String current = value;

            @Override
            public String getValue() {
                return current;
            }

            @Override
            public AbstractWidget standInWidget(Font font, int x, int y, int width, Runnable refresh) {
                EditBox box = new EditBox(font, x + 1, y + 1, width - 2, 18, getFieldName());
                box.setMaxLength(999999);
                box.setValue(current);
                box.setResponder(text -> current = text);
                return box;
            }
        };
    }
}

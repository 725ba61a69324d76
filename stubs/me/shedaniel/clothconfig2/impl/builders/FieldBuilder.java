// Stand-in for Cloth Config's me.shedaniel.clothconfig2.impl.builders.FieldBuilder: what every entry
// builder keeps (name, value, save consumer). The stand-in screen has no reset buttons or tooltips.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.network.chat.Component;

public abstract class FieldBuilder<T, SELF extends FieldBuilder<T, SELF>> {
    protected final Component fieldNameKey;
    protected final T value;
    protected Consumer<T> saveConsumer;

    protected FieldBuilder(Component fieldNameKey, T value) {
        this.fieldNameKey = fieldNameKey;
        this.value = value;
    }

    public SELF setDefaultValue(T defaultValue) {
        return self();
    }

    public SELF setTooltip(Component... tooltip) {
        return self();
    }

    public SELF setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return self();
    }

    @SuppressWarnings("unchecked")
    private SELF self() {
        return (SELF) this;
    }

    public abstract AbstractConfigListEntry<T> build();
}

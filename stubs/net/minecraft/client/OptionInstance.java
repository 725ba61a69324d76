// Stand-in for Minecraft 1.21.1's net.minecraft.client.OptionInstance: one option value with its update callback (no widget, codec or value set).
package net.minecraft.client;

import java.util.Objects;
import java.util.function.Consumer;

public final class OptionInstance<T> {
    private final String caption;
    private final Consumer<T> onValueUpdate;
    private T value;

    public OptionInstance(String caption, T initialValue, Consumer<T> onValueUpdate) {
        this.caption = caption;
        this.value = initialValue;
        this.onValueUpdate = onValueUpdate;
    }

    public T get() {
        return this.value;
    }

    public void set(T value) {
        T newValue = Objects.requireNonNull(value);
        if (!newValue.equals(this.value)) {
            this.value = newValue;
            this.onValueUpdate.accept(newValue);
        }
    }

    @Override
    public String toString() {
        return this.caption;
    }
}

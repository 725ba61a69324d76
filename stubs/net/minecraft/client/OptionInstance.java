// Stand-in for Minecraft 1.21.1's net.minecraft.client.OptionInstance: one option value (no widget, codec, value set or setter).
package net.minecraft.client;

public final class OptionInstance<T> {
    private final T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() {
        return this.value;
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.core.Holder: a wrapped registry value (SoundEvents.UI_BUTTON_CLICK is one).
package net.minecraft.core;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
    }
}

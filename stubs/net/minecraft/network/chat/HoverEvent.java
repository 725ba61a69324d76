// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.HoverEvent: the tooltip shown over styled chat text.
package net.minecraft.network.chat;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getValue(Action<T> action) {
        return this.action == action ? (T) this.value : null;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof HoverEvent event && this.action == event.action && Objects.equals(this.value, event.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.action, this.value);
    }

    public static class Action<T> {
        /**
         * Only text tooltips exist here, while the game also has SHOW_ITEM and SHOW_ENTITY
         * actions.
         */
        public static final Action<Component> SHOW_TEXT = new Action<>();

        private Action() {
        }
    }
}

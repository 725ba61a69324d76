// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.ClickEvent: what clicking styled chat text does.
package net.minecraft.network.chat;

import java.util.Objects;

public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() {
        return this.action;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ClickEvent event && this.action == event.action && this.value.equals(event.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.action, this.value);
    }

    /**
     * The game also has OPEN_FILE, CHANGE_PAGE and COPY_TO_CLIPBOARD actions.
     */
    public enum Action {
        OPEN_URL,
        RUN_COMMAND,
        SUGGEST_COMMAND
    }
}

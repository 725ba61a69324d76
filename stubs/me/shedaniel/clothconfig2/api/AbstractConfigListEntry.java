// Stand-in for Cloth Config's me.shedaniel.clothconfig2.api.AbstractConfigListEntry: one setting row with its
// name, current value, error and save consumer. Real entries draw and take input themselves; here each hands
// the config screen a vanilla widget that edits its value (standInWidget).
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractConfigListEntry<T> {
    private final Component fieldName;
    @Nullable
    private final Consumer<T> saveConsumer;

    protected AbstractConfigListEntry(Component fieldName, @Nullable Consumer<T> saveConsumer) {
        this.fieldName = fieldName;
        this.saveConsumer = saveConsumer;
    }

    public Component getFieldName() {
        return fieldName;
    }

    public abstract T getValue();

    public Optional<Component> getError() {
        return Optional.empty();
    }

    public void save() {
        if (saveConsumer != null && getError().isEmpty()) {
            saveConsumer.accept(getValue());
        }
    }

    // Whether the row is the entry alone across the list (no name column): text and sub-category headers.
    public boolean standInFullRow() {
        return false;
    }

    // The widget editing this entry at x/y (row height 24), or null for a text-only row; refresh rebuilds the screen.
    @Nullable
    public abstract AbstractWidget standInWidget(Font font, int x, int y, int width, Runnable refresh);

    // Rows shown under this one (an expanded sub-category's entries).
    public List<AbstractConfigListEntry<?>> standInChildren() {
        return List.of();
    }
}

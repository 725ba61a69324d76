// Stand-in for Cloth Config's SubCategoryBuilder: a collapsible group of entries (collapsed at first); its
// header button expands or collapses it, and saving it saves every entry in it.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Only add and build are offered here, whereas Cloth Config's SubCategoryBuilder is itself a List
 * of entries and has setExpanded.
 */
public final class SubCategoryBuilder {
    private final Component fieldNameKey;
    private final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();

    public SubCategoryBuilder(Component fieldNameKey) {
        this.fieldNameKey = fieldNameKey;
    }

    public boolean add(AbstractConfigListEntry<?> entry) {
        return entries.add(entry);
    }

    public AbstractConfigListEntry<List<AbstractConfigListEntry<?>>> build() {
        List<AbstractConfigListEntry<?>> children = List.copyOf(entries);
        return new AbstractConfigListEntry<>(fieldNameKey, null) {
            private boolean expanded;

            @Override
            public List<AbstractConfigListEntry<?>> getValue() {
                return children;
            }

            @Override
            public Optional<Component> getError() {
                return children.stream().flatMap(child -> child.getError().stream()).findFirst();
            }

            @Override
            public void save() {
                children.forEach(AbstractConfigListEntry::save);
            }

            @Override
            public boolean standInFullRow() {
                return true;
            }

            @Override
            public AbstractWidget standInWidget(Font font, int x, int y, int width, Runnable refresh) {
                return Button.builder(Component.literal(expanded ? "▼ " : "▶ ").append(getFieldName()), button -> {
                    expanded = !expanded;
                    refresh.run();
                }).bounds(x, y, width, 20).build();
            }

            @Override
            public List<AbstractConfigListEntry<?>> standInChildren() {
                return expanded ? children : List.of();
            }
        };
    }
}

// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.ClothConfigScreen: category tabs, a scrollable
// list of rows (name on the left, the entry's widget on the right) and Save Changes (Escape cancels).
// Save is disabled while an entry has an error; it saves every entry, then runs the saving runnable.
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

public class ClothConfigScreen extends Screen {
    private static final int TOP = 48;
    private static final int ROW_HEIGHT = 24;
    private static final int WIDGET_WIDTH = 150;

    @Nullable
    private final Screen parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;
    private final List<Row> rows = new ArrayList<>();
    private int selectedCategory;
    private int scroll;
    private int contentHeight;
    private Button saveButton;

    public ClothConfigScreen(@Nullable Screen parent, Component title, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    @Override
    protected void init() {
        rows.clear();
        int tabWidth = categories.isEmpty() ? 0 : Math.min(120, (this.width - 20) / categories.size());
        for (int i = 0; i < categories.size(); i++) {
            int index = i;
            Button tab = this.addRenderableWidget(Button.builder(categories.get(i).getCategoryKey(), button -> {
                selectedCategory = index;
                scroll = 0;
                this.rebuildWidgets();
            }).bounds(10 + i * tabWidth, 20, tabWidth - 2, 20).build());
            tab.active = i != selectedCategory;
        }
        if (!categories.isEmpty()) {
            contentHeight = addRows(categories.get(selectedCategory).getEntries(), 0, TOP - scroll) - (TOP - scroll);
        }
        if (scroll > maxScroll()) {
            scroll = maxScroll(); // the list got shorter (a sub-category collapsed)
            this.rebuildWidgets();
            return;
        }
        saveButton = this.addRenderableWidget(Button.builder(Component.literal("Save Changes"), button -> save())
                .bounds(this.width / 2 - 75, this.height - 26, 150, 20).build());
    }

    private int addRows(List<AbstractConfigListEntry<?>> entries, int indent, int y) {
        for (AbstractConfigListEntry<?> entry : entries) {
            int x = 10 + indent;
            boolean fullRow = entry.standInFullRow();
            int widgetX = fullRow ? x : this.width - 10 - WIDGET_WIDTH;
            int widgetWidth = fullRow ? this.width - 10 - x : WIDGET_WIDTH;
            AbstractWidget widget = entry.standInWidget(this.font, widgetX, y, widgetWidth, this::rebuildWidgets);
            List<FormattedCharSequence> lines = fullRow && widget == null
                    ? this.font.split(entry.getFieldName(), widgetWidth) : List.of();
            int height = lines.isEmpty() ? ROW_HEIGHT : lines.size() * 10 + 4;
            if (y >= TOP && y + height <= listBottom()) {
                if (widget != null) {
                    this.addRenderableWidget(widget);
                }
                rows.add(new Row(entry, x, y, fullRow, lines));
            }
            y += height;
            y = addRows(entry.standInChildren(), indent + 10, y);
        }
        return y;
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - (listBottom() - TOP));
    }

    private int listBottom() {
        return this.height - 44;
    }

    private Optional<Component> firstError() {
        for (ConfigCategory category : categories) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                if (entry.getError().isPresent()) {
                    return entry.getError();
                }
            }
        }
        return Optional.empty();
    }

    private void save() {
        for (ConfigCategory category : categories) {
            category.getEntries().forEach(AbstractConfigListEntry::save);
        }
        savingRunnable.run();
        this.minecraft.setScreen(parent);
    }

    @Override
    public void onClose() {
        // Returns straight to the parent and drops any edits, whereas Cloth Config can first ask
        // for confirmation when entries were edited.
        this.minecraft.setScreen(parent);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(scrollY) * ROW_HEIGHT));
        this.rebuildWidgets();
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Optional<Component> error = firstError();
        saveButton.active = error.isEmpty();
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 6, 0xFFFFFFFF);
        for (Row row : rows) {
            for (int i = 0; i < row.lines().size(); i++) {
                graphics.drawString(this.font, row.lines().get(i), row.x(), row.y() + 2 + i * 10, 0xFFFFFFFF);
            }
            if (!row.fullRow()) {
                graphics.drawString(this.font, row.entry().getFieldName(), row.x(), row.y() + 6, 0xFFFFFFFF);
            }
        }
        error.ifPresent(message -> graphics.drawCenteredString(this.font, message, this.width / 2, this.height - 38, 0xFFFF5555));
    }

    private record Row(AbstractConfigListEntry<?> entry, int x, int y, boolean fullRow, List<FormattedCharSequence> lines) {
    }
}

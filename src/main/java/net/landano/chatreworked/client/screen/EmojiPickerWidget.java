package net.landano.chatreworked.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.landano.chatreworked.client.chat.emoji.EmojiEntry;
import net.landano.chatreworked.config.ModConfigs;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Renders and controls the in-game emoji picker.
 */
public final class EmojiPickerWidget extends AbstractWidget {
    private static final int panelBackground = 0xF0181818;
    private static final int panelBorder = 0xFF707070;
    private static final int tileBackgroundHovered = 0xFF555555;
    private static final int sectionLine = 0xFF606060;
    private static final int titleColor = 0xFFBEBEBE;
    private static final int textColor = 0xFFFFFFFF;
    private static final int scrollbarTrack = 0x80202020;
    private static final int scrollbarThumb = 0xFF808080;
    private static final int scrollbarThumbHovered = 0xFFA0A0A0;

    private static final int padding = 5;
    private static final int searchHeight = 14;
    private static final int searchBottomMargin = 4;
    private static final int tileSize = 14;
    private static final int supportedGlyphWidth = 8;
    private static final int scrollbarWidth = 4;
    private static final int scrollbarGap = 2;
    private static final int minimumThumbHeight = 12;
    private static final int scrollStep = 28;

    private final Font font;
    private final EditBox searchBox;
    private final Consumer<String> onEmojiSelected;
    private final List<EmojiEntry> allEntries;
    private final int maxHeight;
    private final int bottomAnchorY;
    private final List<EmojiHitBox> visibleHitBoxes = new ArrayList<>();

    private List<EmojiEntry> supportedResults = List.of();
    private List<EmojiEntry> unsupportedResults = List.of();

    private EmojiEntry hoveredEntry;

    private double scrollOffset;
    private int contentHeight;
    private boolean draggingScrollbar;
    private int scrollbarGrabOffset;

    /**
     * Creates a picker panel anchored at the bottom of the chat composer.
     *
     * @param x picker x position
     * @param y picker y position
     * @param width picker width
     * @param height maximum picker height
     * @param font font renderer
     * @param allEntries complete emoji catalog
     * @param onEmojiSelected callback for inserted emoji strings
     */
    public EmojiPickerWidget(
            int x,
            int y,
            int width,
            int height,
            Font font,
            List<EmojiEntry> allEntries,
            Consumer<String> onEmojiSelected
    ) {
        super(
                x,
                y,
                width,
                height,
                Component.translatable("gui.chatreworked.emoji_picker")
        );

        this.maxHeight = height;
        // The bottom edge is fixed at y + height, so fitting the height moves the top instead and
        // the panel grows upward. For example, y 100 and height 200 give an anchor of 300, and a
        // panel 80 high then starts at 220.
        this.bottomAnchorY = y + height;
        this.font = font;
        this.allEntries = allEntries;
        this.onEmojiSelected = onEmojiSelected;

        this.searchBox = new EditBox(
                font,
                x + padding,
                y + padding,
                width - padding * 2,
                searchHeight,
                Component.translatable("gui.chatreworked.search_emojis")
        );
        this.searchBox.setMaxLength(64);
        this.searchBox.setHint(Component.translatable("gui.chatreworked.search_emojis"));
        // Every edit rebuilds the result lists, which also resets scrolling to the top and refits
        // the panel height.
        this.searchBox.setResponder(ignored -> rebuildResults());

        rebuildResults();
    }

    /**
     * Checks whether the picker panel is currently visible.
     *
     * @return true when visible
     */
    public boolean isOpen() {
        return this.visible;
    }

    /**
     * Shows or hides the emoji picker without changing the composer layout.
     *
     * @param open true to show the picker
     */
    public void setOpen(boolean open) {
        this.visible = open;
        // Active follows visibility, so a hidden picker is also inactive.
        this.active = open;

        if (open) {
            // The lists are rebuilt on open so the current search text and the unsupported-emoji
            // setting apply even if they changed while the picker was hidden.
            rebuildResults();
        } else {
            // Closing drops any drag and all focus, so later key presses or drags do not act on
            // the hidden panel.
            this.draggingScrollbar = false;
            this.searchBox.setFocused(false);
            super.setFocused(false);
        }
    }

    /**
     * Focuses the search box inside the picker.
     */
    public void focusSearch() {
        super.setFocused(true);
        this.searchBox.setFocused(true);
    }

    /**
     * Removes focus from the search box inside the picker.
     */
    public void blurSearch() {
        this.searchBox.setFocused(false);
        super.setFocused(false);
    }

    /**
     * Checks whether the search box is currently focused.
     *
     * @return true when the search box is focused
     */
    public boolean isSearchFocused() {
        // The visibility check keeps a hidden picker from reporting search focus, even if the box
        // still holds it.
        return this.visible && this.searchBox.isFocused();
    }

    /**
     * Checks whether a screen position lies inside the picker panel.
     *
     * @param mouseX screen x position
     * @param mouseY screen y position
     * @return true when inside the panel bounds
     */
    public boolean isInsidePicker(double mouseX, double mouseY) {
        return isInside(
                mouseX,
                mouseY,
                this.getX(),
                this.getY(),
                this.width,
                this.height
        );
    }

    /**
     * Recomputes searchable emoji sections from the search text and configuration and fits the panel to them.
     */
    private void rebuildResults() {
        String query = this.searchBox.getValue();
        // The same setting is read again during layout and rendering. The number of sections shown
        // follows that setting at the moment of use.
        boolean showUnsupported = ModConfigs.CLIENT.get().emojis.showUnsupportedEmojisInPicker;

        this.supportedResults = this.allEntries.stream()
                .filter(EmojiEntry::supported)
                .filter(entry -> entry.matches(query))
                .toList();

        this.unsupportedResults = showUnsupported
                ? this.allEntries.stream()
                        .filter(entry -> !entry.supported())
                        .filter(entry -> entry.matches(query))
                        .toList()
                : List.of();

        // The scroll position is reset before fitting, so a new result set always opens at its
        // first row.
        this.scrollOffset = 0.0D;
        fitHeightToResults();
    }

    /**
     * Resizes the panel so it only grows as large as the current result set needs.
     */
    private void fitHeightToResults() {
        int requiredContentHeight = calculateContentHeight();
        // This is the height outside the results: 5 + 14 + 4 + 5 = 28 pixels. With two untitled
        // rows of 14 the panel wants 56 pixels, capped at maxHeight.
        int fixedHeight = padding + searchHeight + searchBottomMargin + padding;
        int desiredHeight = Math.min(this.maxHeight, fixedHeight + requiredContentHeight);
        int newY = this.bottomAnchorY - desiredHeight;

        this.height = desiredHeight;
        this.setY(newY);
        // The search box keeps its place at the top of the panel, because the panel top moves
        // whenever the height changes.
        this.searchBox.setY(newY + padding);

        // The content height is set after the panel height, so clampScroll works with the new
        // viewport.
        this.contentHeight = requiredContentHeight;
        clampScroll();
    }

    /**
     * Calculates the content height for the currently visible result sections.
     *
     * @return content height in pixels
     */
    private int calculateContentHeight() {
        boolean showUnsupported = ModConfigs.CLIENT.get().emojis.showUnsupportedEmojisInPicker;

        if (showUnsupported) {
            return calculateSectionHeight(this.supportedResults, true)
                    + 2
                    + calculateSectionHeight(this.unsupportedResults, true);
        }

        return calculateSectionHeight(this.supportedResults, false);
    }

    /**
     * Calculates the height of one emoji section.
     *
     * @param entries section entries
     * @param showTitle whether a section title and separator are shown
     * @return section height in pixels
     */
    private int calculateSectionHeight(List<EmojiEntry> entries, boolean showTitle) {
        int height = 0;

        if (showTitle) {
            // A titled section reserves 3 pixels above the title, one line of text and 3 pixels
            // below it.
            height += 3 + this.font.lineHeight + 3;
        }

        if (entries.isEmpty()) {
            // An empty section still takes one text line for the "no results" message plus 3
            // pixels.
            return height + this.font.lineHeight + 3;
        }

        int availableWidth = getGridRight() - getContentLeft();
        // There is always at least one column, so the row division and the index modulo never
        // divide by zero on a very narrow panel. For example, a width of 150 leaves 150 − 10 − 6 =
        // 134 pixels for the grid, which gives 9 columns.
        int columns = Math.max(1, availableWidth / tileSize);
        // This is ceiling division: 20 entries in 9 columns need 3 rows.
        int rows = (entries.size() + columns - 1) / columns;

        return height + rows * tileSize;
    }

    @Override
    /**
     * Draws the emoji picker panel, search box, visible tiles and scrollbar.
     */
    protected void renderWidget(
            GuiGraphics graphics,
            int mouseX,
            int mouseY,
            float deltaTick
    ) {
        graphics.pose().pushPose();
        // The panel is drawn at a raised depth so it sits above whatever was drawn beneath it. The
        // pose is restored at the end of the method.
        graphics.pose().translate(0.0F, 0.0F, 200.0F);

        graphics.fill(
                this.getX(),
                this.getY(),
                this.getX() + this.width,
                this.getY() + this.height,
                panelBackground
        );

        graphics.renderOutline(
                this.getX(),
                this.getY(),
                this.width,
                this.height,
                panelBorder
        );

        this.searchBox.render(graphics, mouseX, mouseY, deltaTick);

        int contentLeft = getContentLeft();
        int contentTop = getContentTop();
        int contentRight = getContentRight();
        int contentBottom = getContentBottom();

        // Hit boxes and the hovered entry are rebuilt every frame from the tiles actually drawn.
        // Clicks therefore use the layout of the last rendered frame.
        this.visibleHitBoxes.clear();
        this.hoveredEntry = null;

        // The scissor clips tiles that are partly scrolled under the search box or the bottom
        // padding.
        graphics.enableScissor(
                contentLeft,
                contentTop,
                contentRight,
                contentBottom
        );

        // Content is drawn shifted up by the scroll offset, truncated to whole pixels.
        int currentY = contentTop - (int) this.scrollOffset;
        boolean showUnsupported = ModConfigs.CLIENT.get().emojis.showUnsupportedEmojisInPicker;

        if (showUnsupported) {
            currentY = renderSection(
                    graphics,
                    Component.translatable("gui.chatreworked.supported_emojis"),
                    this.supportedResults,
                    currentY,
                    mouseX,
                    mouseY,
                    contentTop,
                    contentBottom,
                    true
            );
            currentY += 2;

            currentY = renderSection(
                    graphics,
                    Component.translatable("gui.chatreworked.unsupported_emojis"),
                    this.unsupportedResults,
                    currentY,
                    mouseX,
                    mouseY,
                    contentTop,
                    contentBottom,
                    true
            );
        } else {
            currentY = renderSection(
                    graphics,
                    Component.empty(),
                    this.supportedResults,
                    currentY,
                    mouseX,
                    mouseY,
                    contentTop,
                    contentBottom,
                    false
            );
        }

        // The height measured while drawing replaces the precomputed estimate, so the scroll
        // limits and the thumb follow what was really laid out. It is never negative.
        this.contentHeight = Math.max(0, currentY + (int) this.scrollOffset - contentTop);

        graphics.disableScissor();

        // The offset is clamped after measuring, so content that shrank cannot leave the view
        // scrolled past its end.
        clampScroll();
        renderScrollbar(graphics, mouseX, mouseY);

        // The tooltip is drawn after the scissor is disabled, so it is not clipped to the
        // viewport.
        if (this.hoveredEntry != null) {
            graphics.renderTooltip(
                    this.font,
                    Component.literal(this.hoveredEntry.name()),
                    mouseX,
                    mouseY
            );
        }

        graphics.pose().popPose();
    }

    /**
     * Renders a single result section.
     *
     * @param graphics graphics context
     * @param title section title
     * @param entries emoji entries in the section
     * @param y current section y position
     * @param mouseX mouse x position
     * @param mouseY mouse y position
     * @param clipTop visible content top
     * @param clipBottom visible content bottom
     * @param showTitle whether a section title and separator are shown
     * @return next y position after the section
     */
    private int renderSection(
            GuiGraphics graphics,
            Component title,
            List<EmojiEntry> entries,
            int y,
            int mouseX,
            int mouseY,
            int clipTop,
            int clipBottom,
            boolean showTitle
    ) {
        int contentLeft = getContentLeft();
        int gridRight = getGridRight();

        if (showTitle) {
            graphics.fill(
                    contentLeft,
                    y,
                    gridRight,
                    y + 1,
                    sectionLine
            );

            // The title text starts 3 pixels below the 1-pixel separator line.
            y += 3;
            graphics.drawString(
                    this.font,
                    title,
                    contentLeft,
                    y,
                    titleColor,
                    false
            );
            y += this.font.lineHeight + 2;
        }

        if (entries.isEmpty()) {
            graphics.drawString(
                    this.font,
                    Component.translatable("gui.chatreworked.no_emoji_results"),
                    contentLeft,
                    y,
                    titleColor,
                    false
            );

            // An empty section ends one text line plus 3 pixels below its start.
            return y + this.font.lineHeight + 3;
        }

        int availableWidth = gridRight - contentLeft;
        int columns = Math.max(1, availableWidth / tileSize);

        for (int index = 0; index < entries.size(); index++) {
            int column = index % columns;
            int row = index / columns;
            int tileX = contentLeft + column * tileSize;
            int tileY = y + row * tileSize;

            // Tiles entirely outside the viewport are skipped. They get no hit box, so they cannot
            // be clicked.
            if (tileY + tileSize <= clipTop || tileY >= clipBottom) {
                continue;
            }

            EmojiEntry entry = entries.get(index);
            // Hover also requires the mouse to be inside the viewport band, so a clipped part of a
            // tile does not highlight or show a tooltip.
            boolean hovered = mouseY >= clipTop
                    && mouseY < clipBottom
                    && isInside(
                            mouseX,
                            mouseY,
                            tileX,
                            tileY,
                            tileSize,
                            tileSize
                    );

            if (hovered) {
                graphics.fill(
                        tileX,
                        tileY,
                        tileX + tileSize,
                        tileY + tileSize,
                        tileBackgroundHovered
                );
                this.hoveredEntry = entry;
            }

            renderEmoji(graphics, entry, tileX, tileY);
            this.visibleHitBoxes.add(new EmojiHitBox(entry, tileX, tileY, tileSize));
        }

        // Rows are counted over all entries, including skipped ones, so the section height does
        // not depend on the scroll position.
        int rows = (entries.size() + columns - 1) / columns;
        return y + rows * tileSize;
    }

    /**
     * Renders one emoji glyph inside a tile.
     *
     * @param graphics graphics context
     * @param entry emoji entry
     * @param tileX tile x position
     * @param tileY tile y position
     */
    private void renderEmoji(
            GuiGraphics graphics,
            EmojiEntry entry,
            int tileX,
            int tileY
    ) {
        String emoji = entry.value();
        int emojiX;

        if (entry.supported()) {
            // Supported glyphs are centred as if 8 pixels wide: (14 − 8) / 2 gives a 3-pixel
            // offset. Other strings are measured with the font.
            emojiX = tileX + (tileSize - supportedGlyphWidth) / 2;
        } else {
            int emojiWidth = this.font.width(emoji);
            emojiX = tileX + (tileSize - emojiWidth) / 2;
        }

        // With a line height of 9, for example, (14 − 9) / 2 + 1 places the text 3 pixels below
        // the tile top.
        int emojiY = tileY + (tileSize - this.font.lineHeight) / 2 + 1;

        graphics.drawString(
                this.font,
                emoji,
                emojiX,
                emojiY,
                textColor,
                false
        );
    }

    /**
     * Renders the custom scrollbar when the result set exceeds the visible area.
     *
     * @param graphics graphics context
     * @param mouseX mouse x position
     * @param mouseY mouse y position
     */
    private void renderScrollbar(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!hasScrollbar()) {
            return;
        }

        int trackX = getScrollbarX();
        int trackTop = getContentTop();
        int trackBottom = getContentBottom();
        int thumbY = getScrollbarThumbY();
        int thumbHeight = getScrollbarThumbHeight();

        graphics.fill(
                trackX,
                trackTop,
                trackX + scrollbarWidth,
                trackBottom,
                scrollbarTrack
        );

        boolean hovered = isInside(
                mouseX,
                mouseY,
                trackX,
                thumbY,
                scrollbarWidth,
                thumbHeight
        );

        graphics.fill(
                trackX,
                thumbY,
                trackX + scrollbarWidth,
                thumbY + thumbHeight,
                hovered || this.draggingScrollbar ? scrollbarThumbHovered : scrollbarThumb
        );
    }

    @Override
    /**
     * Handles search focus, emoji insertion and scrollbar drag start.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled. Clicks outside the panel return false so other widgets
        // can still receive them.
        if (!this.visible || button != 0 || !isInsidePicker(mouseX, mouseY)) {
            return false;
        }

        // The search box gets the click first. A hit there also focuses the picker itself.
        if (this.searchBox.mouseClicked(mouseX, mouseY, button)) {
            focusSearch();
            return true;
        }

        // Grabbing the lane away from the thumb jumps the thumb to the cursor, as handled in
        // beginScrollbarDrag.
        if (isInsideScrollbar(mouseX, mouseY) && hasScrollbar()) {
            beginScrollbarDrag(mouseY);
            return true;
        }

        for (EmojiHitBox hitBox : this.visibleHitBoxes) {
            // The viewport check rejects clicks on the clipped parts of tiles under the search box
            // or the bottom padding.
            if (hitBox.contains(mouseX, mouseY) && mouseY >= getContentTop() && mouseY < getContentBottom()) {
                this.onEmojiSelected.accept(hitBox.entry().value());
                return true;
            }
        }

        // Any other click inside the panel is consumed so it does not fall through to what lies
        // beneath.
        return true;
    }

    @Override
    /**
     * Scrolls the emoji grid by a fixed number of rows per wheel step.
     */
    public boolean mouseScrolled(
            double mouseX,
            double mouseY,
            double horizontalAmount,
            double verticalAmount
    ) {
        if (!this.visible || !isInsidePicker(mouseX, mouseY)) {
            return false;
        }

        // A positive wheel amount scrolls up. One notch moves 28 pixels, which is two tile rows.
        setScrollOffset(this.scrollOffset - verticalAmount * scrollStep);
        return true;
    }

    @Override
    /**
     * Updates scrollbar position while the thumb is being dragged.
     */
    public boolean mouseDragged(
            double mouseX,
            double mouseY,
            int button,
            double dragX,
            double dragY
    ) {
        // Drags only matter once a left-button press has started on the scrollbar.
        if (!this.visible || button != 0 || !this.draggingScrollbar) {
            return false;
        }

        updateScrollbarDrag(mouseY);
        return true;
    }

    @Override
    /**
     * Stops scrollbar dragging on mouse release.
     */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // The release is not gated on visibility, so a drag state always ends on a left-button
        // release.
        if (button != 0 || !this.draggingScrollbar) {
            return false;
        }

        this.draggingScrollbar = false;
        return true;
    }

    @Override
    /**
     * Forwards editing keys to the focused search box.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Keys reach the search box only while it has focus. Otherwise they are reported as
        // unhandled.
        return this.visible
                && this.searchBox.isFocused()
                && this.searchBox.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    /**
     * Forwards typed characters to the focused search box.
     */
    public boolean charTyped(char character, int modifiers) {
        return this.visible
                && this.searchBox.isFocused()
                && this.searchBox.charTyped(character, modifiers);
    }

    @Override
    /**
     * Cascades focus changes to the embedded search box.
     */
    public void setFocused(boolean focused) {
        super.setFocused(focused);

        // Losing focus also blurs the search box. Gaining focus leaves the search box as it was.
        if (!focused) {
            this.searchBox.setFocused(false);
        }
    }

    /**
     * Starts a scrollbar drag at the given mouse y position.
     *
     * @param mouseY mouse y position
     */
    private void beginScrollbarDrag(double mouseY) {
        int thumbY = getScrollbarThumbY();
        int thumbHeight = getScrollbarThumbHeight();

        // Grabbing the thumb keeps the grab point under the cursor, so the thumb does not jump.
        // Pressing elsewhere on the track centres the thumb on the cursor and scrolls there at
        // once.
        if (mouseY >= thumbY && mouseY < thumbY + thumbHeight) {
            this.scrollbarGrabOffset = (int) mouseY - thumbY;
        } else {
            this.scrollbarGrabOffset = thumbHeight / 2;
            updateScrollbarDrag(mouseY);
        }

        this.draggingScrollbar = true;
    }

    /**
     * Converts scrollbar thumb drag position into a content scroll offset.
     *
     * @param mouseY mouse y position
     */
    private void updateScrollbarDrag(double mouseY) {
        int trackTop = getContentTop();
        int trackHeight = getViewportHeight();
        int thumbHeight = getScrollbarThumbHeight();
        int movementRange = trackHeight - thumbHeight;

        // There is no movement range when the thumb fills the whole track. In that case nothing
        // can scroll.
        if (movementRange <= 0) {
            setScrollOffset(0.0D);
            return;
        }

        double thumbTop = mouseY - this.scrollbarGrabOffset;
        // This fraction may fall outside 0 to 1 and is clamped by setScrollOffset. For example, a
        // track of 100 with a thumb of 25 gives a range of 75, so a thumb top 30 pixels down maps
        // to 0.4 of the maximum scroll.
        double normalized = (thumbTop - trackTop) / movementRange;

        setScrollOffset(normalized * getMaxScroll());
    }

    /**
     * Sets the current content scroll offset.
     *
     * @param value requested scroll offset in pixels
     */
    private void setScrollOffset(double value) {
        // The maximum is never negative, so the result always lies between 0 and the maximum.
        this.scrollOffset = Math.max(0.0D, Math.min(value, getMaxScroll()));
    }

    /**
     * Clamps the current scroll offset to the available content range.
     */
    private void clampScroll() {
        setScrollOffset(this.scrollOffset);
    }

    /**
     * Checks whether the content overflows the viewport and needs scrolling.
     *
     * @return true when a scrollbar is needed
     */
    private boolean hasScrollbar() {
        return getMaxScroll() > 0.0D;
    }

    /**
     * Checks whether the mouse is over the scrollbar lane.
     *
     * @param mouseX mouse x position
     * @param mouseY mouse y position
     * @return true when inside the scrollbar lane
     */
    private boolean isInsideScrollbar(double mouseX, double mouseY) {
        return isInside(
                mouseX,
                mouseY,
                getScrollbarX(),
                getContentTop(),
                scrollbarWidth,
                getViewportHeight()
        );
    }

    /**
     * Calculates the scrollbar x position.
     *
     * @return scrollbar x position
     */
    private int getScrollbarX() {
        return getContentRight() - scrollbarWidth;
    }

    /**
     * Calculates the visible thumb height based on content overflow.
     *
     * @return thumb height in pixels
     */
    private int getScrollbarThumbHeight() {
        int viewportHeight = getViewportHeight();

        // With no measured content, the thumb fills the whole track.
        if (this.contentHeight <= 0) {
            return viewportHeight;
        }

        // The thumb size is proportional to the visible share, using integer division. A viewport
        // of 100 over content of 400 gives 25 pixels, and it is never smaller than 12.
        return Math.max(
                minimumThumbHeight,
                viewportHeight * viewportHeight / this.contentHeight
        );
    }

    /**
     * Calculates the scrollbar thumb y position.
     *
     * @return thumb y position
     */
    private int getScrollbarThumbY() {
        int trackTop = getContentTop();
        int movementRange = getViewportHeight() - getScrollbarThumbHeight();
        double maxScroll = getMaxScroll();

        if (maxScroll <= 0.0D || movementRange <= 0) {
            return trackTop;
        }

        // For example, an offset of 150 with a maximum of 300 and a range of 75 places the thumb
        // 38 pixels below the track top.
        return trackTop + (int) Math.round(this.scrollOffset / maxScroll * movementRange);
    }

    /**
     * Gets the right edge available to emoji tiles before the scrollbar.
     *
     * @return grid right x boundary
     */
    private int getGridRight() {
        // Tiles stop before the 4-pixel scrollbar lane and a 2-pixel gap, so tiles and the lane
        // never overlap.
        return getContentRight() - scrollbarWidth - scrollbarGap;
    }

    /**
     * Gets the left edge of the result content area.
     *
     * @return content left x boundary
     */
    private int getContentLeft() {
        return this.getX() + padding;
    }

    /**
     * Gets the top edge of the result content area.
     *
     * @return content top y boundary
     */
    private int getContentTop() {
        // Results start 23 pixels below the panel top, just under the search box and its margin.
        return this.getY() + padding + searchHeight + searchBottomMargin;
    }

    /**
     * Gets the right edge of the result content area.
     *
     * @return content right x boundary
     */
    private int getContentRight() {
        return this.getX() + this.width - padding;
    }

    /**
     * Gets the bottom edge of the result content area.
     *
     * @return content bottom y boundary
     */
    private int getContentBottom() {
        return this.getY() + this.height - padding;
    }

    /**
     * Gets the visible height of the result viewport.
     *
     * @return viewport height in pixels
     */
    private int getViewportHeight() {
        return getContentBottom() - getContentTop();
    }

    /**
     * Gets the maximum content scroll offset.
     *
     * @return maximum scroll offset in pixels
     */
    private double getMaxScroll() {
        return Math.max(0.0D, this.contentHeight - getViewportHeight());
    }

    /**
     * Checks whether a point lies inside a rectangle.
     *
     * @param mouseX point x position
     * @param mouseY point y position
     * @param x rectangle x position
     * @param y rectangle y position
     * @param width rectangle width
     * @param height rectangle height
     * @return true when the point is inside the rectangle
     */
    private static boolean isInside(
            double mouseX,
            double mouseY,
            int x,
            int y,
            int width,
            int height
    ) {
        // The bounds are half-open, so adjacent tiles never both contain the same point.
        return mouseX >= x
                && mouseX < x + width
                && mouseY >= y
                && mouseY < y + height;
    }

    @Override
    protected void updateWidgetNarration(
            NarrationElementOutput narrationOutput
    ) {
        this.defaultButtonNarrationText(narrationOutput);
    }

    /**
     * This records a square tile as drawn in the last frame, together with the entry inserted when
     * it is clicked.
     */
    private record EmojiHitBox(EmojiEntry entry, int x, int y, int size) {
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= x
                    && mouseX < x + size
                    && mouseY >= y
                    && mouseY < y + size;
        }
    }
}

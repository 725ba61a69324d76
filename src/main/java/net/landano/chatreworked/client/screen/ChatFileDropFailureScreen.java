/*
 * Shows the dropped files whose upload was cancelled, in two groups: files that are not images and
 * files beyond the image limit. Both lists are copied at construction, so later changes to the
 * caller's lists do not show here. Each frame lays out two columns, at a quarter and three
 * quarters of the width, when both groups have entries. With one group it draws a single centred
 * column, and with none it shows only the title and button. The back button and closing both
 * return to the parent screen.
 */
package net.landano.chatreworked.client.screen;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class ChatFileDropFailureScreen extends Screen implements ChatFocusedScreen {
    private final Screen parent;
    private final List<String> notImages;
    private final List<String> tooManyImages;

    public ChatFileDropFailureScreen(Screen parent, List<String> notImages, List<String> tooManyImages) {
        super(Component.translatable("gui.chatreworked.files_upload_failed"));
        this.parent = parent;
        // List.copyOf throws on a null list or null elements.
        this.notImages = List.copyOf(notImages);
        this.tooManyImages = List.copyOf(tooManyImages);
    }

    @Override
    protected void init() {
        // The back button is 100 pixels wide, centred, with its top 32 pixels above the bottom
        // edge.
        this.addRenderableWidget(
                Button.builder(Component.translatable("gui.back"), button -> this.minecraft.setScreen(this.parent))
                        .bounds((this.width / 2) - 50, this.height - 32, 100, 20)
                        .build()
        );
    }

    @Override
    public void onClose() {
        // Returns to the parent rather than leaving the screen stack empty, matching the back
        // button.
        this.minecraft.setScreen(this.parent);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The superclass renders first so the title and lists are drawn over the background and
        // button.
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 20, 0xFFFFFF);

        boolean hasNotImages = !this.notImages.isEmpty();
        boolean hasTooManyImages = !this.tooManyImages.isEmpty();

        if (hasNotImages && hasTooManyImages) {
            this.renderFailureColumn(graphics, this.width / 4, 52, Component.translatable("gui.chatreworked.cancelled_uploads.not_image"), this.notImages);
            this.renderFailureColumn(graphics, this.width * 3 / 4, 52, Component.translatable("gui.chatreworked.cancelled_uploads.exceeding_limit"), this.tooManyImages);
        } else if (hasNotImages) {
            this.renderFailureColumn(graphics, this.width / 2, 52, Component.translatable("gui.chatreworked.cancelled_uploads.not_image"), this.notImages);
        } else if (hasTooManyImages) {
            this.renderFailureColumn(graphics, this.width / 2, 52, Component.translatable("gui.chatreworked.cancelled_uploads.exceeding_limit"), this.tooManyImages);
        }
    }

    private void renderFailureColumn(GuiGraphics graphics, int centerX, int y, MutableComponent heading, List<String> files) {
        // Each column is half the screen minus 24 pixels. With width 400 it is 176 wide, so the
        // columns start at x=12 and x=212, leaving gaps at the edges and between them.
        int columnWidth = (this.width / 2) - 24;
        int left = centerX - (columnWidth / 2);
        graphics.drawCenteredString(this.font, heading.withStyle(ChatFormatting.UNDERLINE), centerX, y, 0xFFFFFF);

        // The backing panel grows 10 pixels per file, matching the row step below. An empty list
        // gives a zero-height panel.
        graphics.fill(left, y + 16, left + columnWidth, y + 16 + files.size() * 10, 0x55000000);

        int cursorY = y + 16;
        for (String file : files) {
            // Quotes are added before trimming, so a long name loses its closing quote to the
            // ellipsis.
            String line = "'" + file + "'";
            graphics.drawString(this.font, trimToWidth(line, columnWidth), left, cursorY, 0xFFAAAA);
            cursorY += 10;
        }
    }

    private String trimToWidth(String text, int width) {
        // Widths are font pixels. A line that fits is returned unchanged.
        if (this.font.width(text) <= width) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = this.font.width(ellipsis);
        // Drops one trailing character at a time until the text plus "..." fits. If even the
        // ellipsis alone is too wide, the loop empties the text and only "..." is returned.
        while (!text.isEmpty() && this.font.width(text) + ellipsisWidth > width) {
            text = text.substring(0, text.length() - 1);
        }
        return text + ellipsis;
    }
}

/*
 * Draws one darkened overlay row for an image attachment in the chat composer, showing the file
 * name, a spoiler toggle and the inherited cancel control. Rows are stacked upward by attachment
 * index. Every lookup and change goes through the shared ClientChatComposerState using that index.
 * Clicking the spoiler square toggles the flag, and cancelling removes the attachment and hides
 * this widget.
 */
package net.landano.chatreworked.client.screen;

import java.awt.Rectangle;
import java.nio.file.Path;

import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Overlay widget drawn over an image attachment chip, showing the file name, a spoiler toggle and a cancel button.
 */
public class ImageAttachmentChipOverlayWidget extends AbstractChatComposerCancelableWidget {
    /**
     * Fixed at construction and used for every state lookup, so it is not updated if other
     * attachments are removed.
     */
    private final int imageIndex;

    /**
     * Whether this widget was removed.
     */
    public boolean removed = false;

    public ImageAttachmentChipOverlayWidget(int x, int startY, int width, int height, int imageIndex) {
        // Each row sits height + 2 pixels above the previous one; for example, height 12 and index
        // 2 give y = startY - 28.
        super(x, startY - imageIndex * (height + 2), width, height, Component.translatable("gui.chatreworked.image_attachment_chip_overlay"));
        this.imageIndex = imageIndex;
    }

    private Path getImagePath() {
        // An index at or past the current count yields null, and the name is then not drawn.
        if (this.imageIndex >= ClientChatComposerState.imageAttachmentCount()) {
            return null;
        }
        return ClientChatComposerState.imageAttachments().get(this.imageIndex).path();
    }

    public int getImageIndex() {
        return this.imageIndex;
    }

    private Rectangle getSpoilerButtonBounds() {
        // A square of side height - 2 placed one pixel left of the cancel button; for example,
        // height 12 gives a 10 by 10 square.
        var size = this.getHeight() - 2;
        var cancel = this.getCancelButtonBounds();
        return new Rectangle(cancel.x - size - 1, this.getY() + 1, size, size);
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        var spoilerBounds = this.getSpoilerButtonBounds();
        var spoilerHovered = spoilerBounds.contains(mouseX, mouseY);
        guiGraphics.pose().pushPose();
        // The depth shift lasts only until popPose, so the tooltip drawn after it is not pushed
        // back.
        guiGraphics.pose().translate(0, 0, -500);
        guiGraphics.fill(this.getX(), this.getY(), this.getX() + this.getWidth(), this.getY() + this.getHeight(), 0xB0000000);

        var minecraft = Minecraft.getInstance();
        Font font = minecraft.font;
        var textLeft = this.getX() + 1;
        var textRight = spoilerBounds.x - 1;
        // Name text is cut off before it reaches the spoiler square.
        var availableTextWidth = textRight - textLeft;
        var imagePath = this.getImagePath();
        if (imagePath != null) {
            // A path with no file name part, such as a root, falls back to its full string.
            var name = imagePath.getFileName() == null ? imagePath.toString() : imagePath.getFileName().toString();
            var trimmedName = font.plainSubstrByWidth(name, availableTextWidth);
            guiGraphics.drawString(font, Component.literal(trimmedName), this.getX() + 3, this.getY() + 2, 0xFFCCCCCC);
        }

        this.renderSpoilerButton(guiGraphics, mouseX, mouseY);

        super.renderWidget(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.pose().popPose();

        if (spoilerHovered) {
            var tooltipKey = ClientChatComposerState.isImageSpoiler(this.imageIndex)
                    ? "gui.chatreworked.image_spoiler.disable"
                    : "gui.chatreworked.image_spoiler.enable";
            guiGraphics.renderTooltip(font, Component.translatable(tooltipKey), mouseX, mouseY);
        }
    }

    private void renderSpoilerButton(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        var bounds = this.getSpoilerButtonBounds();
        var spoiler = ClientChatComposerState.isImageSpoiler(this.imageIndex);
        var hovered = bounds.contains(mouseX, mouseY);

        // The spoiler state wins over hover, so an active toggle keeps its blue colour while
        // hovered.
        var background = spoiler ? 0xFF355A7A : hovered ? 0xFF555555 : 0xFF000000;
        var foreground = spoiler ? 0xFFFFFF : 0xFF707070;

        // These three fills draw the square with each corner pixel left out, giving slightly
        // rounded corners.
        guiGraphics.fill(bounds.x + 1, bounds.y, bounds.x + bounds.width - 1, bounds.y + 1, background);
        guiGraphics.fill(bounds.x, bounds.y + 1, bounds.x + bounds.width, bounds.y + bounds.height - 1, background);
        guiGraphics.fill(bounds.x + 1, bounds.y + bounds.height - 1, bounds.x + bounds.width - 1, bounds.y + bounds.height, background);

        guiGraphics.drawCenteredString(Minecraft.getInstance().font, Component.literal("S"), bounds.x + bounds.width / 2 + 1, bounds.y + 1, foreground);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button toggles, and it is checked before super so that click never reaches
        // the cancel handling.
        if (button == 0 && this.getSpoilerButtonBounds().contains(mouseX, mouseY)) {
            ClientChatComposerState.toggleImageSpoiler(this.imageIndex);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void onCancel() {
        ClientChatComposerState.removeImageAt(this.imageIndex);
        // The flag lets the owner see this row was removed, and hiding plus deactivating stops
        // further drawing and input.
        this.removed = true;
        this.visible = false;
        this.active = false;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}

/*
 * Draws a bar over the chat composer only while ClientChatComposerState reports an edit or a
 * reply. Otherwise it draws nothing and reports clicks as unhandled. Both the render and click
 * paths read the same static composer state. In reply mode it looks up the replied-to entry in
 * ClientUnifiedChatStore and shows its owner's username. Cancelling clears the reply and the edit
 * state together.
 */
package net.landano.chatreworked.client.screen;

import java.util.Optional;

import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.chat.ClientUnifiedChatStore;
import net.landano.chatreworked.client.chat.PlayerChatEntry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class ChatComposerBarOverlayWidget extends AbstractChatComposerCancelableWidget {
    public ChatComposerBarOverlayWidget(int x, int y, int width, int height) {
        super(x, y, width, height, Component.translatable("gui.chatreworked.chat_composer_bar_overlay"));
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The two fills form the background with its top corners clipped: a one-pixel top row
        // inset by one pixel each side, then the full-width body. With x=0 and width 100, the top
        // row spans 0..99 minus the edges (1..99) and the body spans 0..100.
        if (ClientChatComposerState.isEditing() || ClientChatComposerState.isReplying()) {
            // background
            guiGraphics.fill(
                    this.getX() + 1,
                    this.getY(),
                    this.getX() + this.getWidth() - 1,
                    this.getY() + 1,
                    0xB0000000);
            guiGraphics.fill(
                    this.getX(),
                    this.getY() + 1,
                    this.getX() + this.getWidth(),
                    this.getY() + this.getHeight(),
                    0xB0000000);

            // Editing is tested first, so if both modes are set, the edit label wins and no reply
            // lookup happens.
            boolean editing = ClientChatComposerState.isEditing();
            Component replyingToUser = null;

            if (!editing) {
                // Reached only when replying and not editing. A replied-to entry missing from the
                // store falls back to the translated unknown label instead of a username.
                Optional<PlayerChatEntry> optionalEntry = ClientUnifiedChatStore.findPlayerEntry(ClientChatComposerState.replyingTo().get());
                replyingToUser = optionalEntry
                        .map(playerChatEntry -> Component.literal(playerChatEntry.message().ownerUsername()))
                        .orElseGet(() -> Component.translatable("gui.chatreworked.unknown"));
            }

            // ARGB colours: opaque yellow for editing, opaque grey for replying.
            int color = editing ? 0xFFFFFF55 : 0xFFAAAAAA;
            Font font = Minecraft.getInstance().font;

            guiGraphics.drawString(
                    font,
                    editing ? Component.translatable("gui.chatreworked.editing_message") : Component.translatable("gui.chatreworked.replying_to", replyingToUser),
                    this.getX() + 3,
                    this.getY() + 2,
                    color);

            // The superclass draws after the background and label so its cancel control sits on
            // top, and it draws only while the bar is visible.
            super.renderWidget(guiGraphics, mouseX, mouseY, partialTick);
        }
    }



    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // While hidden, returning false lets the screen pass the click to other widgets under the
        // bar.
        if (ClientChatComposerState.isEditing() || ClientChatComposerState.isReplying()) {
            return super.mouseClicked(x, y, button);
        }

        return false;
    }

    @Override
    public void onCancel() {
        // Both states are cleared whatever the mode, so one cancel ends whichever is active.
        ClientChatComposerState.cancelReply();
        ClientChatComposerState.cancelEdit();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}

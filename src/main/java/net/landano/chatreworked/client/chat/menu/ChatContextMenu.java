/*
 * Builds and draws the right-click popup for a chat entry and dispatches clicks to its options.
 * create picks the options from the clicked entry: copy for system entries, and for player
 * messages reply, copy, view images, plus edit and delete for allowed users. The constructor sizes
 * the box from the labels and clamps it onscreen. render and mouseClicked then map the mouse
 * position to a row using the same padding and row height. Each option's action runs only when it
 * is enabled.
 */
package net.landano.chatreworked.client.chat.menu;

import java.util.ArrayList;
import java.util.List;

import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.chat.ClientServerChatConfigHolder;
import net.landano.chatreworked.client.chat.PlayerChatEntry;
import net.landano.chatreworked.client.chat.SystemChatEntry;
import net.landano.chatreworked.client.render.PixelChatRenderer;
import net.landano.chatreworked.client.screen.ChatFocusedConfirmScreen;
import net.landano.chatreworked.client.screen.ChatImageViewerScreen;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.DeleteMessageC2SPacket;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class ChatContextMenu {
    private static final int PADDING_X = 6;
    private static final int PADDING_Y = 1;
    private static final int OPTION_HEIGHT = 12;
    private static final int MIN_WIDTH = 74;

    /**
     * List order is row order, and row i starts PADDING_Y + i * OPTION_HEIGHT below y.
     */
    private final List<ChatContextMenuOption> options;
    private int x;
    private int y;
    private int width;
    private int height;

    private ChatContextMenu(List<ChatContextMenuOption> options, int mouseX, int mouseY) {
        this.options = options;
        x = mouseX;
        y = mouseY;
        // Size must be known before clamping, because the clamp bounds depend on width and height.
        recalculateSize();
        clampToScreen();
    }

    public static ChatContextMenu create(PixelChatRenderer.ChatEntryHit hit, int mouseX, int mouseY) {
        Minecraft minecraft = Minecraft.getInstance();
        List<ChatContextMenuOption> options = new ArrayList<>();

        if (hit.entry() instanceof SystemChatEntry systemEntry) {
            options.add(new ChatContextMenuOption(Component.translatable("gui.chatreworked.context_menu.copy_text"), true,
                    () -> minecraft.keyboardHandler.setClipboard(systemEntry.copyText())));
        }

        if (hit.entry() instanceof PlayerChatEntry playerEntry) {
            boolean ownMessage = playerEntry.isOwnMessage();
            boolean hasImages = playerEntry.message().images() > 0;

            options.add(new ChatContextMenuOption(
                    Component.translatable("gui.chatreworked.context_menu.reply"),
                    true,
                    () -> ClientChatComposerState.beginReply(playerEntry.message())
            ));
            options.add(new ChatContextMenuOption(
                    Component.translatable("gui.chatreworked.context_menu.copy_text"),
                    true,
                    () -> minecraft.keyboardHandler.setClipboard(playerEntry.copyText())
            ));
            // This option is shown but disabled when the message has no images. It opens the
            // viewer at image 0 with the current screen as parent.
            options.add(new ChatContextMenuOption(
                    Component.translatable("gui.chatreworked.context_menu.view_images"),
                    hasImages,
                    () -> Minecraft.getInstance().setScreen(new ChatImageViewerScreen(minecraft.screen, playerEntry.message().id(), 0))
            ));

            if (ownMessage) {
                options.add(new ChatContextMenuOption(Component.translatable("gui.chatreworked.context_menu.edit"), true,
                        () -> ClientChatComposerState.beginEdit(playerEntry.message())));
            }

            LocalPlayer player = minecraft.player;
            // Deleting someone else's message needs permission level 1 and the server's config
            // flag, and the server receives the request either way.
            boolean canDeleteAsOperator = player != null && player.hasPermissions(1) && ClientServerChatConfigHolder.allowOperatorsDeletingOthersMessages;
            if (ownMessage || canDeleteAsOperator) {
                options.add(new ChatContextMenuOption(Component.translatable("gui.chatreworked.context_menu.delete").withStyle(ChatFormatting.RED), true,
                        () -> {
                            // Holding Shift skips the confirmation and sends the delete at once.
                            if (Screen.hasShiftDown()) {
                                ModNetworking.sendToServer(new DeleteMessageC2SPacket(playerEntry.message().id()));
                            } else {
                                // The screen open when the option is clicked is captured, so the
                                // confirm dialog returns to it whether or not the user confirms.
                                Screen previous = minecraft.screen;
                                minecraft.setScreen(new ChatFocusedConfirmScreen(
                                        confirmed -> {
                                            if (confirmed) {
                                                ModNetworking.sendToServer(new DeleteMessageC2SPacket(playerEntry.message().id()));
                                            }
                                            minecraft.setScreen(previous);
                                        },
                                        Component.translatable("gui.chatreworked.context_menu.delete.confirm"),
                                        Component.literal("'" + PlayerChatEntry.shorten(playerEntry.message().content()) + "'")
                                ));
                            }
                        }));
            }
        }

        return new ChatContextMenu(options, mouseX, mouseY);
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.pose().pushPose();
        // A z offset of 200 lifts the menu above chat content drawn at lower depth.
        graphics.pose().translate(0.0F, 0.0F, 200.0F);
        int backgroundColor = 0xC0000000;
        int outlineColor = 0xFFFFFFFF;

        graphics.fill(x, y, x + width, y + height, backgroundColor);
        // The four fills draw a one-pixel white border along the top, bottom, left and right
        // edges.
        graphics.fill(x, y, x + width, y + 1, outlineColor);
        graphics.fill(x, y + height - 1, x + width, y + height, outlineColor);
        graphics.fill(x, y, x + 1, y + height, outlineColor);
        graphics.fill(x + width - 1, y, x + width, y + height, outlineColor);

        Minecraft minecraft = Minecraft.getInstance();
        for (int i = 0; i < options.size(); i++) {
            ChatContextMenuOption option = options.get(i);
            // Example: with y = 50, row 2 starts at 50 + 1 + 24 = 75.
            int optionTop = y + PADDING_Y + i * OPTION_HEIGHT;
            boolean hovered = isInside(mouseX, mouseY) && mouseY >= optionTop && mouseY < optionTop + OPTION_HEIGHT;
            // Disabled rows get no hover highlight and are drawn in grey instead.
            if (hovered && option.enabled()) {
                graphics.fill(x + 1, optionTop, x + width - 1, optionTop + OPTION_HEIGHT, 0x40FFFFFF);
            }
            int color = option.enabled() ? 0xFFFFFFFF : 0xFF777777;
            graphics.drawString(minecraft.font, option.label(), x + PADDING_X, optionTop + 2, color);
        }
        graphics.pose().popPose();
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled, and other buttons are left for the caller.
        if (button != 0) return false;
        if (!isInside(mouseX, mouseY)) return false;

        // Example: with y = 50 and mouseY = 63.5, (63.5 - 51) / 12 = 1.04, which floors to row 1.
        // A click on the top padding at 50.5 gives -1.
        int optionIndex = Mth.floor((mouseY - y - PADDING_Y) / OPTION_HEIGHT);
        // Clicks on the padding inside the box are consumed without any action.
        if (optionIndex < 0 || optionIndex >= options.size()) return true;
        ChatContextMenuOption option = options.get(optionIndex);
        // A disabled option returns false, so the click is reported as not handled.
        if (!option.enabled()) return false;
        option.action().run();
        return true;
    }

    public boolean isInside(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private void recalculateSize() {
        Minecraft minecraft = Minecraft.getInstance();
        int widest = MIN_WIDTH;
        for (ChatContextMenuOption option : options) {
            // The width is the widest label plus both side paddings, but never less than 74.
            widest = Math.max(widest, minecraft.font.width(option.label()) + PADDING_X * 2);
        }
        width = widest;
        // Example: five options give a height of 2 + 5 * 12 = 62.
        height = PADDING_Y * 2 + options.size() * OPTION_HEIGHT;
    }

    private void clampToScreen() {
        Minecraft minecraft = Minecraft.getInstance();
        int screenWidth = minecraft.getWindow().getGuiScaledWidth();
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        // Math.max keeps the upper bound at least 0, so a menu larger than the screen is pinned to
        // the left or top edge.
        x = Mth.clamp(x, 0, Math.max(0, screenWidth - width));
        y = Mth.clamp(y, 0, Math.max(0, screenHeight - height));
    }
}

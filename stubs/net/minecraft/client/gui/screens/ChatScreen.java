// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.screens.ChatScreen: the chat input with history, suggestions,
// clickable chat, and sending through the player's connection.
package net.minecraft.client.gui.screens;

import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

public class ChatScreen extends Screen {
    private String historyBuffer = "";
    private int historyPos = -1;
    protected EditBox input;
    private String initial;
    CommandSuggestions commandSuggestions;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    // The game gives the input Minecraft.fontFilterFishy; the stand-in has one Font.
    @Override
    protected void init() {
        this.historyPos = this.minecraft.gui.getChat().getRecentChat().size();
        // The game builds this input as an anonymous EditBox subclass whose narration message also
        // appends the command suggestions' narration; here it is a plain EditBox with no such
        // override.
        this.input = new EditBox(this.font, 4, this.height - 12, this.width - 4, 12, Component.translatable("chat.editBox"));
        this.input.setMaxLength(256);
        this.input.setBordered(false);
        this.input.setValue(this.initial);
        this.input.setResponder(this::onEdited);
        this.input.setCanLoseFocus(false);
        this.addWidget(this.input);
        this.commandSuggestions = new CommandSuggestions(this.minecraft, this, this.input, this.font, false, false, 1, 10, true, 0xD0000000);
        this.commandSuggestions.updateCommandInfo();
    }

    @Override
    protected void setInitialFocus() {
        this.setFocused(this.input);
    }

    @Override
    public void removed() {
        this.minecraft.gui.getChat().resetChatScroll();
    }

    private void onEdited(String value) {
        String text = this.input.getValue();
        this.commandSuggestions.setAllowSuggestions(!text.equals(this.initial));
        this.commandSuggestions.updateCommandInfo();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (this.commandSuggestions.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        } else if (super.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        } else if (keyCode == 257 || keyCode == 335) {
            this.handleChatInput(this.input.getValue(), true);
            this.minecraft.setScreen(null);
            return true;
        } else if (keyCode == 265) {
            this.moveInHistory(-1);
            return true;
        } else if (keyCode == 264) {
            this.moveInHistory(1);
            return true;
        } else if (keyCode == 266) {
            this.minecraft.gui.getChat().scrollChat(this.minecraft.gui.getChat().getLinesPerPage() - 1);
            return true;
        } else if (keyCode == 267) {
            this.minecraft.gui.getChat().scrollChat(-this.minecraft.gui.getChat().getLinesPerPage() + 1);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        scrollY = Mth.clamp(scrollY, -1.0, 1.0);
        if (this.commandSuggestions.mouseScrolled(scrollY)) {
            return true;
        }
        if (!hasShiftDown()) {
            scrollY *= 7.0;
        }
        this.minecraft.gui.getChat().scrollChat((int) scrollY);
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (this.commandSuggestions.mouseClicked((int) mouseX, (int) mouseY, button)) {
            return true;
        }
        if (button == 0) {
            ChatComponent chat = this.minecraft.gui.getChat();
            if (chat.handleChatQueueClicked(mouseX, mouseY)) {
                return true;
            }
            Style style = this.getComponentStyleAt(mouseX, mouseY);
            if (style != null && this.handleComponentClicked(style)) {
                this.initial = this.input.getValue();
                return true;
            }
        }
        return this.input.mouseClicked(mouseX, mouseY, button) || super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void insertText(String text, boolean overwrite) {
        if (overwrite) {
            this.input.setValue(text);
        } else {
            this.input.insertText(text);
        }
    }

    public void moveInHistory(int msgPos) {
        int target = this.historyPos + msgPos;
        int size = this.minecraft.gui.getChat().getRecentChat().size();
        target = Mth.clamp(target, 0, size);
        if (target != this.historyPos) {
            if (target == size) {
                this.historyPos = size;
                this.input.setValue(this.historyBuffer);
            } else {
                if (this.historyPos == size) {
                    this.historyBuffer = this.input.getValue();
                }
                this.input.setValue(this.minecraft.gui.getChat().getRecentChat().get(target));
                this.commandSuggestions.setAllowSuggestions(false);
                this.historyPos = target;
            }
        }
    }

    // Since 1.21 the chat screen draws the focused chat itself; the HUD draws it unfocused.
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.minecraft.gui.getChat().render(guiGraphics, this.minecraft.gui.getGuiTicks(), mouseX, mouseY, true);
        // Options.getBackgroundColor(Integer.MIN_VALUE) with its default "background for chat only"
        guiGraphics.fill(2, this.height - 14, this.width - 2, this.height - 2, Integer.MIN_VALUE);
        this.input.render(guiGraphics, mouseX, mouseY, partialTick);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        this.commandSuggestions.render(guiGraphics, mouseX, mouseY);
        GuiMessageTag tag = this.minecraft.gui.getChat().getMessageTagAt(mouseX, mouseY);
        if (tag != null && tag.text() != null) {
            guiGraphics.renderTooltip(this.font, this.font.split(tag.text(), 210), mouseX, mouseY);
        } else {
            Style style = this.getComponentStyleAt(mouseX, mouseY);
            if (style != null && style.getHoverEvent() != null) {
                guiGraphics.renderComponentHoverEffect(this.font, style, mouseX, mouseY);
            }
        }
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Nullable
    private Style getComponentStyleAt(double mouseX, double mouseY) {
        return this.minecraft.gui.getChat().getClickedComponentStyleAt(mouseX, mouseY);
    }

    public void handleChatInput(String message, boolean addToRecentChat) {
        message = this.normalizeChatMessage(message);
        if (!message.isEmpty()) {
            if (addToRecentChat) {
                this.minecraft.gui.getChat().addRecentChat(message);
            }
            if (message.startsWith("/")) {
                this.minecraft.player.connection.sendCommand(message.substring(1));
            } else {
                this.minecraft.player.connection.sendChat(message);
            }
        }
    }

    // StringUtil.trimChatMessage(StringUtils.normalizeSpace(message.trim())): whitespace runs become one space, at most 256 chars.
    public String normalizeChatMessage(String message) {
        String normalized = message.trim().replaceAll("[\\p{javaWhitespace}\u00a0]+", " ").strip();
        return normalized.length() > 256 ? normalized.substring(0, 256) : normalized;
    }
}

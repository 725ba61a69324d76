// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.EditBox: a one-line text field that really edits
// (typing, selection, clipboard, word moves and deletes, max length, responder) and draws its visible slice, cursor,
// selection, suggestion and hint (no formatter, filter or narration).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Text is always drawn in one fixed color and every key or typed character edits the value,
 * whereas the game's EditBox has an editable flag that blocks edits when off and switches to a
 * separate uneditable text color.
 */
public class EditBox extends AbstractWidget implements Renderable {
    private static final ResourceLocation TEXT_FIELD = ResourceLocation.withDefaultNamespace("widget/text_field");
    private static final ResourceLocation TEXT_FIELD_HIGHLIGHTED = ResourceLocation.withDefaultNamespace("widget/text_field_highlighted");
    private static final int TEXT_COLOR = 0xE0E0E0;
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean canLoseFocus = true;
    private int displayPos;
    private int cursorPos;
    private int highlightPos;
    @Nullable
    private String suggestion;
    @Nullable
    private Consumer<String> responder;
    @Nullable
    private Component hint;
    private long focusedTime = System.nanoTime() / 1_000_000L;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setValue(String text) {
        this.value = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        this.moveCursorToEnd(false);
        this.setHighlightPos(this.cursorPos);
        this.onValueChange(text);
    }

    public String getValue() {
        return this.value;
    }

    public String getHighlighted() {
        return this.value.substring(Math.min(this.cursorPos, this.highlightPos), Math.max(this.cursorPos, this.highlightPos));
    }

    public void insertText(String textToWrite) {
        int start = Math.min(this.cursorPos, this.highlightPos);
        int end = Math.max(this.cursorPos, this.highlightPos);
        int room = this.maxLength - this.value.length() - (start - end);
        if (room > 0) {
            String text = filterText(textToWrite);
            int length = text.length();
            if (room < length) {
                if (Character.isHighSurrogate(text.charAt(room - 1))) {
                    room--;
                }
                text = text.substring(0, room);
                length = room;
            }
            this.value = new StringBuilder(this.value).replace(start, end, text).toString();
            this.setCursorPosition(start + length);
            this.setHighlightPos(this.cursorPos);
            this.onValueChange(this.value);
        }
    }

    private void onValueChange(String newText) {
        if (this.responder != null) {
            this.responder.accept(newText);
        }
    }

    private void deleteText(int count) {
        this.deleteCharsToPos(Screen.hasControlDown() ? this.getWordPosition(count) : this.getCursorPos(count));
    }

    public void deleteCharsToPos(int num) {
        if (!this.value.isEmpty()) {
            if (this.highlightPos != this.cursorPos) {
                this.insertText("");
            } else {
                int start = Math.min(num, this.cursorPos);
                int end = Math.max(num, this.cursorPos);
                if (start != end) {
                    this.value = new StringBuilder(this.value).delete(start, end).toString();
                    this.moveCursorTo(start, false);
                }
            }
        }
    }

    public int getWordPosition(int numWords) {
        int position = this.cursorPos;
        for (int i = 0; i < Math.abs(numWords); i++) {
            if (numWords > 0) {
                int length = this.value.length();
                position = this.value.indexOf(' ', position);
                if (position == -1) {
                    position = length;
                } else {
                    while (position < length && this.value.charAt(position) == ' ') {
                        position++;
                    }
                }
            } else {
                while (position > 0 && this.value.charAt(position - 1) == ' ') {
                    position--;
                }
                while (position > 0 && this.value.charAt(position - 1) != ' ') {
                    position--;
                }
            }
        }
        return position;
    }

    // Util.offsetByCodepoints: steps over surrogate pairs as one character.
    private int getCursorPos(int delta) {
        int position = this.cursorPos;
        int length = this.value.length();
        for (int i = 0; delta >= 0 ? i < delta && position < length : i > delta && position > 0; i += delta >= 0 ? 1 : -1) {
            if (delta >= 0) {
                if (Character.isHighSurrogate(this.value.charAt(position++)) && position < length && Character.isLowSurrogate(this.value.charAt(position))) {
                    position++;
                }
            } else {
                position--;
                if (Character.isLowSurrogate(this.value.charAt(position)) && position > 0 && Character.isHighSurrogate(this.value.charAt(position - 1))) {
                    position--;
                }
            }
        }
        return position;
    }

    public void moveCursorTo(int delta, boolean select) {
        this.setCursorPosition(delta);
        if (!select) {
            this.setHighlightPos(this.cursorPos);
        }
        this.onValueChange(this.value);
    }

    public void setCursorPosition(int pos) {
        this.cursorPos = Math.max(0, Math.min(pos, this.value.length()));
        this.scrollTo(this.cursorPos);
    }

    public void moveCursorToEnd(boolean select) {
        this.moveCursorTo(this.value.length(), select);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!this.isActive() || !this.isFocused()) {
            return false;
        }
        switch (keyCode) {
            case 259 -> this.deleteText(-1);
            case 261 -> this.deleteText(1);
            case 262, 263 -> {
                int direction = keyCode == 262 ? 1 : -1;
                this.moveCursorTo(Screen.hasControlDown() ? this.getWordPosition(direction) : this.getCursorPos(direction), Screen.hasShiftDown());
            }
            case 268 -> this.moveCursorTo(0, Screen.hasShiftDown());
            case 269 -> this.moveCursorToEnd(Screen.hasShiftDown());
            default -> {
                if (Screen.isSelectAll(keyCode)) {
                    this.moveCursorToEnd(false);
                    this.setHighlightPos(0);
                } else if (Screen.isCopy(keyCode)) {
                    Minecraft.getInstance().keyboardHandler.setClipboard(this.getHighlighted());
                } else if (Screen.isPaste(keyCode)) {
                    this.insertText(Minecraft.getInstance().keyboardHandler.getClipboard());
                } else if (Screen.isCut(keyCode)) {
                    Minecraft.getInstance().keyboardHandler.setClipboard(this.getHighlighted());
                    this.insertText("");
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!this.visible || !this.isFocused()) {
            return false;
        }
        if (isAllowedChatCharacter(codePoint)) {
            this.insertText(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    // StringUtil.isAllowedChatCharacter / filterText
    private static boolean isAllowedChatCharacter(char character) {
        return character != '\u00a7' && character >= ' ' && character != 127;
    }

    private static String filterText(String text) {
        StringBuilder filtered = new StringBuilder();
        for (char character : text.toCharArray()) {
            if (isAllowedChatCharacter(character)) {
                filtered.append(character);
            }
        }
        return filtered.toString();
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int x = (int) Math.floor(mouseX) - this.getX();
        if (this.bordered) {
            x -= 4;
        }
        String visible = this.font.plainSubstrByWidth(this.value.substring(this.displayPos), this.getInnerWidth());
        this.moveCursorTo(this.font.plainSubstrByWidth(visible, x).length() + this.displayPos, Screen.hasShiftDown());
    }

    @Override
    public void playDownSound(SoundManager handler) {
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (this.bordered) {
            guiGraphics.blitSprite(this.isActive() && this.isFocused() ? TEXT_FIELD_HIGHLIGHTED : TEXT_FIELD, this.getX(), this.getY(), this.getWidth(), this.getHeight());
        }
        int cursorInView = this.cursorPos - this.displayPos;
        String visible = this.font.plainSubstrByWidth(this.value.substring(this.displayPos), this.getInnerWidth());
        boolean cursorVisible = cursorInView >= 0 && cursorInView <= visible.length();
        boolean blinkOn = this.isFocused() && (System.nanoTime() / 1_000_000L - this.focusedTime) / 300L % 2L == 0L && cursorVisible;
        int left = this.bordered ? this.getX() + 4 : this.getX();
        int top = this.bordered ? this.getY() + (this.height - 8) / 2 : this.getY();
        int textEnd = left;
        int highlightInView = Math.max(0, Math.min(this.highlightPos - this.displayPos, visible.length()));
        if (!visible.isEmpty()) {
            textEnd = guiGraphics.drawString(this.font, cursorVisible ? visible.substring(0, cursorInView) : visible, left, top, TEXT_COLOR);
        }
        boolean cursorInText = this.cursorPos < this.value.length() || this.value.length() >= this.maxLength;
        int cursorX = textEnd;
        if (!cursorVisible) {
            cursorX = cursorInView > 0 ? left + this.width : left;
        } else if (cursorInText) {
            cursorX = textEnd - 1;
            textEnd--;
        }
        if (!visible.isEmpty() && cursorVisible && cursorInView < visible.length()) {
            guiGraphics.drawString(this.font, visible.substring(cursorInView), textEnd, top, TEXT_COLOR);
        }
        if (this.hint != null && visible.isEmpty() && !this.isFocused()) {
            guiGraphics.drawString(this.font, this.hint, textEnd, top, TEXT_COLOR);
        }
        if (!cursorInText && this.suggestion != null) {
            guiGraphics.drawString(this.font, this.suggestion, cursorX - 1, top, 0xFF808080);
        }
        if (blinkOn) {
            if (cursorInText) {
                // The game passes its GUI overlay render type to this cursor fill, while this stub
                // calls the plain fill without a render type.
                guiGraphics.fill(cursorX, top - 1, cursorX + 1, top + 1 + 9, 0xFFD0D0D0);
            } else {
                guiGraphics.drawString(this.font, "_", cursorX, top, TEXT_COLOR);
            }
        }
        if (highlightInView != cursorInView) {
            int highlightX = left + this.font.width(visible.substring(0, highlightInView));
            this.renderHighlight(guiGraphics, cursorX, top - 1, highlightX - 1, top + 1 + 9);
        }
    }

    private void renderHighlight(GuiGraphics guiGraphics, int minX, int minY, int maxX, int maxY) {
        if (minX < maxX) {
            int swap = minX;
            minX = maxX;
            maxX = swap;
        }
        maxX = Math.min(maxX, this.getX() + this.width);
        minX = Math.min(minX, this.getX() + this.width);
        // The game passes its text-highlight render type to this blue fill, so the selection is
        // drawn as an overlay on the glyphs; this stub calls the plain fill without any render
        // type.
        guiGraphics.fill(minX, minY, maxX, maxY, 0xFF0000FF);
    }

    public void setMaxLength(int length) {
        this.maxLength = length;
        if (this.value.length() > length) {
            this.value = this.value.substring(0, length);
            this.onValueChange(this.value);
        }
    }

    public boolean isBordered() {
        return this.bordered;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    @Override
    public void setFocused(boolean focused) {
        if (this.canLoseFocus || focused) {
            super.setFocused(focused);
            if (focused) {
                this.focusedTime = System.nanoTime() / 1_000_000L;
            }
        }
    }

    public int getInnerWidth() {
        return this.isBordered() ? this.width - 8 : this.width;
    }

    public void setHighlightPos(int position) {
        this.highlightPos = Math.max(0, Math.min(position, this.value.length()));
        this.scrollTo(this.highlightPos);
    }

    private void scrollTo(int position) {
        this.displayPos = Math.min(this.displayPos, this.value.length());
        int innerWidth = this.getInnerWidth();
        String visible = this.font.plainSubstrByWidth(this.value.substring(this.displayPos), innerWidth);
        int visibleEnd = visible.length() + this.displayPos;
        if (position == this.displayPos) {
            this.displayPos -= this.font.plainSubstrByWidth(this.value, innerWidth, true).length();
        }
        if (position > visibleEnd) {
            this.displayPos += position - visibleEnd;
        } else if (position <= this.displayPos) {
            this.displayPos = position;
        }
        this.displayPos = Math.max(0, Math.min(this.displayPos, this.value.length()));
    }

    public void setCanLoseFocus(boolean canLoseFocus) {
        this.canLoseFocus = canLoseFocus;
    }

    public void setSuggestion(@Nullable String suggestion) {
        this.suggestion = suggestion;
    }

    public int getScreenX(int charNum) {
        return charNum > this.value.length() ? this.getX() : this.getX() + this.font.width(this.value.substring(0, charNum));
    }

    public int getCursorPosition() {
        return this.cursorPos;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        narrationElementOutput.add(NarratedElementType.TITLE, this.createNarrationMessage());
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.CommandSuggestions: the suggestion list of the chat
// input (shown, cycled with the arrows, applied with Tab or a click, hidden with Escape). The stand-in client keeps no
// synced command tree or tab-completion sources, so updateCommandInfo's own completion finds nothing; the mod's mixin
// fills pendingSuggestions for mentions.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Narration, usage lines, suggestion tooltips and the input's command colouring are absent. The
 * list's layout, keys, mouse handling and scrolling follow the game's.
 */
public class CommandSuggestions {
    final Minecraft minecraft;
    private final Screen screen;
    final EditBox input;
    final Font font;
    final int lineStartOffset;
    final int suggestionLineLimit;
    final boolean anchorToBottom;
    final int fillColor;
    private final List<FormattedCharSequence> commandUsage = new ArrayList<>();
    @Nullable
    private CompletableFuture<Suggestions> pendingSuggestions;
    @Nullable
    private SuggestionsList suggestions;
    boolean keepSuggestions;

    /**
     * commandsOnly and onlyShowIfCursorPastError are ignored, and no formatter is set on the
     * input. The game's constructor installs one that colours commands as they are parsed.
     */
    public CommandSuggestions(Minecraft minecraft, Screen screen, EditBox input, Font font, boolean commandsOnly, boolean onlyShowIfCursorPastError,
            int lineStartOffset, int suggestionLineLimit, boolean anchorToBottom, int fillColor) {
        this.minecraft = minecraft;
        this.screen = screen;
        this.input = input;
        this.font = font;
        this.lineStartOffset = lineStartOffset;
        this.suggestionLineLimit = suggestionLineLimit;
        this.anchorToBottom = anchorToBottom;
        this.fillColor = fillColor;
    }

    public void setAllowSuggestions(boolean allowSuggestions) {
        if (!allowSuggestions) {
            this.suggestions = null;
        }
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (this.suggestions != null && this.suggestions.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        // ChatScreen turns allowHiding off, so Tab always shows the list
        if (this.screen.getFocused() != this.input || keyCode != 258) {
            return false;
        }
        this.showSuggestions(true);
        return true;
    }

    public boolean mouseScrolled(double delta) {
        return this.suggestions != null && this.suggestions.mouseScrolled(Mth.clamp(delta, -1.0, 1.0));
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return this.suggestions != null && this.suggestions.mouseClicked((int) mouseX, (int) mouseY, button);
    }

    /**
     * narrateFirstSuggestion is ignored: neither this method nor select narrates, where the game
     * announces the selected suggestion.
     */
    public void showSuggestions(boolean narrateFirstSuggestion) {
        if (this.pendingSuggestions != null && this.pendingSuggestions.isDone()) {
            Suggestions suggestions = this.pendingSuggestions.join();
            if (!suggestions.isEmpty()) {
                int width = 0;
                for (Suggestion suggestion : suggestions.getList()) {
                    width = Math.max(width, this.font.width(suggestion.getText()));
                }
                int x = Mth.clamp(this.input.getScreenX(suggestions.getRange().getStart()), 0, this.input.getScreenX(0) + this.input.getInnerWidth() - width);
                int y = this.anchorToBottom ? this.screen.height - 12 : 72;
                this.suggestions = new SuggestionsList(x, y, width, this.sortSuggestions(suggestions));
            }
        }
    }

    private List<Suggestion> sortSuggestions(Suggestions suggestions) {
        String beforeCursor = this.input.getValue().substring(0, this.input.getCursorPosition());
        String lastWord = beforeCursor.substring(getLastWordIndex(beforeCursor)).toLowerCase(Locale.ROOT);
        List<Suggestion> matching = new ArrayList<>();
        List<Suggestion> others = new ArrayList<>();
        for (Suggestion suggestion : suggestions.getList()) {
            if (suggestion.getText().startsWith(lastWord) || suggestion.getText().startsWith("minecraft:" + lastWord)) {
                matching.add(suggestion);
            } else {
                others.add(suggestion);
            }
        }
        matching.addAll(others);
        return matching;
    }

    /**
     * Only the space character ends a word here. The game finds the end of the last whitespace run
     * with a regular expression, so tabs and other whitespace split words there too.
     */
    private static int getLastWordIndex(String text) {
        int index = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ' ') {
                index = i + 1;
            }
        }
        return index;
    }

    public void updateCommandInfo() {
        if (!this.keepSuggestions) {
            this.input.setSuggestion(null);
            this.suggestions = null;
        }
        this.commandUsage.clear();
        this.pendingSuggestions = Suggestions.empty();
    }

    public void hide() {
        this.suggestions = null;
    }

    // Command usage lines are never made here (no command tree), so only the suggestion list is drawn.
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (this.suggestions != null) {
            this.suggestions.render(guiGraphics, mouseX, mouseY);
        }
    }

    static String calculateSuggestionSuffix(String inputText, String suggestionText) {
        return suggestionText.startsWith(inputText) ? suggestionText.substring(inputText.length()) : null;
    }

    public class SuggestionsList {
        private final int x;
        private final int y;
        private final int width;
        private final int height;
        private final String originalContents;
        private final List<Suggestion> suggestionList;
        private int offset;
        private int current;
        private int lastMouseX = Integer.MIN_VALUE;
        private int lastMouseY = Integer.MIN_VALUE;
        private boolean tabCycles;

        SuggestionsList(int xPos, int yPos, int width, List<Suggestion> suggestionList) {
            int shown = Math.min(suggestionList.size(), CommandSuggestions.this.suggestionLineLimit);
            this.x = xPos - (CommandSuggestions.this.input.isBordered() ? 0 : 1);
            this.y = CommandSuggestions.this.anchorToBottom
                    ? yPos - 3 - shown * 12
                    : yPos - (CommandSuggestions.this.input.isBordered() ? 1 : 0);
            this.width = width + 1;
            this.height = shown * 12;
            this.originalContents = CommandSuggestions.this.input.getValue();
            this.suggestionList = suggestionList;
            this.select(0);
        }

        /**
         * Unlike the game, no border rows or dotted markers show that more suggestions lie above
         * or below, and a hovered suggestion's tooltip is not drawn.
         */
        public void render(GuiGraphics guiGraphics, int mouseX, int mouseY) {
            int shown = Math.min(this.suggestionList.size(), CommandSuggestions.this.suggestionLineLimit);
            boolean mouseMoved = this.lastMouseX != mouseX || this.lastMouseY != mouseY;
            if (mouseMoved) {
                this.lastMouseX = mouseX;
                this.lastMouseY = mouseY;
            }
            for (int row = 0; row < shown; row++) {
                Suggestion suggestion = this.suggestionList.get(row + this.offset);
                int top = this.y + 12 * row;
                guiGraphics.fill(this.x, top, this.x + this.width, top + 12, CommandSuggestions.this.fillColor);
                if (mouseX > this.x && mouseX < this.x + this.width && mouseY > top && mouseY < top + 12 && mouseMoved) {
                    this.select(row + this.offset);
                }
                guiGraphics.drawString(CommandSuggestions.this.font, suggestion.getText(), this.x + 1, top + 2,
                        row + this.offset == this.current ? 0xFFFFFF00 : 0xFFAAAAAA);
            }
        }

        private boolean contains(int mouseX, int mouseY) {
            return mouseX >= this.x && mouseX <= this.x + this.width && mouseY >= this.y && mouseY <= this.y + this.height;
        }

        public boolean mouseClicked(int mouseX, int mouseY, int mouseButton) {
            if (!this.contains(mouseX, mouseY)) {
                return false;
            }
            int index = (mouseY - this.y) / 12 + this.offset;
            if (index >= 0 && index < this.suggestionList.size()) {
                this.select(index);
                this.useSuggestion();
            }
            return true;
        }

        public boolean mouseScrolled(double delta) {
            Window window = CommandSuggestions.this.minecraft.getWindow();
            int mouseX = (int) (CommandSuggestions.this.minecraft.mouseHandler.xpos() * window.getGuiScaledWidth() / window.getScreenWidth());
            int mouseY = (int) (CommandSuggestions.this.minecraft.mouseHandler.ypos() * window.getGuiScaledHeight() / window.getScreenHeight());
            if (this.contains(mouseX, mouseY)) {
                this.offset = Mth.clamp((int) (this.offset - delta), 0, Math.max(this.suggestionList.size() - CommandSuggestions.this.suggestionLineLimit, 0));
                return true;
            }
            return false;
        }

        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            if (keyCode == 265) {
                this.cycle(-1);
                this.tabCycles = false;
                return true;
            } else if (keyCode == 264) {
                this.cycle(1);
                this.tabCycles = false;
                return true;
            } else if (keyCode == 258) {
                if (this.tabCycles) {
                    this.cycle(Screen.hasShiftDown() ? -1 : 1);
                }
                this.useSuggestion();
                return true;
            } else if (keyCode == 256) {
                CommandSuggestions.this.hide();
                CommandSuggestions.this.input.setSuggestion(null);
                return true;
            }
            return false;
        }

        public void cycle(int change) {
            this.select(this.current + change);
            int maxOffset = Math.max(this.suggestionList.size() - CommandSuggestions.this.suggestionLineLimit, 0);
            if (this.current < this.offset) {
                this.offset = Mth.clamp(this.current, 0, maxOffset);
            } else if (this.current > this.offset + CommandSuggestions.this.suggestionLineLimit - 1) {
                this.offset = Mth.clamp(this.current + CommandSuggestions.this.lineStartOffset - CommandSuggestions.this.suggestionLineLimit, 0, maxOffset);
            }
        }

        public void select(int index) {
            this.current = index;
            if (this.current < 0) {
                this.current += this.suggestionList.size();
            }
            if (this.current >= this.suggestionList.size()) {
                this.current -= this.suggestionList.size();
            }
            Suggestion suggestion = this.suggestionList.get(this.current);
            CommandSuggestions.this.input.setSuggestion(calculateSuggestionSuffix(CommandSuggestions.this.input.getValue(), suggestion.apply(this.originalContents)));
        }

        public void useSuggestion() {
            Suggestion suggestion = this.suggestionList.get(this.current);
            CommandSuggestions.this.keepSuggestions = true;
            CommandSuggestions.this.input.setValue(suggestion.apply(this.originalContents));
            int end = suggestion.getRange().getStart() + suggestion.getText().length();
            CommandSuggestions.this.input.setCursorPosition(end);
            CommandSuggestions.this.input.setHighlightPos(end);
            this.select(this.current);
            CommandSuggestions.this.keepSuggestions = false;
            this.tabCycles = true;
        }
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.ChatComponent: logs the messages, keeps the sent-message history and gives the chat's size (no profiler, display lines, scrollbar or deletion queue).
package net.minecraft.client.gui.components;

import com.mojang.logging.LogUtils;

import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.chat.ChatListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.network.chat.Style;
import net.minecraft.util.ArrayListDeque;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.ChatVisiblity;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Only the sent-message history is kept. Received messages go to the log and are otherwise
 * dropped, so nothing here reads them back.
 */
public class ChatComponent {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Minecraft minecraft;
    private final ArrayListDeque<String> recentChat = new ArrayListDeque<>(100);

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // The mod's mixin draws, scrolls and hit-tests the chat in place of render, scrollChat, getMessageTagAt and
    // getClickedComponentStyleAt (it always cancels them), so their bodies and the wrapped lines are left out.
    public void render(GuiGraphics guiGraphics, int tickCount, int mouseX, int mouseY, boolean focused) {
    }

    private boolean isChatHidden() {
        return this.minecraft.options.chatVisibility().get() == ChatVisiblity.HIDDEN;
    }

    /**
     * This clears the delayed-message queue and, when asked, the sent history. The game also
     * empties its received messages and display lines.
     */
    public void clearMessages(boolean clearSentMsgHistory) {
        this.minecraft.getChatListener().clearQueue();
        if (clearSentMsgHistory) {
            this.recentChat.clear();
        }
    }

    public void addMessage(Component chatComponent) {
        this.addMessage(chatComponent, null, this.minecraft.isSingleplayer() ? GuiMessageTag.systemSinglePlayer() : GuiMessageTag.system());
    }

    /**
     * The signature is ignored. The game stores it with the message so that the message can later
     * be deleted.
     */
    public void addMessage(Component chatComponent, @Nullable MessageSignature headerSignature, @Nullable GuiMessageTag tag) {
        String text = chatComponent.getString().replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n");
        if (tag != null && tag.logTag() != null) {
            LOGGER.info("[{}] [CHAT] {}", tag.logTag(), text);
        } else {
            LOGGER.info("[CHAT] {}", text);
        }
    }

    // The game rewraps its display lines here; none are kept.
    public void rescaleChat() {
        this.resetChatScroll();
    }

    public ArrayListDeque<String> getRecentChat() {
        return this.recentChat;
    }

    public void addRecentChat(String message) {
        if (!message.equals(this.recentChat.peekLast())) {
            if (this.recentChat.size() >= 100) {
                this.recentChat.removeFirst();
            }
            this.recentChat.addLast(message);
        }
    }

    /**
     * Empty, where the game resets the scroll position and the new-message marker.
     */
    public void resetChatScroll() {
    }

    public void scrollChat(int posInc) {
    }

    public boolean handleChatQueueClicked(double mouseX, double mouseY) {
        if (!this.isChatFocused() || this.minecraft.options.hideGui || this.isChatHidden()) {
            return false;
        }
        ChatListener chatListener = this.minecraft.getChatListener();
        if (chatListener.queueSize() == 0L) {
            return false;
        }
        double x = mouseX - 2.0;
        double y = this.minecraft.getWindow().getGuiScaledHeight() - mouseY - 40.0;
        if (x <= Mth.floor(this.getWidth() / this.getScale()) && y < 0.0 && y > Mth.floor(-9.0 * this.getScale())) {
            chatListener.acceptNextDelayedMessage();
            return true;
        }
        return false;
    }

    @Nullable
    public Style getClickedComponentStyleAt(double mouseX, double mouseY) {
        return null;
    }

    @Nullable
    public GuiMessageTag getMessageTagAt(double mouseX, double mouseY) {
        return null;
    }

    public boolean isChatFocused() {
        return this.minecraft.screen instanceof ChatScreen;
    }

    public int getWidth() {
        return Mth.floor(this.minecraft.options.chatWidth().get() * 280.0 + 40.0);
    }

    public int getHeight() {
        double height = this.isChatFocused() ? this.minecraft.options.chatHeightFocused().get() : this.minecraft.options.chatHeightUnfocused().get();
        return Mth.floor(height * 160.0 + 20.0);
    }

    public double getScale() {
        return this.minecraft.options.chatScale().get();
    }

    public int getLinesPerPage() {
        return this.getHeight() / this.getLineHeight();
    }

    private int getLineHeight() {
        return (int) (9.0 * (this.minecraft.options.chatLineSpacing().get() + 1.0));
    }
}

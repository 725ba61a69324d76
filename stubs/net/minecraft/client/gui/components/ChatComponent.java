// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.ChatComponent: keeps, wraps, scrolls, hit-tests and draws the chat (no profiler, icons, scrollbar or deletion queue).
package net.minecraft.client.gui.components;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.GuiMessage;
import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.chat.ChatListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.network.chat.Style;
import net.minecraft.util.ArrayListDeque;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.ChatVisiblity;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class ChatComponent {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Minecraft minecraft;
    private final ArrayListDeque<String> recentChat = new ArrayListDeque<>(100);
    private final List<GuiMessage> allMessages = new ArrayList<>();
    private final List<GuiMessage.Line> trimmedMessages = new ArrayList<>();
    private int chatScrollbarPos;

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void render(GuiGraphics guiGraphics, int tickCount, int mouseX, int mouseY, boolean focused) {
        if (this.isChatHidden() || this.trimmedMessages.isEmpty()) {
            return;
        }
        float scale = (float) this.getScale();
        int width = Mth.ceil((float) this.getWidth() / scale);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.pose().translate(4.0F, 0.0F, 0.0F);
        int bottom = Mth.floor((float) (guiGraphics.guiHeight() - 40) / scale);
        double opacity = this.minecraft.options.chatOpacity().get() * 0.9 + 0.1;
        double backgroundOpacity = this.minecraft.options.textBackgroundOpacity().get();
        double lineSpacing = this.minecraft.options.chatLineSpacing().get();
        int lineHeight = this.getLineHeight();
        int textOffset = (int) Math.round(-8.0 * (lineSpacing + 1.0) + 4.0 * lineSpacing);
        for (int row = 0; row + this.chatScrollbarPos < this.trimmedMessages.size() && row < this.getLinesPerPage(); row++) {
            GuiMessage.Line line = this.trimmedMessages.get(row + this.chatScrollbarPos);
            int age = tickCount - line.addedTime();
            if (age >= 200 && !focused) {
                continue;
            }
            double fade = focused ? 1.0 : getTimeFactor(age);
            int alpha = (int) (255.0 * fade * opacity);
            int backgroundAlpha = (int) (255.0 * fade * backgroundOpacity);
            if (alpha > 3) {
                int lineBottom = bottom - row * lineHeight;
                guiGraphics.fill(-4, lineBottom - lineHeight, width + 8, lineBottom, backgroundAlpha << 24);
                if (line.tag() != null) {
                    guiGraphics.fill(-4, lineBottom - lineHeight, -2, lineBottom, line.tag().indicatorColor() | alpha << 24);
                }
                guiGraphics.drawString(this.minecraft.font, line.content(), 0, lineBottom + textOffset, 0xFFFFFF + (alpha << 24));
            }
        }
        long queued = this.minecraft.getChatListener().queueSize();
        if (queued > 0L) {
            int alpha = (int) (128.0 * opacity);
            int backgroundAlpha = (int) (255.0 * backgroundOpacity);
            guiGraphics.fill(-2, bottom, width + 4, bottom + 9, backgroundAlpha << 24);
            guiGraphics.drawString(this.minecraft.font, Component.translatable("chat.queue", queued), 0, bottom + 1, 0xFFFFFF + (alpha << 24));
        }
        guiGraphics.pose().popPose();
    }

    private boolean isChatHidden() {
        return this.minecraft.options.chatVisibility().get() == ChatVisiblity.HIDDEN;
    }

    private static double getTimeFactor(int age) {
        double factor = Mth.clamp((1.0 - age / 200.0) * 10.0, 0.0, 1.0);
        return factor * factor;
    }

    public void clearMessages(boolean clearSentMsgHistory) {
        this.minecraft.getChatListener().clearQueue();
        this.trimmedMessages.clear();
        this.allMessages.clear();
        if (clearSentMsgHistory) {
            this.recentChat.clear();
        }
    }

    public void addMessage(Component chatComponent) {
        this.addMessage(chatComponent, null, this.minecraft.isSingleplayer() ? GuiMessageTag.systemSinglePlayer() : GuiMessageTag.system());
    }

    public void addMessage(Component chatComponent, @Nullable MessageSignature headerSignature, @Nullable GuiMessageTag tag) {
        GuiMessage message = new GuiMessage(this.minecraft.gui.getGuiTicks(), chatComponent, headerSignature, tag);
        String text = message.content().getString().replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n");
        if (tag != null && tag.logTag() != null) {
            LOGGER.info("[{}] [CHAT] {}", tag.logTag(), text);
        } else {
            LOGGER.info("[CHAT] {}", text);
        }
        this.addMessageToDisplayQueue(message);
        this.allMessages.add(0, message);
        while (this.allMessages.size() > 100) {
            this.allMessages.remove(this.allMessages.size() - 1);
        }
    }

    private void addMessageToDisplayQueue(GuiMessage message) {
        int width = Mth.floor(this.getWidth() / this.getScale());
        List<FormattedCharSequence> lines = this.minecraft.font.split(message.content(), width);
        boolean focused = this.isChatFocused();
        for (int i = 0; i < lines.size(); i++) {
            if (focused && this.chatScrollbarPos > 0) {
                this.scrollChat(1);
            }
            this.trimmedMessages.add(0, new GuiMessage.Line(message.addedTime(), lines.get(i), message.tag(), i == lines.size() - 1));
        }
        while (this.trimmedMessages.size() > 100) {
            this.trimmedMessages.remove(this.trimmedMessages.size() - 1);
        }
    }

    public void rescaleChat() {
        this.resetChatScroll();
        this.trimmedMessages.clear();
        for (int i = this.allMessages.size() - 1; i >= 0; i--) {
            this.addMessageToDisplayQueue(this.allMessages.get(i));
        }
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

    public void resetChatScroll() {
        this.chatScrollbarPos = 0;
    }

    public void scrollChat(int posInc) {
        this.chatScrollbarPos += posInc;
        int lines = this.trimmedMessages.size();
        if (this.chatScrollbarPos > lines - this.getLinesPerPage()) {
            this.chatScrollbarPos = lines - this.getLinesPerPage();
        }
        if (this.chatScrollbarPos <= 0) {
            this.chatScrollbarPos = 0;
        }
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
        double x = this.screenToChatX(mouseX);
        int index = this.getMessageLineIndexAt(x, this.screenToChatY(mouseY));
        if (index >= 0 && index < this.trimmedMessages.size()) {
            return this.minecraft.font.getSplitter().componentStyleAtWidth(this.trimmedMessages.get(index).content(), Mth.floor(x));
        }
        return null;
    }

    @Nullable
    public GuiMessageTag getMessageTagAt(double mouseX, double mouseY) {
        double x = this.screenToChatX(mouseX);
        int index = this.getMessageEndIndexAt(x, this.screenToChatY(mouseY));
        if (index >= 0 && index < this.trimmedMessages.size()) {
            GuiMessageTag tag = this.trimmedMessages.get(index).tag();
            // the game also answers over the tag's icon; icons are not drawn here
            if (tag != null && x < 0.0) {
                return tag;
            }
        }
        return null;
    }

    private double screenToChatX(double x) {
        return x / this.getScale() - 4.0;
    }

    private double screenToChatY(double y) {
        double fromBottom = this.minecraft.getWindow().getGuiScaledHeight() - y - 40.0;
        return fromBottom / (this.getScale() * this.getLineHeight());
    }

    private int getMessageEndIndexAt(double chatX, double chatY) {
        int index = this.getMessageLineIndexAt(chatX, chatY);
        if (index == -1) {
            return -1;
        }
        while (index >= 0) {
            if (this.trimmedMessages.get(index).endOfEntry()) {
                return index;
            }
            index--;
        }
        return index;
    }

    private int getMessageLineIndexAt(double chatX, double chatY) {
        if (!this.isChatFocused() || this.minecraft.options.hideGui || this.isChatHidden()) {
            return -1;
        }
        if (chatX < -4.0 || chatX > Mth.floor(this.getWidth() / this.getScale())) {
            return -1;
        }
        int shown = Math.min(this.getLinesPerPage(), this.trimmedMessages.size());
        if (chatY >= 0.0 && chatY < shown) {
            int index = Mth.floor(chatY + this.chatScrollbarPos);
            if (index >= 0 && index < this.trimmedMessages.size()) {
                return index;
            }
        }
        return -1;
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

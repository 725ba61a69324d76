/*
 * Draws the unified chat entry list inside the vanilla chat box, scrolled by a pixel offset, and
 * runs hit tests over that same layout for hover styles, clicks and message tags. render, entryAt
 * and scrollToMessageInternal each recompute the box from the component's scale, width and height.
 * Each one clamps scrollPixels to the stacked entry heights and walks entries from the last
 * (newest) one upward from the bottom edge. A static activeRenderer lets static callers reach an
 * instance, and highlightedMessages holds start ticks for a timed highlight on player messages.
 */
package net.landano.chatreworked.client.render;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.landano.chatreworked.client.access.ChatComponentRendererAccess;
import net.landano.chatreworked.client.chat.ChatClickTarget;
import net.landano.chatreworked.client.chat.ChatEntry;
import net.landano.chatreworked.client.chat.ChatEntryHover;
import net.landano.chatreworked.client.chat.ChatRenderContext;
import net.landano.chatreworked.client.chat.ClientUnifiedChatStore;
import net.landano.chatreworked.client.chat.PlayerChatEntry;
import net.landano.chatreworked.client.chat.SystemChatEntry;
import net.landano.chatreworked.client.chat.VanillaChatMetrics;
import net.landano.chatreworked.client.compat.chatanimation.ChatAnimationCompat;
import net.landano.chatreworked.client.compat.raised.RaisedCompat;
import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.ChatVisiblity;

import org.jetbrains.annotations.Nullable;

public final class PixelChatRenderer {

    private final ChatComponent chat;
    /**
     * Pixel offset in unscaled chat space that pushes the entry stack downward; 0 puts the newest
     * entry at the bottom edge. It can go out of range between frames, but it is clamped to [0,
     * totalHeight - height] before every layout walk.
     */
    private int scrollPixels;

    private static final int HIGHLIGHT_FADE_IN_TICKS = 5;
    private static final int HIGHLIGHT_HOLD_TICKS = 10;
    private static final int HIGHLIGHT_FADE_OUT_TICKS = 5;
    /**
     * Highlight timeline: 5 ticks fading in, 10 at full strength, 5 fading out, 20 ticks in all.
     */
    private static final int HIGHLIGHT_TOTAL_TICKS = HIGHLIGHT_FADE_IN_TICKS + HIGHLIGHT_HOLD_TICKS + HIGHLIGHT_FADE_OUT_TICKS;

    @Nullable
    private static PixelChatRenderer activeRenderer;

    /**
     * Message id mapped to the gui tick the highlight began. An entry is dropped only when
     * highlightStrength sees it expired, which happens only while that message is drawn.
     */
    private final Map<UUID, Integer> highlightedMessages = new HashMap<>();

    public PixelChatRenderer(ChatComponent chat) {
        this.chat = chat;
    }

    /**
     * chatFocused forces full opacity, and mouseX/mouseY are only used through entryAt, which
     * yields no hover unless a ChatScreen is open.
     */
    public void render(GuiGraphics graphics, int tickCount, int mouseX, int mouseY, boolean chatFocused) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gui.getChat() == chat) {
            activeRenderer = this;
        }
        if (minecraft.options.chatVisibility().get() == ChatVisiblity.HIDDEN) {
            return;
        }

        List<ChatEntry> entries = ClientUnifiedChatStore.orderedEntries();
        // Queued messages still need the queue banner, so an empty entry list alone is not a
        // reason to skip.
        long queued = minecraft.getChatListener().queueSize();

        if (entries.isEmpty() && queued == 0L) {
            return;
        }

        double scale = chat.getScale();
        // The pose is scaled below, so layout works in unscaled units: the pixel width divided by
        // scale, rounded up.
        int width = Mth.ceil(chat.getWidth() / (float) scale);
        int height = chat.getHeight();
        int guiHeight = graphics.guiHeight();
        // Bottom edge sits 40 gui units above the screen bottom, converted to scaled space; e.g.
        // guiHeight 240 at scale 0.5 gives floor(200 / 0.5) = 400, and height 180 then puts top at
        // 220.
        int bottom = Mth.floor((guiHeight - 40) / (float) scale);
        int top = bottom - height;
        VanillaChatMetrics metrics = new VanillaChatMetrics(minecraft);

        int totalHeight = totalHeight(entries, minecraft.font, width);
        int maxScroll = Math.max(0, totalHeight - height);
        // Entries can shrink or the box can resize between frames, so the stored offset is pulled
        // back into range before use.
        this.scrollPixels = Mth.clamp(this.scrollPixels, 0, maxScroll);

        ChatRenderContext context = new ChatRenderContext(minecraft, minecraft.font, tickCount, chatFocused, metrics);
        graphics.pose().pushPose();
        graphics.pose().scale((float) scale, (float) scale, 1.0f);
        graphics.pose().translate(metrics.chatTranslateX, 0.0f, 0.0f);
        float compatYOffset = ChatAnimationCompat.yOffset(metrics.lineHeight, this.scrollPixels != 0);
        graphics.pose().translate(0.0f, compatYOffset, 0.0f);

        int raisedChatX = RaisedCompat.chatX();
        int raisedChatY = RaisedCompat.chatY();
        // The scissor takes gui coordinates, so chat-space edges are multiplied back by scale and
        // shifted by the Raised offsets. The bottom is left open to the screen edge.
        int scissorLeft = Mth.floor((metrics.chatTranslateX + metrics.visualLeft()) * scale) + raisedChatX;
        int scissorRight = Mth.ceil(metrics.screenVisualRight(width) * scale) + raisedChatX;
        int scissorTop = Mth.floor(top * scale) + raisedChatY;
        int scissorBottom = graphics.guiHeight();
        graphics.enableScissor(scissorLeft, scissorTop, scissorRight, scissorBottom);

        // Walking starts below the bottom edge by the scroll amount; e.g. a scroll of 18 places
        // the newest entry's bottom 18 pixels under the edge, and the onScreen test skips entries
        // lying wholly below it.
        int yLast = bottom + this.scrollPixels;
        ChatEntryHit activeHit = this.entryAt(mouseX, mouseY);
        ChatEntryHover hover = activeHit == null ? null : new ChatEntryHover(activeHit.entry(), activeHit.localX(), activeHit.localY());
        // Newest to oldest: each entry's top becomes the next entry's bottom.
        for (int index = entries.size() - 1; index >= 0; index--) {
            ChatEntry entry = entries.get(index);
            int entryHeight = entry.measure(minecraft.font, width);
            int entryTop = yLast - entryHeight;
            int opacity = alphaFor(entry, tickCount, chatFocused, minecraft);
            opacity = ChatAnimationCompat.messageAlpha(entry, opacity);
            float animatedEntryTop = entryTop + compatYOffset;
            boolean onScreen = animatedEntryTop < bottom && animatedEntryTop + entryHeight > top;
            // Alpha of 3 or less is treated as invisible and not drawn. Only the entry under the
            // mouse receives the hover object.
            if (onScreen && opacity > 3) {
                float highlightStrength = 0.0f;
                if (entry instanceof PlayerChatEntry playerEntry) {
                    highlightStrength = highlightStrength(playerEntry.message().id(), tickCount);
                }
                entry.render(context, graphics, 0, entryTop, width, opacity, hover != null && hover.is(entry) ? hover : null, highlightStrength);
            }
            yLast = entryTop;
            // The compat offset is added so the loop stops at the same line the animated drawing
            // does.
            if (yLast + compatYOffset < top) {
                break;
            }
        }

        graphics.disableScissor();
        // Drawn after the scissor is disabled, so the queue banner just under the bottom edge is
        // not clipped.
        this.renderQueue(graphics, minecraft, bottom, width);
        graphics.pose().popPose();
    }

    private void renderQueue(GuiGraphics graphics, Minecraft minecraft, int bottom, int width) {
        long queued = minecraft.getChatListener().queueSize();
        if (queued <= 0L) {
            return;
        }
        // Maps the chat opacity setting from 0..1 onto 0.1..1.0; text alpha then tops out at 128,
        // e.g. a setting of 1.0 gives 128.
        double chatOpacity = minecraft.options.chatOpacity().get() * 0.9 + 0.1;
        double backgroundOpacity = minecraft.options.textBackgroundOpacity().get();
        int textAlpha = (int) (128.0 * chatOpacity);
        int backgroundAlpha = (int) (255.0 * backgroundOpacity);
        graphics.pose().pushPose();
        graphics.pose().translate(0.0f, bottom, 50.0f);
        graphics.fill(-2, 0, width + 4, 9, backgroundAlpha << 24);
        // The second z step keeps the text in front of the background fill drawn just before it.
        graphics.pose().translate(0.0f, 0.0f, 50.0f);
        graphics.drawString(minecraft.font, Component.translatable("chat.queue", queued), 0, 1, 0xFFFFFF + (textAlpha << 24));
        graphics.pose().popPose();
    }

    public void scrollLines(int lines) {
        // Nine pixels per line. No clamping happens here; the next layout walk clamps the result.
        this.scrollPixels += lines * 9;
    }

    public void resetScroll() {
        this.scrollPixels = 0;
    }

    @Nullable
    public Style styleAt(double x, double y) {
        ChatEntryHit hit = this.entryAt(x, y);
        return hit == null ? null : hit.style();
    }

    public boolean click(double x, double y) {
        ChatEntryHit hit = this.entryAt(x, y);
        return hit != null && hit.target() != null && hit.target().click(this);
    }

    public boolean clickCurrentMouse() {
        Minecraft minecraft = Minecraft.getInstance();
        // Converts raw window mouse coordinates into gui-scaled coordinates, the same space click
        // expects.
        double mouseX = minecraft.mouseHandler.xpos() * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
        double mouseY = minecraft.mouseHandler.ypos() * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight();
        return this.click(mouseX, mouseY);
    }

    @Nullable
    public ChatEntryHit entryAt(double mouseX, double mouseY) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.options.chatVisibility().get() == ChatVisiblity.HIDDEN) {
            return null;
        }
        // Hit testing only applies while the chat screen is open and the GUI is shown.
        if (!(minecraft.screen instanceof ChatScreen) || minecraft.options.hideGui) {
            return null;
        }
        // Undoes the Raised shift before unscaling, mirroring how render adds it to the scissor.
        mouseX -= RaisedCompat.chatX();
        mouseY -= RaisedCompat.chatY();
        double scale = this.chat.getScale();
        int width = Mth.ceil(this.chat.getWidth() / (float) scale);
        int height = this.chat.getHeight();
        int guiHeight = minecraft.getWindow().getGuiScaledHeight();
        int bottom = Mth.floor((guiHeight - 40) / (float) scale);
        int top = bottom - height;
        VanillaChatMetrics metrics = new VanillaChatMetrics(minecraft);
        // Into the same chat space render uses: unscaled and with the horizontal translate
        // removed.
        double chatX = mouseX / scale - metrics.chatTranslateX;
        double chatY = mouseY / scale;
        if (!contains(chatX, chatY, metrics.visualLeft(), top, metrics.visualRight(width), bottom)) {
            return null;
        }
        List<ChatEntry> entries = ClientUnifiedChatStore.orderedEntries();
        if (entries.isEmpty()) {
            return null;
        }
        ChatRenderContext context = new ChatRenderContext(minecraft, minecraft.font, minecraft.gui.getGuiTicks(), true, metrics);
        int totalHeight = totalHeight(entries, minecraft.font, width);
        int maxScroll = Math.max(0, totalHeight - height);
        this.scrollPixels = Mth.clamp(this.scrollPixels, 0, maxScroll);
        int yLast = bottom + this.scrollPixels;
        for (int index = entries.size() - 1; index >= 0; index--) {
            ChatEntry entry = entries.get(index);
            int entryHeight = entry.measure(minecraft.font, width);
            int entryTop = yLast - entryHeight;
            int entryBottom = yLast;
            // The range is half-open, so a point on a shared boundary belongs to the newer entry
            // below.
            if (chatY >= entryTop && chatY < entryBottom) {
                // localX is left relative to the chat origin, not the entry, so it can be negative
                // in the left gutter that messageTagAt checks.
                double localX = chatX;
                double localY = chatY - entryTop;
                ChatClickTarget target = entry.clickTargetAt(context, localX, localY, width);
                Style style = entry.styleAt(context, localX, localY, width);
                return new ChatEntryHit(entry, index, localX, localY, entryTop, entryBottom, style, target);
            }
            yLast = entryTop;
            if (yLast < top) {
                break;
            }
        }
        return null;
    }

    private static boolean contains(double x, double y, int left, int top, int right, int bottom) {
        return x >= left && x < right && y >= top && y < bottom;
    }

    private static int totalHeight(List<ChatEntry> entries, Font font, int width) {
        int sum = 0;
        for (ChatEntry entry : entries) {
            sum += entry.measure(font, width);
        }
        return sum;
    }

    @Nullable
    public GuiMessageTag messageTagAt(double mouseX, double mouseY) {
        ChatEntryHit hit = this.entryAt(mouseX, mouseY);
        if (hit == null || !(hit.entry() instanceof SystemChatEntry systemEntry)) {
            return null;
        }
        if (hit.localX() < -4.0 || hit.localX() >= -2.0) {
            return null;
        }
        return systemEntry.tag();
    }

    /**
     * When focused, alpha is 255 times the mapped opacity. Otherwise messages fade over their last
     * 20 of 200 ticks: at age 190, 1 - 0.95 = 0.05, times 10 gives 0.5, squared gives 0.25, so 63
     * at full opacity. Any age below 180 clamps to 1, and age 200 or more gives 0.
     */
    private static int alphaFor(ChatEntry entry, int tickCount, boolean chatFocused, Minecraft minecraft) {
        double opacity = minecraft.options.chatOpacity().get() * 0.9 + 0.1;
        if (chatFocused) {
            return (int) (255.0 * opacity);
        }
        int age = tickCount - entry.tick();
        if (age >= 200) {
            return 0;
        }
        double lifetime = 1.0 - age / 200.0;
        lifetime = Mth.clamp(lifetime * 10.0, 0.0, 1.0);
        lifetime *= lifetime;
        return (int) (255.0 * lifetime * opacity);
    }

    /**
     * Static entry point that works on whichever renderer resolveActiveRenderer finds, and does
     * nothing if none is found.
     */
    public static void scrollToMessage(UUID messageId) {
        PixelChatRenderer renderer = resolveActiveRenderer();
        if (renderer != null) {
            renderer.scrollToMessageInternal(messageId);
        }
    }

    public void scrollToMessageHere(UUID messageId) {
        this.scrollToMessageInternal(messageId);
    }

    /**
     * For example, elapsed 2 gives 0.4, elapsed 7 gives 1.0, elapsed 17 is 2 ticks into the
     * fade-out and gives 0.6, and elapsed 20 removes the entry and gives 0.
     */
    private float highlightStrength(UUID messageId, int tickCount) {
        Integer startTick = this.highlightedMessages.get(messageId);
        if (startTick == null) {
            return 0.0f;
        }
        int elapsed = tickCount - startTick;
        // A start tick later than the given tick means the highlight has not begun yet for this
        // frame.
        if (elapsed < 0) {
            return 0.0f;
        }
        if (elapsed >= HIGHLIGHT_TOTAL_TICKS) {
            this.highlightedMessages.remove(messageId);
            return 0.0f;
        }
        if (elapsed < HIGHLIGHT_FADE_IN_TICKS) {
            return (float) elapsed / HIGHLIGHT_FADE_IN_TICKS;
        }
        if (elapsed < HIGHLIGHT_FADE_IN_TICKS + HIGHLIGHT_HOLD_TICKS) {
            return 1.0f;
        }
        int fadeOutElapsed = elapsed - HIGHLIGHT_FADE_IN_TICKS - HIGHLIGHT_HOLD_TICKS;
        return 1.0f - (float) fadeOutElapsed / HIGHLIGHT_FADE_OUT_TICKS;
    }

    /**
     * Scrolls by the smallest amount that brings the matching player message into the box, then
     * starts its highlight. Unlike render, the loop does not stop at the top, so off-screen
     * entries are found too.
     */
    private void scrollToMessageInternal(UUID messageId) {
        Minecraft minecraft = Minecraft.getInstance();
        List<ChatEntry> entries = ClientUnifiedChatStore.orderedEntries();
        if (entries.isEmpty()) {
            return;
        }

        double scale = this.chat.getScale();
        int width = Mth.ceil(this.chat.getWidth() / (float) scale);
        int height = this.chat.getHeight();
        int guiHeight = minecraft.getWindow().getGuiScaledHeight();
        int bottom = Mth.floor((guiHeight - 40) / (float) scale);
        int top = bottom - height;

        int totalHeight = totalHeight(entries, minecraft.font, width);
        int maxScroll = Math.max(0, totalHeight - height);
        this.scrollPixels = Mth.clamp(this.scrollPixels, 0, maxScroll);

        int yLast = bottom + this.scrollPixels;
        for (int index = entries.size() - 1; index >= 0; index--) {
            ChatEntry entry = entries.get(index);
            int entryHeight = entry.measure(minecraft.font, width);
            int entryTop = yLast - entryHeight;
            int entryBottom = yLast;

            if (isPlayerMessage(entry, messageId)) {
                // Raising scrollPixels moves entries down: with top 220 and entryTop 200, the
                // scroll grows by 20. An entry taller than the box ends up top-aligned.
                if (entryTop < top) {
                    this.scrollPixels += top - entryTop;
                } else if (entryBottom > bottom) {
                    this.scrollPixels -= entryBottom - bottom;
                }
                this.scrollPixels = Mth.clamp(this.scrollPixels, 0, maxScroll);
                // The highlight restarts even when no scrolling was needed.
                this.highlightMessageHere(messageId);
                return;
            }
            yLast = entryTop;
        }
    }

    private void highlightMessageHere(UUID messageId) {
        this.highlightedMessages.put(messageId, Minecraft.getInstance().gui.getGuiTicks());
    }

    public static void highlightMessage(UUID messageId) {
        PixelChatRenderer renderer = resolveActiveRenderer();
        if (renderer != null) {
            renderer.highlightMessageHere(messageId);
        }
    }

    /**
     * Prefers the renderer exposed by the current chat component through the accessor interface
     * and caches it. Otherwise it falls back to the last cached instance, which may be null.
     */
    @Nullable
    private static PixelChatRenderer resolveActiveRenderer() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gui != null) {
            ChatComponent currentChat = minecraft.gui.getChat();
            if (currentChat instanceof ChatComponentRendererAccess access) {
                PixelChatRenderer renderer = access.chatreworked$getRenderer();
                if (renderer != null) {
                    activeRenderer = renderer;
                    return renderer;
                }
            }
        }
        return activeRenderer;
    }

    private static boolean isPlayerMessage(ChatEntry entry, UUID messageId) {
        return entry instanceof PlayerChatEntry playerEntry && playerEntry.message().id().equals(messageId);
    }

    /**
     * entryIndex is the position in ClientUnifiedChatStore.orderedEntries. localX and localY are
     * relative to the chat origin and the entry's top. entryTop and entryBottom are in unscaled
     * chat space. style and target are null where the entry reports none.
     */
    public record ChatEntryHit(ChatEntry entry, int entryIndex, double localX, double localY, int entryTop, int entryBottom, @Nullable Style style, @Nullable ChatClickTarget target) {

        @Override
        public @Nullable Style style() {
            return this.style;
        }

        @Override
        public @Nullable ChatClickTarget target() {
            return this.target;
        }
    }
}

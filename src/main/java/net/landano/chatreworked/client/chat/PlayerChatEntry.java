/*
 * Builds, caches and draws one player chat message as wrapped lines, with a scaled reply preview
 * strip above them when the message replies to another. The text is built by filling the server's
 * name/message format, parsing markdown markers, styling URLs and mentions, and giving emojis
 * hover names. updateCache wraps that Component to the current width and splits each wrapped line
 * into runs grouped by spoiler id. measure, render, styleAt and clickTargetAt all call updateCache
 * first, so they share one layout for a given width. Spoiler reveal state lives in the entry and
 * is cleared when setMessage replaces the message, while receive snapshots team data and may ping
 * the local player.
 */
package net.landano.chatreworked.client.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import net.landano.chatreworked.client.chat.emoji.EmojiCatalog;
import net.landano.chatreworked.client.chat.emoji.EmojiEntry;
import net.landano.chatreworked.client.compat.chatheads.ChatHeadsCompat;
import net.landano.chatreworked.client.render.PixelChatRenderer;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.config.ModConfigs;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Mutable per-message entry: the message, the layout caches and the set of revealed spoilers can
 * all change after construction, while tick and the animation start time are fixed.
 */
public final class PlayerChatEntry implements ChatEntry {
    /**
     * Stored as given and only handed back through tick().
     */
    private final int tick;

    /**
     * Wall-clock milliseconds taken at construction and returned by animationAddedAt.
     */
    private final long animationAddedAt;
    private CustomPlayerChatMessage message;
    /**
     * -1 marks the layout as stale; updateCache rebuilds whenever the width, head width or
     * markdown flag differs from the cached values.
     */
    private int cachedWidth = -1;
    private int cachedHeadWidth = -1;
    private List<FormattedCharSequence> cachedLines = List.of();
    /**
     * Null after invalidation, so Objects.equals against the current boolean config value fails
     * and forces a rebuild.
     */
    @Nullable
    private Boolean cachedMarkdownEnabled;
    /**
     * Snapshot filled by cacheTeamInfo; it stays null when there is no level or the owner has no
     * team, and the name is then drawn without team decoration.
     */
    @Nullable
    private CachedPlayerTeam cachedPlayerTeam = null;

    /**
     * Pixel height of the reply strip; measure adds it to the entry height and the hit tests treat
     * localY in [0, 7) as the strip.
     */
    private static final int REPLY_HEIGHT = 7;
    private static final int REPLY_LEFT_OFFSET = 6;
    private static final int REPLY_TEXT_TOP_PADDING = 1;
    /**
     * The reply preview is drawn at three quarters size, so its wrap width is divided by this
     * value before splitting.
     */
    private static final float REPLY_SCALE = 0.75F;
    private static final Pattern MENTION_PATTERN = Pattern.compile("(?<![A-Za-z0-9_])@([A-Za-z0-9_]{3,16})(?![A-Za-z0-9_])");
    /**
     * Case-insensitive http or https up to whitespace, angle brackets or a double quote; trailing
     * punctuation is cut later by trimUrlEnd.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("(?i)https?://[^\\s<>\"]+");
    /**
     * Normalized emoji string to catalog name, built once when the class loads and used by
     * emojiMatchAt.
     */
    private static final Map<String, String> EMOJI_NAMES = createEmojiNames();
    /**
     * Plain RGB colors; alpha is ORed into the top byte when drawing.
     */
    private static final int URL_COLOR = 0x55AAFF;
    private static final int MENTION_COLOR = 0x0055FF;
    private static final int SELF_MENTION_COLOR = 0x55FFFF;
    private static final int SPOILER_COLOR = 0x666666;
    private static final int SPOILER_HOVERED_COLOR = 0x888888;
    private static final int SPOILER_REVEALED_COLOR = 0x111111;
    /**
     * Prefix written into a Style's insertion to tag spoiler text; the number after it is the
     * offset of the opening "||" in the message content.
     */
    private static final String SPOILER_MARKER = "chatreworked:spoiler:";

    /**
     * Ids of spoilers the user has clicked open; since ids are content offsets they lose meaning
     * when the content changes, which is why setMessage clears this.
     */
    private final Set<Integer> revealedSpoilers = new HashSet<>();
    /**
     * Parallel to cachedLines: entry i holds the runs for wrapped line i, and render indexes both
     * lists with the same i.
     */
    private List<List<TextRun>> cachedTextRuns = List.of();

    public PlayerChatEntry(int tick, CustomPlayerChatMessage message) {
        this.tick = tick;
        this.animationAddedAt = System.currentTimeMillis();
        this.message = message;
    }

    /**
     * Clears the snapshot first, so a missing level or team leaves null; otherwise copies the team
     * prefix and suffix and keeps the team color for playerNameStyle and
     * createPlayerNameComponent.
     */
    private void cacheTeamInfo() {
        final var mc = Minecraft.getInstance();
        this.cachedPlayerTeam = null;

        if (mc.level == null) { return; }
        var scoreboard = mc.level.getScoreboard();
        var team = scoreboard.getPlayersTeam(message.ownerUsername());
        if (team == null) { return; }

        this.cachedPlayerTeam = new CachedPlayerTeam(team.getPlayerPrefix().copy(), team.getPlayerSuffix().copy(), team.getColor());
    }

    public CustomPlayerChatMessage message() {
        return message;
    }

    /**
     * Swaps in new message data, forgets revealed spoilers and drops every layout cache so the
     * next measure or render rebuilds from the new content.
     */
    public void setMessage(CustomPlayerChatMessage message) {
        this.message = message;
        this.revealedSpoilers.clear();
        invalidateCache();
    }

    /**
     * Resets every cache key and cached list; the next updateCache call then always rebuilds
     * because the width comparison against -1 and the null markdown flag fail.
     */
    public void invalidateCache() {
        this.cachedWidth = -1;
        this.cachedHeadWidth = -1;
        this.cachedMarkdownEnabled = null;
        this.cachedLines = List.of();
        this.cachedTextRuns = List.of();
    }

    /**
     * Refreshes team data, then scans the content for mentions and pings at most once, on the
     * first mention that qualifies.
     */
    public void receive() {
        cacheTeamInfo();

        String content = this.message.content();
        var matcher = MENTION_PATTERN.matcher(content);

        while (matcher.find()) {
            String mentionedName = matcher.group(1);
            LocalPlayer player = Minecraft.getInstance().player;
            // With no local player there is nothing to compare against, so the whole scan stops
            // instead of skipping just this match.
            if (player == null) { return; }

            // Pings when the name is in the tab list and equals the logged-in user name (both
            // case-insensitive), or when it is @everyone and the message allows it, but never for
            // the player's own message; e.g. user "Steve" receiving "hi @steve" from someone else
            // pings.
            if ( ((isValidOnlinePlayerName(mentionedName) && isCurrentPlayerName(mentionedName)) || (mentionedName.equalsIgnoreCase("everyone") && this.message.canAtEveryone())) && !this.message.owner().equals(player.getUUID())) {
                ping();
                return;
            }
        }
    }

    /**
     * The sound only plays when the client config enables it (volume 0.8, pitch 0.3), but the
     * renderer is asked to scroll to the message in either case.
     */
    private void ping() {
        if (ModConfigs.CLIENT.get().playMentionedPingSound) {
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.8F, 0.3F));
        }

        PixelChatRenderer.scrollToMessage(this.message.id());
    }

    @Override
    public int tick() {
        return this.tick;
    }

    @Override
    public long animationAddedAt() {
        return this.animationAddedAt;
    }

    /**
     * Height is wrapped line count times line height, plus the reply strip when present; e.g. 3
     * lines at line height 9 give 27, or 34 with a reply.
     */
    @Override
    public int measure(Font font, int width) {
        updateCache(font, width);
        Minecraft minecraft = Minecraft.getInstance();
        VanillaChatMetrics metrics = new VanillaChatMetrics(minecraft);
        int height = cachedLines.size() * metrics.lineHeight;
        if (this.message.replyingTo().isPresent()) {
            height += REPLY_HEIGHT;
        }
        return height;
    }

    /**
     * Returns the raw content, so markdown markers and spoiler text are included rather than the
     * rendered form.
     */
    public String copyText() {
        return this.message.content();
    }

    public boolean isOwnMessage() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && minecraft.player.getUUID().equals(this.message.owner());
    }

    /**
     * Rebuilds the component tree with every node recolored and its click and hover events
     * removed, so the preview is uniformly tinted and does nothing when clicked or hovered.
     */
    private static MutableComponent tintComponentForPreview(Component original, int color) {
        MutableComponent copy = original.plainCopy();
        Style style = original.getStyle().withColor(color).withClickEvent(null).withHoverEvent(null);
        copy.setStyle(style);
        for (Component sibling : original.getSiblings()) {
            copy.append(tintComponentForPreview(sibling, color));
        }
        return copy;
    }

    /**
     * Looks up the replied-to message in the store and shows an arrow plus its flattened text
     * shortened to 60 characters; when the message is not found a translated unknown label is
     * shown instead. The color is lighter while the strip is hovered.
     */
    private Component replyPreviewComponent(boolean hovered) {
        if (this.message.replyingTo().isEmpty()) { return Component.empty(); }
        int color = hovered ? 0xD0D0D0 : 0x777777;
        return ClientUnifiedChatStore.findPlayerMessage(this.message.replyingTo().get()).map(repliedTo -> {
            MutableComponent component = Component.empty();
            component.append(Component.literal("\u25b6 ").withStyle(style -> style.withColor(color)));
            // No click events, no team, and spoilers replaced by a placeholder, so hidden spoiler
            // text does not leak into the preview.
            Component repliedMessageComponent = asPlayerMessageComponent(repliedTo, false, null, true);
            component.append(tintComponentForPreview(Component.literal(shorten(repliedMessageComponent.getString())), color));
            return component;
        }).orElseGet(() -> Component.translatable("gui.chatreworked.unknown").withStyle(style -> style.withColor(color)));
    }

    /**
     * Overlay alpha is 90 times strength times messageAlpha/255, truncated; e.g. strength 1 at
     * alpha 255 gives 90 (0x5A5555FF), and strength 0.5 at alpha 128 gives 22. A return of 0 tells
     * render to skip the overlay fill.
     */
    private static int highlightColor(int messageAlpha, float strength) {
        if (strength <= 0.0F) { return 0; }
        int highlightAlpha = (int) (90.0F * strength * (messageAlpha / 255.0F));
        return (highlightAlpha << 24) | 0x5555FF;
    }

    /**
     * Draws backgrounds, the optional reply preview, the owner's head on the first line, then each
     * text run, with spoilers drawn as filled blocks until they are revealed.
     */
    @Override
    public void render(ChatRenderContext context, GuiGraphics graphics, int x, int y, int width, int alpha, @Nullable ChatEntryHover hover, float highlightStrength) {
        updateCache(context.font(), width);
        VanillaChatMetrics metrics = context.metrics();
        boolean hasReply = this.message.replyingTo().isPresent();
        boolean entryHovered = hover != null;
        // The pointer counts as over the reply strip only inside its 7 pixel band at the top of
        // the entry.
        boolean replyHovered = entryHovered && hasReply && hover.localY() >= 0.0 && hover.localY() < REPLY_HEIGHT;
        int textColor = 0xFFFFFF | (alpha << 24);
        double backgroundOpacity = context.minecraft().options.textBackgroundOpacity().get();
        // E.g. alpha 255 with background opacity 0.5 gives 127; hovering adds 60 to reach 187, and
        // the min keeps it at most 255.
        int backgroundAlpha = (int) (alpha * backgroundOpacity);
        if (entryHovered) {
            // Brighten the background while the entry is hovered.
            backgroundAlpha = Math.min(255, backgroundAlpha + 60);
        }
        int backgroundColor = backgroundAlpha << 24;
        int highlightColor = highlightColor(alpha, highlightStrength);
        int cursorY = y;

        // With a reply, one fill spans the strip and all lines at the full measured height;
        // without one, the loop below fills each row separately.
        if (hasReply) {
            int entryHeight = measure(context.font(), width);
            graphics.fill(x + metrics.backgroundLeft, y, x + width + metrics.backgroundRightExtra, y + entryHeight, backgroundColor);
            if (highlightColor != 0) {
                graphics.fill(x + metrics.backgroundLeft, y, x + width + metrics.backgroundRightExtra, y + entryHeight, highlightColor);
            }

            int replyTop = cursorY;
            Component preview = replyPreviewComponent(replyHovered);
            // Width before scaling, so the preview fits once scaled; e.g. width 200 gives
            // floor(194 / 0.75) = 258.
            int availableScaledWidth = Mth.floor((width - REPLY_LEFT_OFFSET) / REPLY_SCALE);
            // Only the first wrapped line of the preview is drawn; anything past it is dropped.
            FormattedCharSequence previewLine = context.font().split(preview, availableScaledWidth).stream()
                    .findFirst()
                    .orElse(FormattedCharSequence.EMPTY);
            // E.g. font line height 9 gives ceil(6.75) = 7, so (7 - 1 - 7) / 2 is 0 in integer
            // division and the text sits 1 pixel below the strip top.
            int scaledTextHeight = Mth.ceil(context.font().lineHeight * REPLY_SCALE);
            int previewY = replyTop + REPLY_TEXT_TOP_PADDING + Math.max(0, (REPLY_HEIGHT - 1 - scaledTextHeight) / 2);
            // Push and pop keep the translate and scale from affecting the text lines drawn
            // afterwards.
            graphics.pose().pushPose();
            graphics.pose().translate(x + REPLY_LEFT_OFFSET, previewY, 0);
            graphics.pose().scale(REPLY_SCALE, REPLY_SCALE, 1.0F);
            graphics.drawString(context.font(), previewLine, 0, 0, 0xFFFFFF | (alpha << 24));
            graphics.pose().popPose();

            cursorY += REPLY_HEIGHT;
        }

        int headWidth = ChatHeadsCompat.headWidth(this.message.owner());
        if (!hasReply) {
            for (int i = 0; i < this.cachedLines.size(); i++) {
                int rowTop = cursorY + i * metrics.lineHeight;
                int rowBottom = rowTop + metrics.lineHeight;
                graphics.fill(x + metrics.backgroundLeft, rowTop, x + width + metrics.backgroundRightExtra, rowBottom, backgroundColor);
                if (highlightColor != 0) {
                    graphics.fill(x + metrics.backgroundLeft, rowTop, x + width + metrics.backgroundRightExtra, rowBottom, highlightColor);
                }
            }
        }

        // The spoiler under the pointer, compared per run below to pick the lighter hover shade.
        var hoveredSpoilerId = hover == null ? null : spoilerAt(context, hover.localX(), hover.localY(), width);
        for (int i = 0; i < this.cachedLines.size(); i++) {
            int rowTop = cursorY + i * metrics.lineHeight;
            int rowBottom = rowTop + metrics.lineHeight;
            int textY = rowBottom + metrics.textYOffset;
            // The head is drawn only beside the first line, but every line is shifted by headWidth
            // so the text stays aligned.
            if (i == 0 && headWidth > 0) {
                ChatHeadsCompat.renderHead(graphics, this.message.owner(), x, textY, alpha / 255.0F);
            }
            for (TextRun run : this.cachedTextRuns.get(i)) {
                // A run is hidden while it carries a spoiler id that has not been added to
                // revealedSpoilers.
                boolean hidden = run.spoilerId() != null && !this.revealedSpoilers.contains(run.spoilerId());
                int left = x + headWidth + run.startX();
                int right = x + headWidth + run.endX();
                // Bottom edge of the spoiler block: one pixel above the text line's full height.
                int bottom = textY + context.font().lineHeight - 1;
                if (hidden) {
                    boolean spoilerHovered = Objects.equals(run.spoilerId(), hoveredSpoilerId);
                    // Current alpha in the top byte, with the lighter gray when this spoiler is
                    // the one under the pointer.
                    int spoilerColor = (alpha << 24) | (spoilerHovered ? SPOILER_HOVERED_COLOR : SPOILER_COLOR);
                    // The block is drawn in a pose raised 200 on z; its top and bottom strips are
                    // inset by one pixel each side, giving clipped corners, and the hidden glyphs
                    // themselves are not drawn.
                    graphics.pose().pushPose();
                    graphics.pose().translate(0, 0, 200);
                    graphics.fill(left + 1, textY, right - 1, textY + 1, spoilerColor);
                    graphics.fill(left, textY + 1, right, bottom - 1, spoilerColor);
                    graphics.fill(left + 1, bottom - 1, right - 1, bottom, spoilerColor);
                    graphics.pose().popPose();
                } else {
                    if (run.spoilerId() != null) {
                        // Revealed spoilers keep a dark backing at 65% of the entry alpha; e.g.
                        // alpha 255 gives 165, so 0xA5111111.
                        int spoilerColor = (Math.max(0, (int)(alpha * 0.65)) << 24) | SPOILER_REVEALED_COLOR;
                        graphics.fill(left + 1, textY, right - 1, textY + 1, spoilerColor);
                        graphics.fill(left, textY + 1, right, bottom - 1, spoilerColor);
                        graphics.fill(left + 1, bottom - 1, right - 1, bottom, spoilerColor);
                    }
                    // Each run is drawn at its cached x offset, so a line split at spoiler
                    // boundaries lines up like the unsplit line.
                    graphics.drawString(context.font(), run.sequence(), x + headWidth + run.startX(), textY, textColor);
                }
            }
        }
    }

    /**
     * Returns the text style under the pointer for hover and click handling. It returns null over
     * the reply strip, before the text, past the last line, over the head area and over hidden
     * spoilers.
     */
    @Override
    @Nullable
    public Style styleAt(ChatRenderContext context, double localX, double localY, int width) {
        updateCache(context.font(), width);
        int textStartY = 0;
        if (this.message.replyingTo().isPresent()) {
            if (localY >= 0.0 && localY < REPLY_HEIGHT) { return null; }
            textStartY += REPLY_HEIGHT;
        }
        double yInText = localY - textStartY;
        if (yInText < 0.0) { return null; }
        int line = Mth.floor(yInText / context.metrics().lineHeight);
        if (line < 0 || line >= this.cachedLines.size()) { return null; }
        int headWidth = ChatHeadsCompat.headWidth(this.message.owner());
        double textX = localX - headWidth;
        if (textX < 0.0) { return null; }
        // componentStyleAtWidth walks the wrapped line's glyph widths to find the style at that x
        // within the line.
        Style style = context.font().getSplitter().componentStyleAtWidth(this.cachedLines.get(line), Mth.floor(textX));
        Integer id = spoilerId(style);
        if (id != null) {
            // A hidden spoiler yields no style, so links or hovers inside it stay inactive until
            // revealed.
            if (!this.revealedSpoilers.contains(id)) { return null; }
            // The spoiler marker is removed from the revealed style so it is not offered as
            // insertion text.
            return style.withInsertion(null);
        }
        return style;
    }

    /**
     * Same geometry as styleAt, but returns the spoiler id whether or not it is revealed; over the
     * reply strip yInText is negative, so it returns null there too.
     */
    @Nullable
    private Integer spoilerAt(ChatRenderContext context, double localX, double localY, int width) {
        updateCache(context.font(), width);
        int textStartY = this.message.replyingTo().isPresent() ? REPLY_HEIGHT : 0;
        double yInText = localY - textStartY;
        if (yInText < 0.0) { return null; }
        int line = Mth.floor(yInText / context.metrics().lineHeight);
        if (line < 0 || line >= this.cachedLines.size()) { return null; }
        int headWidth = ChatHeadsCompat.headWidth(this.message.owner());
        double textX = localX - headWidth;
        if (textX < 0.0) { return null; }
        Style style = context.font().getSplitter().componentStyleAtWidth(this.cachedLines.get(line), Mth.floor(textX));
        return spoilerId(style);
    }

    /**
     * Checks in order: a click on the reply strip scrolls to the replied message, then a click on
     * a hidden spoiler reveals it; everything else returns null.
     */
    @Override
    @Nullable
    public ChatClickTarget clickTargetAt(ChatRenderContext context, double localX, double localY, int width) {
        if (this.message.replyingTo().isPresent() && localY >= 0.0 && localY < REPLY_HEIGHT) {
            UUID target = this.message.replyingTo().get();
            return renderer -> {
                renderer.scrollToMessageHere(target);
                return true;
            };
        }
        Integer id = spoilerAt(context, localX, localY, width);
        if (id != null && !this.revealedSpoilers.contains(id)) {
            return renderer -> {
                // The spoiler is revealed only when the returned target runs, not when it is
                // looked up.
                this.revealedSpoilers.add(id);
                return true;
            };
        }
        return null;
    }

    /**
     * Reads the spoiler id from a style's insertion; a missing insertion, another insertion, or a
     * non-numeric suffix all give null.
     */
    @Nullable
    private static Integer spoilerId(@Nullable Style style) {
        if (style == null) { return null; }
        String insertion = style.getInsertion();
        if (insertion != null && insertion.startsWith(SPOILER_MARKER)) {
            try { return Integer.parseInt(insertion.substring(SPOILER_MARKER.length())); } catch (NumberFormatException ignored) {}
        }
        return null;
    }

    /**
     * Splits each wrapped line into runs of consecutive glyphs sharing a spoiler id, each run with
     * x offsets summed from font widths. E.g. "ab" followed by spoiler "cd" gives [null, 0 to
     * w(ab)] and [id, w(ab) to w(ab) + w(cd)].
     */
    private List<List<TextRun>> buildTextRuns(Font font) {
        List<List<TextRun>> result = new ArrayList<>();
        for (FormattedCharSequence line : this.cachedLines) {
            List<StyledGlyph> glyphs = new ArrayList<>();
            line.accept((index, style, codePoint) -> {
                glyphs.add(new StyledGlyph(index, style, codePoint));
                return true;
            });

            List<TextRun> runs = new ArrayList<>();
            List<StyledGlyph> currentGlyphs = new ArrayList<>();
            Integer currentSpoilerId = null;
            int x = 0;

            for (StyledGlyph glyph : glyphs) {
                Integer id = spoilerId(glyph.style());
                // A change of spoiler id, including entering or leaving a spoiler, closes the
                // current run at the running x offset.
                if (!currentGlyphs.isEmpty() && !Objects.equals(id, currentSpoilerId)) {
                    FormattedCharSequence sequence = sequenceOf(currentGlyphs);
                    int endX = x + font.width(sequence);
                    runs.add(new TextRun(currentSpoilerId, x, endX, sequence));
                    x = endX;
                    currentGlyphs.clear();
                }
                if (currentGlyphs.isEmpty()) {
                    currentSpoilerId = id;
                }
                currentGlyphs.add(glyph);
            }

            // Closes the last run of the line, which the loop leaves open.
            if (!currentGlyphs.isEmpty()) {
                FormattedCharSequence sequence = sequenceOf(currentGlyphs);
                int endX = x + font.width(sequence);
                runs.add(new TextRun(currentSpoilerId, x, endX, sequence));
            }
            // Immutable copies so render cannot change the cached runs.
            result.add(List.copyOf(runs));
        }
        return List.copyOf(result);
    }

    /**
     * Copies the glyphs first because buildTextRuns clears its working list right after the call;
     * the sequence stops as soon as the sink returns false.
     */
    private static FormattedCharSequence sequenceOf(List<StyledGlyph> glyphs) {
        var copy = List.copyOf(glyphs);
        return sink -> {
            for (StyledGlyph glyph : copy) {
                if (!sink.accept(glyph.index(), glyph.style(), glyph.codePoint())) {
                    return false;
                }
            }
            return true;
        };
    }

    /**
     * Rebuilds wrapped lines and runs only when the width, the head width or the markdown setting
     * changes. Message changes rely on setMessage calling invalidateCache, and the text width is
     * kept at least 1 so split never gets zero or a negative width.
     */
    private void updateCache(Font font, int width) {
        int headWidth = ChatHeadsCompat.headWidth(this.message.owner());
        boolean markdownEnabled = ModConfigs.CLIENT.get().enableMessageMarkdownFormatting;
        if (cachedWidth == width && cachedHeadWidth == headWidth && Objects.equals(cachedMarkdownEnabled, markdownEnabled)) { return; }
        cachedWidth = width;
        cachedHeadWidth = headWidth;
        cachedMarkdownEnabled = markdownEnabled;
        int textWidth = Math.max(1, width - headWidth);
        cachedLines = font.split(asComponent(), textWidth);
        cachedTextRuns = buildTextRuns(font);
    }

    /**
     * Full message component for display, with click events and the cached team snapshot.
     */
    private Component asComponent() {
        return asPlayerMessageComponent(this.message, true, this.cachedPlayerTeam);
    }

    /**
     * Team color overrides the format color unless the team color is RESET; clicking the name
     * suggests a /tell command addressed to that player.
     */
    private static Style playerNameStyle(Style formatStyle, String playerName, @Nullable CachedPlayerTeam team) {
        Style style = formatStyle;
        if (team != null && team.color() != ChatFormatting.RESET) {
            style = style.withColor(team.color());
        }

        return style.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/tell " + playerName + " "));
    }

    /**
     * Case-insensitive match against the connection's online player list; false when not connected
     * to a server.
     */
    private static boolean isValidOnlinePlayerName(String name) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() == null) { return false; }
        return minecraft.getConnection().getOnlinePlayers().stream().anyMatch(playerInfo -> playerInfo.getProfile().getName().equalsIgnoreCase(name));
    }

    /**
     * Compares against the logged-in user name, which works even when no player entity exists.
     */
    private static boolean isCurrentPlayerName(String name) {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.getUser().getName().equalsIgnoreCase(name);
    }

    /**
     * Uses the markdown parser or plain URL and mention handling depending on the client config at
     * call time.
     */
    private static Component messageContentComponent(String content, boolean canAtEveryone, boolean hideSpoilers) {
        MutableComponent component = Component.empty();
        if (ModConfigs.CLIENT.get().enableMessageMarkdownFormatting) {
            appendMarkdown(component, content, 0, content.length(), Style.EMPTY, canAtEveryone, hideSpoilers);
        } else {
            appendTextWithMentions(component, content, Style.EMPTY, canAtEveryone);
        }
        return component;
    }

    /**
     * Scans the range for markers, emits plain text between them through the URL and mention pass,
     * and recurses into each matched pair with the marker's style applied. E.g. "a **b** c" gives
     * "a ", bold "b", then " c". Spoiler ids come from the opening marker's offset in the full
     * content.
     */
    private static void appendMarkdown(MutableComponent component, String content, int start, int end, Style style, boolean canAtEveryone, boolean hideSpoilers) {
        int plainTextStart = start;
        int index = start;

        while (index < end) {
            MarkdownDelimiter delimiter = markdownDelimiterAt(content, index, start, end);
            if (delimiter == null) {
                index++;
                continue;
            }

            int markerLength = delimiter.marker().length();
            int closingIndex = findClosingDelimiter(content, delimiter, index + markerLength, start, end);
            // With no closing marker, or nothing between the markers, the marker stays literal:
            // plainTextStart is not moved, so it is emitted with the surrounding text.
            if (closingIndex < 0 || closingIndex == index + markerLength) {
                index += markerLength;
                continue;
            }

            if (index > plainTextStart) {
                appendTextWithMentions(component, content.substring(plainTextStart, index), style, canAtEveryone);
            }

            int innerStart = index + markerLength;
            int innerEnd = closingIndex;
            int afterClosing = closingIndex + markerLength;
            // Inner spaces are trimmed only when the marker stands on a word boundary, handled by
            // the two helpers below.
            innerStart = trimInnerStartSpace(content, innerStart, innerEnd, index, start);
            innerEnd = trimInnerEndSpace(content, innerStart, innerEnd, afterClosing, end);
            // In hidden mode a spoiler becomes the translated placeholder in the surrounding
            // style, without the spoiler marker.
            if (delimiter == MarkdownDelimiter.SPOILER && hideSpoilers) {
                component.append(Component.translatable("gui.chatreworked.spoiler").setStyle(style));
            } else {
                appendMarkdown(
                        component,
                        content,
                        innerStart,
                        innerEnd,
                        delimiter.apply(style, index),
                        canAtEveryone,
                        hideSpoilers
                );
            }

            index = closingIndex + markerLength;
            plainTextStart = index;
        }

        if (plainTextStart < end) {
            appendTextWithMentions(component, content.substring(plainTextStart, end), style, canAtEveryone);
        }
    }

    /**
     * Strips leading inner spaces only when the opening marker starts the range or follows a
     * space; e.g. "x || y||" yields "y", but "x|| y||" keeps " y".
     */
    private static int trimInnerStartSpace(String content, int innerStart, int innerEnd, int delimiterStart, int rangeStart) {
        if (innerStart >= innerEnd || content.charAt(innerStart) != ' ') {
            return innerStart;
        }

        boolean atRangeStart = delimiterStart == rangeStart;
        boolean hasSpaceBefore = delimiterStart > rangeStart && content.charAt(delimiterStart - 1) == ' ';
        if (!atRangeStart && !hasSpaceBefore) {
            return innerStart;
        }

        while (innerStart < innerEnd && content.charAt(innerStart) == ' ') {
            innerStart++;
        }
        return innerStart;
    }

    /**
     * Mirror of trimInnerStartSpace: trailing inner spaces go only when the closing marker ends
     * the range or is followed by a space.
     */
    private static int trimInnerEndSpace(String content, int innerStart, int innerEnd, int afterDelimiter, int rangeEnd) {
        if (innerEnd <= innerStart || content.charAt(innerEnd - 1) != ' ') {
            return innerEnd;
        }

        boolean atRangeEnd = afterDelimiter == rangeEnd;
        boolean hasSpaceAfter = afterDelimiter < rangeEnd && content.charAt(afterDelimiter) == ' ';
        if (!atRangeEnd && !hasSpaceAfter) {
            return innerEnd;
        }

        while (innerEnd > innerStart && content.charAt(innerEnd - 1) == ' ') {
            innerEnd--;
        }
        return innerEnd;
    }

    private static void appendTextWithMentions(MutableComponent component, String text, Style baseStyle, boolean canAtEveryone) {
        var urlMatcher = URL_PATTERN.matcher(text);
        int lastEnd = 0;

        while (urlMatcher.find()) {
            if (urlMatcher.start() > lastEnd) {
                appendTextWithMentionsOnly(component, text.substring(lastEnd, urlMatcher.start()), baseStyle, canAtEveryone);
            }

            int urlEnd = trimUrlEnd(text, urlMatcher.start(), urlMatcher.end());
            String url = text.substring(urlMatcher.start(), urlEnd);
            Style urlStyle = baseStyle
                    .withColor(URL_COLOR)
                    .withUnderlined(true)
                    .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
            appendStyledLiteral(component, url, urlStyle);

            if (urlEnd < urlMatcher.end()) {
                appendTextWithMentionsOnly(component, text.substring(urlEnd, urlMatcher.end()), baseStyle, canAtEveryone);
            }
            lastEnd = urlMatcher.end();
        }

        if (lastEnd < text.length()) {
            appendTextWithMentionsOnly(component, text.substring(lastEnd), baseStyle, canAtEveryone);
        }
    }

    private static void appendTextWithMentionsOnly(MutableComponent component, String text, Style baseStyle, boolean canAtEveryone) {
        var matcher = MENTION_PATTERN.matcher(text);
        int lastEnd = 0;

        while (matcher.find()) {
            if (matcher.start() > lastEnd) {
                appendStyledLiteral(component, text.substring(lastEnd, matcher.start()), baseStyle);
            }

            String mentionedName = matcher.group(1);
            String mentionText = matcher.group();
            boolean atEveryone = mentionedName.equalsIgnoreCase("everyone") && canAtEveryone;
            if (!isValidOnlinePlayerName(mentionedName) && !atEveryone) {
                appendStyledLiteral(component, mentionText, baseStyle);
            } else {
                int color = isCurrentPlayerName(mentionedName) || atEveryone ? SELF_MENTION_COLOR : MENTION_COLOR;
                Style mentionStyle = baseStyle
                        .withColor(color)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/tell " + (atEveryone ? "@a" : mentionedName) + " "));
                appendStyledLiteral(component, mentionText, mentionStyle);
            }

            lastEnd = matcher.end();
        }

        if (lastEnd < text.length()) {
            appendStyledLiteral(component, text.substring(lastEnd), baseStyle);
        }
    }

    /**
     * Walks back from the end, dropping trailing sentence punctuation and closing brackets with no
     * opener in the URL, until it hits a character to keep.
     */
    private static int trimUrlEnd(String text, int start, int end) {
        int trimmedEnd = end;
        while (trimmedEnd > start) {
            char lastCharacter = text.charAt(trimmedEnd - 1);
            if (".,!?;:".indexOf(lastCharacter) >= 0) {
                trimmedEnd--;
                continue;
            }

            if (lastCharacter == ')' && hasUnmatchedClosingCharacter(text, start, trimmedEnd, '(', ')')) {
                trimmedEnd--;
                continue;
            }
            if (lastCharacter == ']' && hasUnmatchedClosingCharacter(text, start, trimmedEnd, '[', ']')) {
                trimmedEnd--;
                continue;
            }
            if (lastCharacter == '}' && hasUnmatchedClosingCharacter(text, start, trimmedEnd, '{', '}')) {
                trimmedEnd--;
                continue;
            }

            break;
        }
        return trimmedEnd;
    }

    /**
     * Net count of openers minus closers over the range; a negative result means a closer has no
     * matching opener, e.g. "a.b/c)" gives -1.
     */
    private static boolean hasUnmatchedClosingCharacter(String text, int start, int end, char openingCharacter, char closingCharacter) {
        int balance = 0;
        for (int index = start; index < end; index++) {
            char character = text.charAt(index);
            if (character == openingCharacter) {
                balance++;
            } else if (character == closingCharacter) {
                balance--;
            }
        }
        return balance < 0;
    }

    /**
     * Splits text into plain pieces and emoji pieces, stepping by code point so surrogate pairs
     * stay whole; each emoji piece shows its catalog name on hover.
     */
    private static void appendStyledLiteral(MutableComponent component, String text, Style style) {
        if (text.isEmpty()) { return; }

        int plainTextStart = 0;
        int index = 0;
        while (index < text.length()) {
            EmojiMatch emojiMatch = emojiMatchAt(text, index);
            if (emojiMatch == null) {
                int codePoint = text.codePointAt(index);
                index += Character.charCount(codePoint);
                continue;
            }

            if (index > plainTextStart) {
                component.append(Component.literal(text.substring(plainTextStart, index)).setStyle(style));
            }

            Style emojiStyle = style.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(emojiMatch.name())));
            component.append(Component.literal(text.substring(index, emojiMatch.endIndex())).setStyle(emojiStyle));
            index = emojiMatch.endIndex();
            plainTextStart = index;
        }

        if (plainTextStart < text.length()) {
            component.append(Component.literal(text.substring(plainTextStart)).setStyle(style));
        }
    }

    /**
     * Keys are catalog values with variation selectors removed; the first entry wins when two
     * share a key, empty keys are skipped, and the result is immutable.
     */
    private static Map<String, String> createEmojiNames() {
        Map<String, String> emojiNames = new HashMap<>();
        for (EmojiEntry entry : EmojiCatalog.getEntries()) {
            String normalizedValue = normalizeEmojiValue(entry.value());
            if (!normalizedValue.isEmpty()) {
                emojiNames.putIfAbsent(normalizedValue, entry.name());
            }
        }
        return Map.copyOf(emojiNames);
    }

    /**
     * Looks up the single code point at startIndex and, on a hit, extends the match over any
     * following U+FE0E or U+FE0F selectors so they stay attached to the emoji.
     */
    @Nullable
    private static EmojiMatch emojiMatchAt(String text, int startIndex) {
        int codePoint = text.codePointAt(startIndex);
        int endIndex = startIndex + Character.charCount(codePoint);
        String emojiValue = new String(Character.toChars(codePoint));
        String emojiName = EMOJI_NAMES.get(emojiValue);
        if (emojiName == null) { return null; }

        while (endIndex < text.length()) {
            int nextCodePoint = text.codePointAt(endIndex);
            if (nextCodePoint != 0xFE0E && nextCodePoint != 0xFE0F) { break; }
            endIndex += Character.charCount(nextCodePoint);
        }
        return new EmojiMatch(endIndex, emojiName);
    }

    /**
     * Removes U+FE0E and U+FE0F so text and catalog keys compare without variation selectors.
     */
    private static String normalizeEmojiValue(String emojiValue) {
        StringBuilder normalized = new StringBuilder();
        emojiValue.codePoints()
                .filter(codePoint -> codePoint != 0xFE0E && codePoint != 0xFE0F)
                .forEach(normalized::appendCodePoint);
        return normalized.toString();
    }

    private record EmojiMatch(int endIndex, String name) {}

    /**
     * Double markers are checked before the single asterisk, so "**" always opens bold; italic
     * needs an asterisk with no asterisk beside it inside the range.
     */
    @Nullable
    private static MarkdownDelimiter markdownDelimiterAt(String content, int index, int rangeStart, int rangeEnd) {
        if (matchesMarker(content, index, rangeEnd, "||")) {
            return MarkdownDelimiter.SPOILER;
        }
        if (matchesMarker(content, index, rangeEnd, "**")) {
            return MarkdownDelimiter.BOLD;
        }
        if (matchesMarker(content, index, rangeEnd, "__")) {
            return MarkdownDelimiter.UNDERLINE;
        }
        if (matchesMarker(content, index, rangeEnd, "~~")) {
            return MarkdownDelimiter.STRIKETHROUGH;
        }
        if (isSingleAsterisk(content, index, rangeStart, rangeEnd)) {
            return MarkdownDelimiter.ITALIC;
        }
        return null;
    }

    /**
     * For bold, a "***" closes one character later so the leading asterisk stays inside; e.g.
     * "***x***" becomes bold "*x*", which then parses as italic x.
     */
    private static int findClosingDelimiter(String content, MarkdownDelimiter delimiter, int fromIndex, int rangeStart, int rangeEnd) {
        for (int index = fromIndex; index < rangeEnd; index++) {
            if (delimiter == MarkdownDelimiter.BOLD && matchesMarker(content, index, rangeEnd, "***")) {
                return index + 1;
            }
            if (delimiter.matches(content, index, rangeStart, rangeEnd)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * The marker must lie entirely before rangeEnd, so a marker cannot straddle the end of a
     * nested range.
     */
    private static boolean matchesMarker(String content, int index, int rangeEnd, String marker) {
        return index >= 0 && index + marker.length() <= rangeEnd && content.startsWith(marker, index);
    }

    /**
     * An asterisk counts only when neither neighbor inside the range is also an asterisk;
     * characters outside the range are ignored.
     */
    private static boolean isSingleAsterisk(String content, int index, int rangeStart, int rangeEnd) {
        if (index < rangeStart || index >= rangeEnd || content.charAt(index) != '*') {
            return false;
        }
        boolean hasAsteriskBefore = index > rangeStart && content.charAt(index - 1) == '*';
        boolean hasAsteriskAfter = index + 1 < rangeEnd && content.charAt(index + 1) == '*';
        return !hasAsteriskBefore && !hasAsteriskAfter;
    }

    /**
     * Each marker string paired with its style change; only SPOILER uses the id, writing it into
     * the insertion for spoilerId to read back.
     */
    private enum MarkdownDelimiter {
        BOLD("**") {
            @Override
            Style apply(Style style, int id) {
                return style.withBold(true);
            }
        },
        ITALIC("*") {
            @Override
            Style apply(Style style, int id) {
                return style.withItalic(true);
            }
        },
        UNDERLINE("__") {
            @Override
            Style apply(Style style, int id) {
                return style.withUnderlined(true);
            }
        },
        STRIKETHROUGH("~~") {
            @Override
            Style apply(Style style, int id) {
                return style.withStrikethrough(true);
            }
        },
        SPOILER("||") {
            @Override
            Style apply(Style style, int id) {
                return style.withInsertion(SPOILER_MARKER + id);
            }
        };

        private final String marker;

        MarkdownDelimiter(String marker) {
            this.marker = marker;
        }

        String marker() {
            return this.marker;
        }

        /**
         * Italic closes on a lone asterisk; the other delimiters close on an exact marker match
         * within the range.
         */
        boolean matches(String content, int index, int rangeStart, int rangeEnd) {
            if (this == ITALIC) { return PlayerChatEntry.isSingleAsterisk(content, index, rangeStart, rangeEnd); }
            return PlayerChatEntry.matchesMarker(content, index, rangeEnd, this.marker);
        }

        abstract Style apply(Style style, int id);
    }

    /**
     * Display overload that keeps spoilers in the text.
     */
    private static Component asPlayerMessageComponent(CustomPlayerChatMessage message, boolean includeClickEvents, @Nullable CachedPlayerTeam team) {
        return asPlayerMessageComponent(message, includeClickEvents, team, false);
    }

    /**
     * Builds the body, then fills the server-provided format; when no format is held, a gray
     * "{name}: {message}" default is stored back into the holder and used.
     */
    private static Component asPlayerMessageComponent(CustomPlayerChatMessage message, boolean includeClickEvents, @Nullable CachedPlayerTeam team, boolean hideSpoilers) {
        String playerName = message.ownerUsername();
        Component messageComponent = messageBodyComponent(message, includeClickEvents, hideSpoilers);

        if (ClientServerChatConfigHolder.playerMessageFormat == null) {
            ClientServerChatConfigHolder.playerMessageFormat = "\u00a77{name}: {message}";
        }
        String format = ClientServerChatConfigHolder.playerMessageFormat;
        return applyMessageFormat(format, playerName, messageComponent, team);
    }

    /**
     * Content first, then an image link, an edited tag and a deleted-images note as present, each
     * preceded by a space only when the content is non-empty.
     */
    private static Component messageBodyComponent(CustomPlayerChatMessage message, boolean includeClickEvents, boolean hideSpoilers) {
        MutableComponent component = Component.empty();
        component.append(messageContentComponent(message.content(), message.canAtEveryone(), hideSpoilers));
        if (message.images() > 0) {
            if (!message.content().isEmpty()) {
                component.append(" ");
            }
            // Singular or plural key by image count; the click command carrying the message id is
            // added only when includeClickEvents is set.
            MutableComponent imageComponent = Component.translatable(message.images() == 1 ? "gui.chatreworked.message_image" : "gui.chatreworked.message_images", message.images());
            component.append(imageComponent.withStyle(style -> {
                Style decoratedStyle = style.withUnderlined(true).withColor(0xAAAAFF);
                if (includeClickEvents) {
                    decoratedStyle = decoratedStyle.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,"/chatreworked_images " + message.id()));
                }
                return decoratedStyle;
            }));
        }
        if (message.edited()) {
            if (!message.content().isEmpty()) {
                component.append(" ");
            }
            component.append(Component.translatable("gui.chatreworked.edited").withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
        if (ClientUnifiedChatStore.quittingDeletedImages.contains(message.id())) {
            if (!message.content().isEmpty()) {
                component.append(" ");
            }
            component.append(Component.translatable("gui.chatreworked.images_deleted_after_quit").withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
        return component;
    }

    /**
     * Scans the format for whichever of {name} or {message} comes first and parses the literal
     * text before it for § codes. The resulting style carries forward and becomes the base style
     * of the name, and text after the last placeholder is appended the same way.
     */
    private static Component applyMessageFormat(String format, String playerName, Component messageComponent, @Nullable CachedPlayerTeam team) {
        MutableComponent result = Component.empty();
        Style formatStyle = Style.EMPTY;
        int index = 0;

        while (index < format.length()) {
            int nameIndex = format.indexOf("{name}", index);
            int messageIndex = format.indexOf("{message}", index);
            if (nameIndex < 0 && messageIndex < 0) { break; }

            int nextIndex;
            String variable;
            if (nameIndex >= 0 && (messageIndex < 0 || nameIndex < messageIndex)) {
                nextIndex = nameIndex;
                variable = "{name}";
            } else {
                nextIndex = messageIndex;
                variable = "{message}";
            }

            if (nextIndex > index) {
                formatStyle = appendLegacyFormattedText(result, format.substring(index, nextIndex), formatStyle);
            }

            if (variable.equals("{name}")) {
                result.append(createPlayerNameComponent(playerName, formatStyle, team));
            } else {
                // A copy per occurrence, so a format that repeats {message} gets separate
                // components.
                result.append(messageComponent.copy());
            }

            index = nextIndex + variable.length();
        }

        if (index < format.length()) {
            appendLegacyFormattedText(result, format.substring(index), formatStyle);
        }

        return result;
    }

    /**
     * Without a team only the styled name is returned; with one, the name is wrapped with copies
     * of the prefix and suffix under the team color unless that color is RESET.
     */
    private static Component createPlayerNameComponent(String playerName, Style formatStyle, @Nullable CachedPlayerTeam team) {
        Style nameStyle = playerNameStyle(formatStyle, playerName, team);
        MutableComponent nameComponent = Component.literal(playerName).setStyle(nameStyle);

        if (team == null) {
            return nameComponent;
        }

        MutableComponent decoratedName = Component.empty();
        if (team.color() != ChatFormatting.RESET) {
            decoratedName.setStyle(Style.EMPTY.withColor(team.color()));
        }
        decoratedName.append(team.prefix().copy());
        decoratedName.append(nameComponent);
        decoratedName.append(team.suffix().copy());

        return decoratedName;
    }

    /**
     * Applies § plus a known code to the running style and drops both characters; a § with an
     * unknown code or at the end stays literal. Returns the final style so the next segment
     * continues from it.
     */
    private static Style appendLegacyFormattedText(MutableComponent target, String text, Style initialStyle) {
        Style style = initialStyle;
        StringBuilder literal = new StringBuilder();

        for (int index = 0; index < text.length(); index++) {
            char character = text.charAt(index);
            ChatFormatting formatting;
            if (character == '\u00a7' && index + 1 < text.length() && (formatting = ChatFormatting.getByCode(text.charAt(index + 1))) != null) {
                if (!literal.isEmpty()) {
                    target.append(Component.literal(literal.toString()).setStyle(style));
                    literal.setLength(0);
                }
                style = style.applyLegacyFormat(formatting);
                index++;
                continue;
            }

            literal.append(character);
        }

        if (!literal.isEmpty()) {
            target.append(Component.literal(literal.toString()).setStyle(style));
        }

        return style;
    }

    /**
     * Text longer than 60 characters becomes its first 57 characters plus "...", so the result is
     * at most 60 characters long.
     */
    public static String shorten(String text) {
        int maxLength = 60;
        return text.length() <= maxLength ? text : text.substring(0, maxLength - 3) + "...";
    }

    /**
     * Team data copied at receive time so rebuilding the layout needs no scoreboard lookup.
     */
    private record CachedPlayerTeam(Component prefix, Component suffix, ChatFormatting color) {}

    /**
     * One stretch of a wrapped line with a single spoiler id, or null for normal text, spanning
     * startX to endX pixels measured from the text start.
     */
    private record TextRun(@Nullable Integer spoilerId, int startX, int endX, FormattedCharSequence sequence) {
        @Nullable public Integer spoilerId() { return spoilerId; }
    }

    /**
     * One glyph from a wrapped line: its index, its style and its code point, as reported by
     * FormattedCharSequence.accept.
     */
    private record StyledGlyph(int index, Style style, int codePoint) {}
}

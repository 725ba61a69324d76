/*
 * Replaces the chat box's suggestions with "@" mention completions while plain, non-command text
 * has an "@" token under the cursor. The static finder reads the token from the text, and the
 * injected hook uses it to build "@everyone" (when the server setting and the local player allow
 * it) plus every online player whose name starts with the typed prefix. Results go into the
 * shadowed pending future, and the list is then shown or hidden.
 */
package net.landano.chatreworked.mixin.client;

import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.landano.chatreworked.client.chat.ClientServerChatConfigHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CommandSuggestions.class)
public abstract class CommandSuggestionsMixin {
    @Shadow @Final Minecraft minecraft;
    @Shadow @Final EditBox input;
    @Shadow private CompletableFuture<Suggestions> pendingSuggestions;
    @Shadow @Final private List<?> commandUsage;

    @Shadow public abstract void showSuggestions(boolean narrow);

    @Shadow public abstract void hide();

    /**
     * Runs before the vanilla logic but cancels it only once a mention is found, so commands and
     * ordinary text keep their normal suggestions.
     */
    @Inject(method = "updateCommandInfo", at = @At("HEAD"), cancellable = true)
    private void chatreworked$addPlayerMentionSuggestions(CallbackInfo ci) {
        final var text = this.input.getValue();
        final var cursor = this.input.getCursorPosition();

        if (text.startsWith("/")) {
            return;
        }

        final var mentionQuery = chatreworked$findMentionQuery(text, cursor);
        if (mentionQuery == null) {
            return;
        }
        ci.cancel();

        // Drops vanilla usage hints and the inline ghost text so they are not drawn beside the
        // mention list.
        this.commandUsage.clear();
        this.input.setSuggestion(null);

        // With no connection there is no player list, so an empty result is stored and the popup
        // hidden.
        if (this.minecraft.getConnection() == null) {
            this.pendingSuggestions = Suggestions.empty();
            this.hide();
            return;
        }

        // The range runs from the "@" to the cursor, so accepting "@Steve" while "@St" is typed
        // replaces the at sign too.
        final var replacementRange = StringRange.between(mentionQuery.startIndex(), cursor);
        final var lowercaseQuery = mentionQuery.query().toLowerCase(Locale.ROOT);
        final List<Suggestion> suggestions = new ArrayList<>();

        final LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        final var canAtEveryone = switch (ClientServerChatConfigHolder.atEveryonePermission) {
            case NOBODY -> false;
            case EVERYONE -> true;
            // Operators-only is checked as permission level 1 on the local player.
            case OPERATORS_ONLY -> player.hasPermissions(1);
        };

        // An empty query matches, since every string starts with "", so typing "@" alone offers
        // "@everyone".
        if (canAtEveryone && "everyone".startsWith(lowercaseQuery)) {
            suggestions.add(new Suggestion(replacementRange, "@everyone"));
        }

        for (final PlayerInfo playerInfo : this.minecraft.getConnection().getOnlinePlayers()) {
            final var playerName = playerInfo.getProfile().getName();
            final var lowercasePlayerName = playerName.toLowerCase(Locale.ROOT);
            if (!lowercasePlayerName.startsWith(lowercaseQuery)) {
                continue;
            }

            suggestions.add(new Suggestion(replacementRange, "@" + playerName));
        }

        // Case-insensitive order puts "@alex" before "@Bob".
        suggestions.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));

        this.pendingSuggestions = CompletableFuture.completedFuture(new Suggestions(replacementRange, suggestions));
        // The completed future is stored even when empty, and only then is the popup hidden.
        if (suggestions.isEmpty()) {
            this.hide();
            return;
        }

        this.showSuggestions(false);
    }

    /**
     * Finds an "@" mention being typed directly before the cursor, preceded by whitespace or the start of the text.
     */
    @Unique
    private static MentionQuery chatreworked$findMentionQuery(String text, int cursor) {
        // A cursor at 0 has nothing before it to inspect.
        if (cursor <= 0 || cursor > text.length()) {
            return null;
        }

        // For "hi @St" with the cursor at 6, the search starts at index 5 and finds the "@" at 3.
        final var atIndex = text.lastIndexOf('@', cursor - 1);
        if (atIndex < 0) {
            return null;
        }

        // Requiring whitespace before the "@" keeps text like "a@b" from counting as a mention.
        if (atIndex > 0 && !Character.isWhitespace(text.charAt(atIndex - 1))) {
            return null;
        }

        // Whitespace between the "@" and the cursor means the mention was already finished, as in
        // "@Steve hi".
        for (var index = atIndex + 1; index < cursor; index++) {
            if (Character.isWhitespace(text.charAt(index))) {
                return null;
            }
        }

        // In the example this gives "St"; it is empty when the cursor sits right after the "@".
        final var query = text.substring(atIndex + 1, cursor);
        return new MentionQuery(atIndex, query);
    }

    private record MentionQuery(int startIndex, String query) {
    }
}

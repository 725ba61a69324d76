/*
 * Turns a template, player name and message into one log line free of Minecraft formatting codes.
 */
package net.landano.chatreworked.common.chat;

import net.minecraft.ChatFormatting;

public final class ChatLogFormatter {
    private ChatLogFormatter() {
    }

    public static String format(String format, String playerName, String message) {
        String actualFormat = format == null ? "{name}: {message}" : format;
        String formatted = actualFormat.replace("{name}", playerName).replace("{message}", message);
        // Stripping after substitution removes codes from the template, name and message alike.
        return ChatFormatting.stripFormatting(formatted);
    }
}

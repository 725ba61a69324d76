// Stand-in for Simple Discord Link's com.hypherionmc.sdlink.api.messaging.discord.DiscordMessageBuilder:
// a message with its author; Minecraft formatting codes are stripped from the text.
package com.hypherionmc.sdlink.api.messaging.discord;

import com.hypherionmc.sdlink.api.accounts.DiscordAuthor;
import com.hypherionmc.sdlink.api.messaging.MessageType;

public final class DiscordMessageBuilder {
    private String message = "";
    private DiscordAuthor author;

    public DiscordMessageBuilder(MessageType messageType) {
    }

    public DiscordMessageBuilder message(String message) {
        this.message = message.replaceAll("§[0-9a-fk-orA-FK-OR]", "");
        return this;
    }

    public DiscordMessageBuilder author(DiscordAuthor author) {
        this.author = author;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public DiscordAuthor getAuthor() {
        return author;
    }
}

// Stand-in for Brigadier's com.mojang.brigadier.exceptions.SimpleCommandExceptionType: makes exceptions with a fixed message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

public class SimpleCommandExceptionType {
    private final Message message;

    public SimpleCommandExceptionType(Message message) {
        this.message = message;
    }

    public CommandSyntaxException createWithContext(StringReader reader) {
        return new CommandSyntaxException(this.message, reader.getString(), reader.getCursor());
    }
}

// Stand-in for Brigadier's com.mojang.brigadier.tree.LiteralCommandNode: a fixed word of a command.
package com.mojang.brigadier.tree;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() {
        return this.literal;
    }

    @Override
    public String getName() {
        return this.literal;
    }

    @Override
    public Object parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead(this.literal.length())
                && reader.getString().startsWith(this.literal, start)
                && (!reader.canRead(this.literal.length() + 1) || reader.getString().charAt(start + this.literal.length()) == ' ')) {
            reader.setCursor(start + this.literal.length());
            return null;
        }
        throw new CommandSyntaxException(new LiteralMessage("Expected literal " + this.literal), reader.getString(), start);
    }
}

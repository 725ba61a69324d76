// Stand-in for Brigadier's com.mojang.brigadier.tree.CommandNode: a node of the command tree with its children and
// command. parse returns what the node read (an argument's value; null for a literal).
package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Command<S> command;

    protected CommandNode(Command<S> command) {
        this.command = command;
    }

    public Command<S> getCommand() {
        return this.command;
    }

    // No merging as in Brigadier: a same-named child replaces the old one (nothing registers a command twice).
    public void addChild(CommandNode<S> node) {
        this.children.put(node.getName(), node);
    }

    // The literal matching the next word if there is one, else the arguments.
    public Collection<? extends CommandNode<S>> getRelevantNodes(StringReader input) {
        int cursor = input.getCursor();
        while (input.canRead() && input.peek() != ' ') {
            input.skip();
        }
        String text = input.getString().substring(cursor, input.getCursor());
        input.setCursor(cursor);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : this.children.values()) {
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().equals(text)) {
                    return List.of(literal);
                }
            } else {
                arguments.add(child);
            }
        }
        return arguments;
    }

    public abstract String getName();

    public abstract Object parse(StringReader reader) throws CommandSyntaxException;
}

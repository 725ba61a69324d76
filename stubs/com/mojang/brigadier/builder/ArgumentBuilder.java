// Stand-in for Brigadier's com.mojang.brigadier.builder.ArgumentBuilder: fluent building of a node with children
// and command.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<CommandNode<S>> arguments = new ArrayList<>();
    private Command<S> command;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        this.arguments.add(argument.build());
        return this.getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return this.getThis();
    }

    public Command<S> getCommand() {
        return this.command;
    }

    protected void addArgumentsTo(CommandNode<S> node) {
        for (CommandNode<S> argument : this.arguments) {
            node.addChild(argument);
        }
    }

    public abstract CommandNode<S> build();
}

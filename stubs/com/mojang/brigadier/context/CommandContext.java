// Stand-in for Brigadier's com.mojang.brigadier.context.CommandContext: the source, input, parsed arguments by name,
// the command to run and the parsed range.
package com.mojang.brigadier.context;

import java.util.Map;

import com.mojang.brigadier.Command;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final Command<S> command;
    private final StringRange range;

    public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command, StringRange range) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.command = command;
        this.range = range;
    }

    public S getSource() {
        return this.source;
    }

    public String getInput() {
        return this.input;
    }

    public Map<String, Object> getArguments() {
        return this.arguments;
    }

    public Command<S> getCommand() {
        return this.command;
    }

    public StringRange getRange() {
        return this.range;
    }

    /**
     * Missing names give null, and primitive classes such as int.class throw ClassCastException;
     * Brigadier accepts primitives and throws IllegalArgumentException.
     */
    public <V> V getArgument(String name, Class<V> clazz) {
        return clazz.cast(this.arguments.get(name));
    }
}

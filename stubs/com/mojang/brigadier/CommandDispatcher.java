// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: the command tree, parsing input along it
// (literals first, then arguments, separated by spaces) and running the matched node's command.
// No redirects or forks. Built-in error texts are Minecraft's English ones.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command, see below for error"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        this.root.addChild(node);
        return node;
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getReader().canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            throw (parse.getContext().getRange().isEmpty() ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(parse.getReader());
        }
        CommandContext<S> context = parse.getContext();
        if (context.getCommand() == null) {
            throw UNKNOWN_COMMAND.createWithContext(parse.getReader());
        }
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        CommandContext<S> context = new CommandContext<>(source, command, Map.of(), null, StringRange.at(0));
        return this.parseNodes(this.root, new StringReader(command), context);
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader, CommandContext<S> contextSoFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int cursor = originalReader.getCursor();
        // This loop makes no requirement check, whereas Brigadier skips any child whose canUse
        // fails for the source.
        for (CommandNode<S> child : node.getRelevantNodes(originalReader)) {
            StringReader reader = new StringReader(originalReader);
            Object value;
            try {
                value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw EXPECTED_SEPARATOR.createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            Map<String, Object> arguments = new LinkedHashMap<>(contextSoFar.getArguments());
            if (child instanceof ArgumentCommandNode<S, ?>) {
                // Stores the bare parsed value, where Brigadier stores a ParsedArgument that also
                // keeps the argument's text range.
                arguments.put(child.getName(), value);
            }
            int start = contextSoFar.getRange().isEmpty() ? cursor : contextSoFar.getRange().getStart();
            CommandContext<S> context = new CommandContext<>(contextSoFar.getSource(), contextSoFar.getInput(), arguments,
                    child.getCommand(), StringRange.between(start, reader.getCursor()));
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(this.parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (!potentials.isEmpty()) {
            potentials.sort(Comparator.comparing((ParseResults<S> parse) -> parse.getReader().canRead())
                    .thenComparing(parse -> !parse.getExceptions().isEmpty()));
            return potentials.get(0);
        }
        return new ParseResults<>(contextSoFar, originalReader, errors);
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.commands.Commands: the server's Brigadier dispatcher (no vanilla
// commands registered here) and running "/..." input as the game does, failures reported to the source.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.slf4j.Logger;

public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return this.dispatcher;
    }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        ParseResults<CommandSourceStack> parse = this.dispatcher.parse(command, source);
        try {
            this.dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.sendFailure(fromMessage(e.getRawMessage()));
            // The game adds this context line only when the exception has input and a cursor of 0
            // or more; this stub always builds it.
            int cursor = Math.min(e.getInput().length(), e.getCursor());
            String fullCommand = "/" + command;
            MutableComponent context = Component.empty().withStyle(ChatFormatting.GRAY)
                    .withStyle(style -> style.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, fullCommand)));
            if (cursor > 10) {
                context.append("...");
            }
            context.append(e.getInput().substring(Math.max(0, cursor - 10), cursor));
            if (cursor < e.getInput().length()) {
                context.append(Component.literal(e.getInput().substring(cursor)).withStyle(ChatFormatting.RED, ChatFormatting.UNDERLINE));
            }
            context.append(Component.translatable("command.context.here").withStyle(ChatFormatting.RED, ChatFormatting.ITALIC));
            source.sendFailure(context);
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", command, e);
            // This failure is sent without hover text, while the game's version shows the
            // exception's message, or its class name, on hover.
            source.sendFailure(Component.translatable("command.failed"));
        }
    }

    private static Component fromMessage(Message message) {
        return message instanceof Component component ? component : Component.literal(message.getString());
    }
}

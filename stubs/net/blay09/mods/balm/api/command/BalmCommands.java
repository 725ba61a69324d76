// Stand-in for Balm's net.blay09.mods.balm.api.command.BalmCommands: keeps the mods' command registrations
// and applies them to the server's dispatcher when the server builds its Commands.
package net.blay09.mods.balm.api.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;

public final class BalmCommands {
    private static final List<Consumer<CommandDispatcher<CommandSourceStack>>> registrations = new CopyOnWriteArrayList<>();

    public void register(Consumer<CommandDispatcher<CommandSourceStack>> initializer) {
        registrations.add(initializer);
    }

    public static void standInRegisterAll(CommandDispatcher<CommandSourceStack> dispatcher) {
        for (Consumer<CommandDispatcher<CommandSourceStack>> registration : registrations) {
            registration.accept(dispatcher);
        }
    }
}

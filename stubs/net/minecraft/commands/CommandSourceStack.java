// Stand-in for Minecraft 1.21.1's net.minecraft.commands.CommandSourceStack: who runs a command (always a player here:
// the stand-in server has no console); failures go back to that player as red system messages.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;

    // Stand-in constructor: the real one takes the source, entity, position, level, permission level, names and more.
    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        return this.player;
    }

    public void sendFailure(Component message) {
        this.player.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}

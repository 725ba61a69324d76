// Stand-in for Minecraft 1.21.1's net.minecraft.commands.CommandSourceStack: who runs a command (a player or the
// server); failures go back to that player as red system messages.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.logging.LogUtils;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class CommandSourceStack {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(Component.translatable("permissions.requires.player"));

    private final MinecraftServer server;
    @Nullable
    private final ServerPlayer player;

    // Stand-in constructor: the real one also takes the position, rotation, level, permission level, names and callbacks.
    public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() {
        return this.server;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return this.player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (this.player == null) {
            throw ERROR_NOT_PLAYER.create();
        }
        return this.player;
    }

    public void sendFailure(Component message) {
        Component failure = Component.empty().append(message).withStyle(ChatFormatting.RED);
        if (this.player != null) {
            this.player.sendSystemMessage(failure);
        } else {
            LOGGER.info(failure.getString());
        }
    }
}

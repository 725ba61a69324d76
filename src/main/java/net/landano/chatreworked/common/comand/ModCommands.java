/*
 * Registers a chatreworked_images command that takes one message ID argument and tells the calling
 * player's client to open that message's images. Registration goes through Balm's command API. The
 * handler checks that the sender is a player, parses the argument as a UUID, confirms
 * ServerChatImageStore holds images for it, and only then sends OpenImagesS2CPacket.
 */
package net.landano.chatreworked.common.comand;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.UUID;

import net.blay09.mods.balm.api.Balm;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.OpenImagesS2CPacket;
import net.landano.chatreworked.server.chat.image.ServerChatImageStore;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ModCommands {

    private ModCommands() {
    }

    public static void register() {
        Balm.getCommands().register(ModCommands::registerCommands);
    }

    private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("chatreworked_images")
                        .then(
                                Commands.argument("message", StringArgumentType.word()).executes(
                                        context -> openImages(context.getSource(), StringArgumentType.getString(context, "message"))
                                )
                        )
        );
    }

    /**
     * Returns 1 when the packet is sent and 0 on any failure; a non-player source gets 0 with no
     * message because the packet needs a target player.
     */
    private static int openImages(CommandSourceStack source, String rawMessageId) {
        ServerPlayer player;
        try {
            player = source.getPlayerOrException();
        } catch (Exception e) {
            return 0;
        }

        UUID messageId;
        try {
            messageId = UUID.fromString(rawMessageId);
        } catch (IllegalArgumentException e) {
            source.sendFailure(Component.literal("Couldn't form UUID from command argument"));
            source.sendFailure(Component.literal("This command is only here for technical purposes, so it usually won't do anything."));
            return 0;
        }

        // An ID that parses but has no stored images is refused here, so no packet goes out.
        if (ServerChatImageStore.imagesForMessage(messageId).isEmpty()) {
            source.sendFailure(Component.literal("Could not find images linked to the message ID."));
            return 0;
        }

        ModNetworking.sendToPlayer(player, new OpenImagesS2CPacket(messageId));

        return 1;
    }
}

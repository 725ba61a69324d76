package net.landano.chatreworked.server;

import static net.landano.chatreworked.GameTestSupport.findText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.blay09.mods.balm.api.Balm;
import net.landano.chatreworked.GameTestSupport;
import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.chat.ClientServerChatConfigHolder;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.packets.EditMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.EditedMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageStartC2SPacket;
import net.landano.chatreworked.common.network.packets.NewPlayerMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.PlayerMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.UpdateClientChatConfigS2C;
import net.landano.chatreworked.config.CommonConfig;
import net.landano.chatreworked.config.ModConfigs;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInHost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 2's server jobs: join sync, quit, server start, the chat rate limit and /chatreworked_images. */
class ServerRulesTest {
    private static StandInHost host;

    @BeforeAll
    static void boot() {
        host = GameTestSupport.boot();
    }

    @AfterEach
    void restoreConfig() {
        ModConfigs.COMMON.reload();
    }

    /** Queued as the player's client sends it; the server handles it on the next runUntilIdle. */
    private static void send(ServerPlayer player, CustomPacketPayload packet) {
        Balm.getNetworking().standInSendToServer(player, packet);
    }

    private static PlayerMessageC2SPacket chat(String text) {
        return new PlayerMessageC2SPacket(text, Optional.empty());
    }

    private static <T> Stream<T> received(ServerPlayer player, Class<T> type) {
        return player.standInReceived.stream().filter(type::isInstance).map(type::cast);
    }

    private static List<CustomPlayerChatMessage> chatReceived(ServerPlayer player) {
        return received(player, NewPlayerMessageUpdateS2CPacket.class)
                .map(packet -> CustomPlayerChatMessage.deserialize(packet.data()))
                .collect(Collectors.toList());
    }

    @Test
    void loginSendsTheServersChatConfig() {
        CommonConfig config = ModConfigs.COMMON.get();
        config.playerMessageFormat = "<{name}> {message}";
        config.images.allowImages = false;
        config.images.maxMessageImages = 3;
        config.images.maxImageSizeKiB = 100;
        config.atEveryonePermission = CommonConfig.AtEveryonePermission.EVERYONE;
        GameTestSupport.relog();

        assertEquals("<{name}> {message}", ClientServerChatConfigHolder.playerMessageFormat);
        assertFalse(ClientChatComposerState.imagesAllowed);
        assertEquals(3, ClientChatComposerState.maxImageAttachments);
        assertEquals(100, ClientChatComposerState.maxImageSizeKiB);
        assertEquals(CommonConfig.AtEveryonePermission.EVERYONE, ClientServerChatConfigHolder.atEveryonePermission);
    }

    @Test
    void leavingClearsRateLimitsAndPendingUploads() {
        ServerPlayer quinn = host.join("Quinn");
        send(quinn, new ImageMessageStartC2SPacket(UUID.randomUUID(), "upload never finished", Optional.empty(),
                List.of(new ChatImageMeta(UUID.randomUUID(), 0, "shot.png", false))));
        host.runUntilIdle();
        assertNotNull(findText("upload never finished"));

        // the rest runs well within the rate limiter's one-second window
        for (int i = 0; i < 20; i++) {
            send(quinn, chat("filler " + i));
        }
        host.runUntilIdle();
        host.leave(quinn);
        assertNull(findText("upload never finished"), "the unfinished image message is deleted for everyone");

        ServerPlayer back = host.join("Quinn");
        send(back, chat("back within the second"));
        host.runUntilIdle();
        assertNotNull(findText("back within the second"));
    }

    @Test
    void serverStartReloadsTheConfigAndClearsTheHistory() throws IOException {
        ServerPlayer ann = host.join("Ann");
        send(ann, chat("before the restart"));
        host.runUntilIdle();
        UUID old = chatReceived(ann).get(0).id();

        Path file = ModConfigs.COMMON.getPath();
        String original = Files.readString(file);
        try {
            Files.writeString(file, original.replace("\u00a77{name}: {message}", "[{name}] {message}"));
            host.server().standInStart();
            host.runUntilIdle();

            ServerPlayer late = host.join("Late");
            assertEquals("[{name}] {message}",
                    received(late, UpdateClientChatConfigS2C.class).findFirst().orElseThrow().playerMessageFormat());
            send(ann, new EditMessageC2SPacket(old, "edited after the restart"));
            host.runUntilIdle();
            assertEquals(0, received(ann, EditedMessageUpdateS2CPacket.class).count(), "the old message is forgotten");
        } finally {
            Files.writeString(file, original);
        }
    }

    @Test
    void twentyFirstChatActionWithinASecondIsDropped() {
        ServerPlayer sam = host.join("Sam");
        for (int i = 1; i <= 21; i++) {
            send(sam, chat("burst " + i));
        }
        host.runUntilIdle();
        List<String> accepted = chatReceived(sam).stream().map(CustomPlayerChatMessage::content).collect(Collectors.toList());
        assertEquals(20, accepted.size());
        assertFalse(accepted.contains("burst 21"));
    }

    @Test
    void imagesCommandWithoutAUuidAnswersWithTheFailures() {
        GameTestSupport.say("/chatreworked_images not-a-uuid");
        assertNotNull(findText("Couldn't form UUID from command argument"));
        assertNotNull(findText("This command is only here for technical purposes"));

        GameTestSupport.say("/chatreworked_images " + UUID.randomUUID());
        assertNotNull(findText("Could not find images linked to the message ID."));
    }
}

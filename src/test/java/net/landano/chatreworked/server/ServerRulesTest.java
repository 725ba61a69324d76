/*
 * Tests server jobs tied to the player lifecycle and limits. Login pushes the server's chat config
 * into the client-side holders. Leaving clears a player's rate-limit window and unfinished image
 * messages. Server start forgets the message history. More than twenty chat actions within a
 * second are cut off, and the images command reports a bad argument. Tests change the live
 * CommonConfig directly, and restoreConfig reloads it from file after each test.
 */
package net.landano.chatreworked.server;

import static net.landano.chatreworked.GameTestSupport.chatReceived;
import static net.landano.chatreworked.GameTestSupport.findText;
import static net.landano.chatreworked.GameTestSupport.received;
import static net.landano.chatreworked.GameTestSupport.says;
import static net.landano.chatreworked.GameTestSupport.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.landano.chatreworked.GameTestSupport;
import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.chat.ClientServerChatConfigHolder;
import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.packets.EditMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.EditedMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageStartC2SPacket;
import net.landano.chatreworked.common.network.packets.NewPlayerMessageUpdateS2CPacket;
import net.landano.chatreworked.config.CommonConfig;
import net.landano.chatreworked.config.ModConfigs;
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
        // Reloading discards the field changes tests make on the loaded config, so they do not
        // leak into later tests.
        ModConfigs.COMMON.reload();
    }

    @Test
    void loginSendsTheServersChatConfig() {
        // The fields are changed in memory and relog then logs in again. The asserts check that
        // these exact values arrived in ClientServerChatConfigHolder and ClientChatComposerState.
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
        // The start packet declares one image but no chunk ever follows, so the message stays
        // unfinished yet is already shown.
        send(quinn, new ImageMessageStartC2SPacket(UUID.randomUUID(), "upload never finished", Optional.empty(),
                List.of(new ChatImageMeta(UUID.randomUUID(), 0, "shot.png", false))));
        assertNotNull(findText("upload never finished"));

        // the rest runs well within the rate limiter's one-second window
        for (int i = 0; i < 20; i++) {
            says(quinn, "filler " + i);
        }
        host.leave(quinn);
        assertNull(findText("upload never finished"), "the unfinished image message is deleted for everyone");

        ServerPlayer back = host.join("Quinn");
        says(back, "back within the second");
        assertNotNull(findText("back within the second"));
    }

    @Test
    void serverStartClearsTheHistory() {
        ServerPlayer ann = host.join("Ann");
        says(ann, "before the restart");
        UUID old = chatReceived(ann, "before the restart").orElseThrow().id();

        // Runs the server-start handling, then runUntilIdle lets its work finish before the edit
        // is sent.
        host.server().standInStart();
        host.runUntilIdle();
        send(ann, new EditMessageC2SPacket(old, "edited after the restart"));
        // No edit update comes back, because the id taken before the start no longer names a known
        // message.
        assertEquals(0, received(ann, EditedMessageUpdateS2CPacket.class).size(), "the old message is forgotten");
    }

    @Test
    void twentyFirstChatActionWithinASecondIsDropped() {
        ServerPlayer sam = host.join("Sam");
        for (int i = 1; i <= 21; i++) {
            says(sam, "burst " + i);
        }
        // The 21 messages are sent back to back, so all fall in one window. Exactly 20 updates,
        // with "burst 21" missing, pins the limit at twenty.
        assertEquals(20, received(sam, NewPlayerMessageUpdateS2CPacket.class).size());
        assertFalse(chatReceived(sam, "burst 21").isPresent());
    }

    @Test
    void imagesCommandWithoutAUuidAnswersWithTheFailures() {
        // Sent as the local player, so both answers show up in the local chat that findText
        // searches.
        GameTestSupport.say("/chatreworked_images not-a-uuid");
        assertNotNull(findText("Couldn't form UUID from command argument"));
        assertNotNull(findText("This command is only here for technical purposes"));
    }
}

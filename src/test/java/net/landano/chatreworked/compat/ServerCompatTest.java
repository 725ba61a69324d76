/*
 * Checks two server-side integrations. Localized Chat limits chat by talk range and level, reading
 * its settings from localizedchat.json. Simple Discord Link relays messages, edits, deletes,
 * replies, images and spam blocking to a LocalDiscord that records what it is sent. boot writes
 * Simple Discord Link's encrypted config once, pointing its chat webhook at that LocalDiscord.
 * Each test gets a fresh rate-limit window, and afterwards the Localized Chat file is deleted so
 * the next test sees the defaults. Discord posts may arrive after says returns, so Discord
 * assertions poll through await and read discord.messages under its lock.
 */
package net.landano.chatreworked.compat;

import static net.landano.chatreworked.GameTestSupport.chatReceived;
import static net.landano.chatreworked.GameTestSupport.findText;
import static net.landano.chatreworked.GameTestSupport.says;
import static net.landano.chatreworked.GameTestSupport.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.hypherionmc.sdlink.standin.LocalDiscord;
import com.hypherionmc.sdlink.util.EncryptionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import net.landano.chatreworked.GameTestSupport;
import net.landano.chatreworked.common.network.packets.DeleteMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.EditMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.PlayerMessageC2SPacket;
import net.landano.chatreworked.server.network.ServerPacketRateLimiter;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.StandInHost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 7's server-side companions: Localized Chat routing and Simple Discord Link (posting to the local Discord). */
class ServerCompatTest {
    private static StandInHost host;
    /**
     * Holds what Simple Discord Link posted, in a messages map keyed by the Discord-side id. Edits
     * and deletes change that map.
     */
    private static LocalDiscord discord;
    private static ServerPlayer bob;
    private static ServerPlayer carol;
    private static ServerPlayer eve;
    private static ServerPlayer dan;

    @BeforeAll
    static void boot() throws IOException {
        host = GameTestSupport.boot("localizedchat", "sdlink");
        bob = host.join("Bob");
        carol = host.join("Carol");
        eve = host.join("Eve");
        dan = host.join("Dan");
        // Simple Discord Link's own config, written before it first reads it: bot token and chat webhook, encrypted
        discord = LocalDiscord.start(0);
        EncryptionUtil crypt = EncryptionUtil.INSTANCE;
        Files.writeString(FMLPaths.CONFIGDIR.get().resolve("simple-discord-link.json"), "{\"botConfig\": {\"botToken\": \""
                + crypt.encrypt("token") + "\"}, \"channelsAndWebhooks\": {\"webhooks\": {\"enabled\": true, \"chatWebhook\": \""
                + crypt.encrypt(discord.webhookUrl("42", "secret")) + "\"}}}");
    }

    @BeforeEach
    void freshRateWindow() {
        // Tests such as the spam test send several messages in a row. Without clearing, their
        // count could leave the next test's first messages dropped by the limiter.
        ServerPacketRateLimiter.clear();
    }

    @AfterEach
    void defaultLocalizedChatConfig() throws IOException {
        // With the file gone, Localized Chat uses its defaults. The first Localized Chat test
        // relies on them: Carol at distance 100 receives and Eve at 101 does not.
        Files.deleteIfExists(FMLPaths.CONFIGDIR.get().resolve("localizedchat.json"));
    }

    private static void place(ServerPlayer player, ServerLevel level, double x, double z) {
        player.teleportTo(level, x, 64, z, 0, 0);
    }

    /**
     * Bob and the local player stand at the overworld origin and Carol at z=100. Eve's z is chosen
     * per test. Dan stands at the same coordinates in the Nether, so only the level separates him
     * from Bob.
     */
    private static void placeAll(int eveZ) {
        place(host.localPlayer(), host.server().overworld(), 0, 0);
        place(bob, host.server().overworld(), 0, 0);
        place(carol, host.server().overworld(), 0, 100);
        place(eve, host.server().overworld(), 0, eveZ);
        place(dan, host.server().getLevel(Level.NETHER), 0, 0);
    }

    /**
     * Polls for up to 10 seconds. Each pass runs the host's pending work so queued server tasks
     * advance, then checks the condition while holding the messages lock. It fails with the given
     * description if the condition never holds.
     */
    private static void await(BooleanSupplier condition, String what) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            host.runUntilIdle();
            synchronized (discord.messages) {
                if (condition.getAsBoolean()) {
                    return;
                }
            }
        }
        fail("Discord never got " + what);
    }

    /**
     * Waits until any posted message matches, then returns the first match in the map's iteration
     * order.
     */
    private static LocalDiscord.Message posted(Predicate<LocalDiscord.Message> test) {
        await(() -> discord.messages.values().stream().anyMatch(test), "the message");
        synchronized (discord.messages) {
            return discord.messages.values().stream().filter(test).findFirst().orElseThrow();
        }
    }

    private static LocalDiscord.Message posted(String content) {
        return posted(m -> m.content().equals(content));
    }

    // Localized Chat

    @Test
    void localMessageReachesOnlyTheSenderAndPlayersInRangeInTheSendersLevel() {
        placeAll(101);
        says(bob, "anyone near?");

        assertTrue(chatReceived(bob, "anyone near?").isPresent());
        assertNotNull(findText("Bob: anyone near?"), "the local player stands beside Bob");
        assertTrue(chatReceived(carol, "anyone near?").isPresent(), "exactly at the talk range");
        assertFalse(chatReceived(eve, "anyone near?").isPresent(), "one block beyond the range");
        assertFalse(chatReceived(dan, "anyone near?").isPresent(), "same spot, other level");
    }

    @Test
    void operatorReachesTheWholeLevelUnlessOpAsPlayer() throws IOException {
        // Olivia is made operator and placed after placeAll, which does not move her. Eve at 5000
        // is far outside the talk range of 100.
        ServerPlayer op = host.join("Olivia");
        host.server().getPlayerList().op(op.getGameProfile());
        placeAll(5000);
        place(op, host.server().overworld(), 0, 0);
        Path config = FMLPaths.CONFIGDIR.get().resolve("localizedchat.json");

        // With opAsPlayer false, the operator reaches Eve 5000 blocks away but not Dan in another
        // level.
        Files.writeString(config, "{\"talkRange\": 100, \"opAsPlayer\": false}");
        says(op, "server restarts soon");
        assertTrue(chatReceived(eve, "server restarts soon").isPresent());
        assertFalse(chatReceived(dan, "server restarts soon").isPresent());

        // The rewritten file is expected to apply to the very next message. With opAsPlayer true,
        // Olivia is limited to the range of 100 like any player: Carol at 100 receives and Eve at
        // 5000 does not.
        Files.writeString(config, "{\"talkRange\": 100, \"opAsPlayer\": true}");
        says(op, "just me talking");
        assertTrue(chatReceived(carol, "just me talking").isPresent());
        assertFalse(chatReceived(eve, "just me talking").isPresent());
    }

    @Test
    void talkRangeComesFromLocalizedChatsConfig() throws IOException {
        placeAll(101);
        // A range of 10 leaves Carol at 100 out of reach while Bob still gets his own message.
        Files.writeString(FMLPaths.CONFIGDIR.get().resolve("localizedchat.json"), "{\"talkRange\": 10}");
        says(bob, "whisper");

        assertTrue(chatReceived(bob, "whisper").isPresent());
        assertFalse(chatReceived(carol, "whisper").isPresent());
    }

    // Simple Discord Link

    @Test
    void playerMessageIsPostedWithThePlayersName() {
        says(bob, "hello discord");

        LocalDiscord.Message message = posted("hello discord");
        assertEquals("Bob", message.username());
    }

    @Test
    void editPatchesThePostedMessage() {
        says(bob, "frist");
        // This is the Discord-side id. The edit packet below instead carries the in-game message
        // id, taken from Bob's received update.
        String discordId = posted("frist").id;

        send(bob, new EditMessageC2SPacket(chatReceived(bob, "frist").orElseThrow().id(), "first"));
        // Passes only once the Discord copy under the same id has its content replaced.
        await(() -> discord.messages.get(discordId).content().equals("first"), "the edit");
    }

    @Test
    void deleteRemovesThePostedMessage() {
        says(bob, "oops wrong chat");
        String discordId = posted("oops wrong chat").id;

        send(bob, new DeleteMessageC2SPacket(chatReceived(bob, "oops wrong chat").orElseThrow().id()));
        await(() -> !discord.messages.containsKey(discordId), "the delete");
    }

    @Test
    void replyCarriesThePreviewOfTheRepliedMessage() {
        // The three spaces and the underscore test the quote's formatting. The expected preview
        // line collapses the spaces to one and escapes the underscore as Discord markdown.
        says(bob, "who wants   to_go mining?");
        send(carol, new PlayerMessageC2SPacket("me", Optional.of(chatReceived(bob, "who wants   to_go mining?").orElseThrow().id())));

        // The reply's own text follows the preview after a newline, and it is posted under the
        // replier's name.
        assertEquals("Carol", posted(m -> m.content().endsWith("\nme")).username());
        posted("-# ↪ Bob: who wants to\\_go mining?\nme");
    }

    @Test
    void imageMessageFilesArePostedAfterProcessing() throws IOException {
        byte[] png = GameTestSupport.encode(GameTestSupport.picture(64, 48, 0), "png");
        GameTestSupport.sendImageAs(bob, "my base", "base.png", png, false);

        LocalDiscord.Message message = posted("my base");
        assertEquals(1, message.files.size());
        LocalDiscord.Attachment file = message.files.get(0);
        // Only the file's base name is checked, because processing may change the extension.
        assertTrue(file.filename().startsWith("base."), file.filename());
        // Decoding the posted bytes and reading width 64 shows a valid image of the original size
        // was attached.
        assertEquals(64, ImageIO.read(new ByteArrayInputStream(file.bytes())).getWidth());
    }

    @Test
    void repeatedMessageIsBlockedPastTheSpamLimit() {
        Predicate<LocalDiscord.Message> spam = m -> m.content().equals("buy cheap diamonds");
        for (int i = 0; i < 3; i++) {
            says(bob, "buy cheap diamonds");
        }
        // The first three identical messages must all reach Discord before the fourth is sent.
        await(() -> discord.messages.values().stream().filter(spam).count() == 3, "the first three");
        says(bob, "buy cheap diamonds");
        says(bob, "after the spam");

        // Waiting for this later message shows the fourth copy has been handled. A count still at
        // three then means it was blocked, not just late.
        posted("after the spam");
        synchronized (discord.messages) {
            assertEquals(3, discord.messages.values().stream().filter(spam).count());
        }
    }
}

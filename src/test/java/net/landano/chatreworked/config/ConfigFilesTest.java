package net.landano.chatreworked.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.landano.chatreworked.GameTestSupport;
import net.landano.chatreworked.common.network.packets.UpdateClientChatConfigS2C;
import net.landano.chatreworked.config.CommonConfig.AtEveryonePermission;
import net.neoforged.fml.loading.StandInHost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 2's config-file job: the two JSON5 files in the game's config folder, edited by hand and read at server start. */
class ConfigFilesTest {
    private static StandInHost host;
    private static Path common;
    private static String commonAtFirstStart;
    private static String clientAtFirstStart;
    private static int joiners;

    @BeforeAll
    static void boot() throws IOException {
        host = GameTestSupport.boot();
        Path config = host.minecraft().gameDirectory.toPath().resolve("config");
        common = config.resolve("chatreworked-common.json5");
        // These are the files exactly as the first boot wrote them. Every edit starts from this
        // text, and every test restores it.
        commonAtFirstStart = Files.readString(common);
        clientAtFirstStart = Files.readString(config.resolve("chatreworked-client.json5"));
    }

    @AfterEach
    void restoreDefaults() throws IOException {
        // The restart makes the server reread the restored defaults, so each test starts from the
        // first-start state whatever the previous test wrote.
        Files.writeString(common, commonAtFirstStart);
        host.server().standInStart();
    }

    /** The server owner edits lines of the common file by hand, then the server starts. */
    private static void handEditAndStart(String... fromTo) throws IOException {
        // Edits always start from the first-start text, never the current file, so edits from
        // earlier tests do not stack. fromTo holds (from, to) pairs, and an odd count throws on
        // fromTo[i + 1].
        String text = commonAtFirstStart;
        for (int i = 0; i < fromTo.length; i += 2) {
            // This fails fast if a default line's text changes, instead of silently writing an
            // unedited file.
            assertTrue(text.contains(fromTo[i]), fromTo[i]);
            text = text.replace(fromTo[i], fromTo[i + 1]);
        }
        Files.writeString(common, text);
        host.server().standInStart();
    }

    /** The chat config that a player joining now receives from the server. */
    private static UpdateClientChatConfigS2C joinerReceives() {
        // Every call joins a new player (Joiner0, Joiner1, ...), so get(0) is the config sent on
        // that join and on no earlier one.
        return GameTestSupport.received(host.join("Joiner" + joiners++), UpdateClientChatConfigS2C.class).get(0);
    }

    @Test
    void firstStartWritesBothFilesWithDefaultsAndComments() {
        assertTrue(commonAtFirstStart.contains("\"playerMessageFormat\": \"\u00a77{name}: {message}\""));
        assertTrue(commonAtFirstStart.contains("\"maxMessageImages\": 10"));
        assertTrue(commonAtFirstStart.contains("\"allowOperatorsDeletingOthersMessages\": false"));
        assertTrue(commonAtFirstStart.contains("Whether to allow operators on the server to delete messages of other players."));
        assertTrue(clientAtFirstStart.contains("\"playMentionedPingSound\": true"));
        assertTrue(clientAtFirstStart.contains("\"enableEmojiPicker\": true"));
        assertTrue(clientAtFirstStart.contains("Whether to play a ping sound when you get mentioned in chat."));
    }

    @Test
    void handEditedValuesAreReadBackAndSectionSignsSurviveTheSave() throws IOException {
        // The format's from-strings include the trailing comma so they match that value line as
        // written in the file.
        handEditAndStart(
                "\"\u00a77{name}: {message}\",", "\"\u00a78[\u00a7f{name}\u00a78] {message}\",",
                "\"atEveryonePermission\": \"OPERATORS_ONLY\"", "\"atEveryonePermission\": \"NOBODY\"",
                "\"allowOperatorsDeletingOthersMessages\": false", "\"allowOperatorsDeletingOthersMessages\": true");

        UpdateClientChatConfigS2C sync = joinerReceives();
        assertEquals("\u00a78[\u00a7f{name}\u00a78] {message}", sync.playerMessageFormat());
        assertEquals(AtEveryonePermission.NOBODY, sync.atEveryonePermission());
        assertTrue(sync.allowOperatorsDeletingOthersMessages());
        String saved = Files.readString(common);
        assertTrue(saved.contains("\"playerMessageFormat\": \"\u00a78[\u00a7f{name}\u00a78] {message}\""), saved);
        assertFalse(saved.toLowerCase().contains("\\u00a7"), saved);
        assertTrue(saved.contains("Controls how player names and messages are displayed in chat."));
    }

    @Test
    void outOfRangeValuesAreCorrectedByValidate() throws IOException {
        // "{name}: {message} " is 18 characters, plus 300 makes 318, which validate cuts to the
        // first 256.
        String longFormat = "{name}: {message} " + "x".repeat(300);
        handEditAndStart(
                "\"maxMessageImages\": 10", "\"maxMessageImages\": 40",
                "\"maxImageSizeKiB\": 8192", "\"maxImageSizeKiB\": -5",
                "\"\u00a77{name}: {message}\",", "\"" + longFormat + "\",");

        UpdateClientChatConfigS2C sync = joinerReceives();
        // 40 is clamped to 32 and -5 to 0, and the clamped image limit is also written back to the
        // file.
        assertEquals(32, sync.imageLimit());
        assertEquals(0, sync.maxImageSizeKiB());
        assertEquals(longFormat.substring(0, 256), sync.playerMessageFormat());
        assertTrue(Files.readString(common).contains("\"maxMessageImages\": 32"));

        // no images a message means no images at all
        handEditAndStart("\"maxMessageImages\": 10", "\"maxMessageImages\": -1");
        sync = joinerReceives();
        // -1 is clamped to 0.
        assertEquals(0, sync.imageLimit());
        assertFalse(sync.imagesAllowed());
    }

    @Test
    void unreadableFileFallsBackToDefaultsAndIsRewrittenButKept() throws IOException {
        // A custom value goes in first, so the later fallback visibly resets to the default
        // instead of keeping the last readable value.
        handEditAndStart("\"\u00a77{name}: {message}\",", "\"{name} >> {message}\",");
        assertEquals("{name} >> {message}", joinerReceives().playerMessageFormat());

        // The string and object are never closed, so the file cannot be parsed.
        String unreadable = "{ \"playerMessageFormat\": \"{name} says ";
        Files.writeString(common, unreadable);
        host.server().standInStart();

        assertEquals("\u00a77{name}: {message}", joinerReceives().playerMessageFormat());
        // The file is rewritten with the default text, and the unreadable text is kept in a .bak
        // beside it.
        assertEquals(commonAtFirstStart, Files.readString(common));
        assertEquals(unreadable, Files.readString(common.resolveSibling("chatreworked-common.json5.bak")));
    }
}

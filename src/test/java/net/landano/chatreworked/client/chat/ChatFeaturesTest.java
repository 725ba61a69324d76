/*
 * Checks the chat's mention pings, markdown, spoilers, links, server-set name format with team
 * colours, and system messages, all on one booted game where the local player is Dev and a joined
 * Bob speaks through his client's packets. Host and Bob are static and shared by every test
 * because the mod boots once per JVM, so each test's changes to screen and config are undone in
 * reset. Results are read from the captured frame's drawn text and from the style that the open
 * chat reports when hit-tested at a word's pixel position.
 */
package net.landano.chatreworked.client.chat;

import static net.landano.chatreworked.GameTestSupport.click;
import static net.landano.chatreworked.GameTestSupport.drawn;
import static net.landano.chatreworked.GameTestSupport.drop;
import static net.landano.chatreworked.GameTestSupport.findText;
import static net.landano.chatreworked.GameTestSupport.frame;
import static net.landano.chatreworked.GameTestSupport.mc;
import static net.landano.chatreworked.GameTestSupport.openChat;
import static net.landano.chatreworked.GameTestSupport.press;
import static net.landano.chatreworked.GameTestSupport.says;
import static net.landano.chatreworked.GameTestSupport.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.landano.chatreworked.GameTestSupport;
import net.landano.chatreworked.config.CommonConfig.AtEveryonePermission;
import net.landano.chatreworked.config.ModConfigs;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.fml.loading.StandInHost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Issue 2's mention, formatting and system-message jobs, and issue 8's two mends. */
class ChatFeaturesTest {
    /**
     * Section sign 7 is the legacy gray code. reset compares the client's held format with this
     * string and relogs only when they differ.
     */
    private static final String DEFAULT_FORMAT = "\u00a77{name}: {message}";
    private static StandInHost host;
    /**
     * Joined once in boot and reused by every test. Other players that tests join are never made
     * to leave.
     */
    private static ServerPlayer bob;

    @BeforeAll
    static void boot() {
        host = GameTestSupport.boot();
        bob = host.join("Bob");
    }

    @AfterEach
    void reset() {
        // Closing the screen first keeps a leftover chat or chip state out of the next test. The
        // reload undoes direct config edits such as atEveryonePermission. The client only learns
        // the server's format at login, so a changed format needs a relog to be reset.
        mc().setScreen(null);
        ModConfigs.COMMON.reload();
        if (!DEFAULT_FORMAT.equals(ClientServerChatConfigHolder.playerMessageFormat)) {
            GameTestSupport.relog();
        }
    }

    /** The server owner sets the format; the local player logs in again and receives it. */
    private static void serverFormat(String format) {
        // The client-side ClientServerChatConfigHolder value only changes when the player logs in
        // again, so this edit alone would not be seen by the client.
        ModConfigs.COMMON.get().playerMessageFormat = format;
        GameTestSupport.relog();
    }

    /**
     * The played-sounds list keeps growing across the class's tests, so each test takes a count
     * first and compares against it.
     */
    private static long pings() {
        return mc().getSoundManager().standInPlayed.stream()
                .filter(sound -> sound.getLocation().getPath().equals("entity.experience_orb.pickup"))
                .count();
    }

    /** The style under the given word of the drawn line containing {@code line}, as the open chat hit-tests it. */
    private static Style styleAt(String line, String word) {
        GuiGraphics.Text text = findText(line);
        assertNotNull(text, line);
        // indexOf takes the first occurrence, so for "and" in "loud and soft and gone" it hits the
        // unstyled word between loud and soft. The +1 lands inside the word's first glyph.
        int x = text.x() + mc().font.width(text.text().substring(0, text.text().indexOf(word))) + 1;
        // y plus 4 aims at mid-height of the drawn line.
        return mc().gui.getChat().getClickedComponentStyleAt(x, text.y() + 4);
    }

    @Test
    void mentionPingsTheNamedPlayerNotTheSender() {
        // Bob's "@Dev" adds exactly one ping here. Dev naming himself adds none, and "@Bob" does
        // not sound on this client.
        long before = pings();
        says(bob, "look @Dev");
        assertEquals(before + 1, pings());

        GameTestSupport.say("me @Dev and @Bob");
        assertEquals(before + 1, pings());
    }

    @Test
    void everyoneMentionPingsOnlyWhenTheSenderMay() {
        ServerPlayer op = host.join("Olga");
        host.server().getPlayerList().op(op.getGameProfile());
        // Olga is an operator and Bob is not. With the default permission only Olga's @everyone
        // pings. NOBODY then blocks even her, and EVERYONE lets Bob ping: two pings in total.
        long before = pings();

        says(bob, "@everyone from a player");
        assertEquals(before, pings());
        says(op, "@everyone from an operator");
        assertEquals(before + 1, pings());

        ModConfigs.COMMON.get().atEveryonePermission = AtEveryonePermission.NOBODY;
        says(op, "@everyone nobody may");
        assertEquals(before + 1, pings());
        ModConfigs.COMMON.get().atEveryonePermission = AtEveryonePermission.EVERYONE;
        says(bob, "@everyone all may");
        assertEquals(before + 2, pings());
    }

    @Test
    void typingAtSuggestsOnlineNames() {
        openChat();
        // The trailing "@" opens the suggestion list with the online names. "@everyone" is not
        // offered because Dev is not an operator in this class.
        type("hi @");
        assertNotNull(drawn("@Bob"));
        assertNotNull(drawn("@Dev"));
        assertNull(drawn("@everyone"), "Dev is no operator");

        // Adding "b" filters Dev out. Tab takes the remaining suggestion, so the sent line reads
        // "hi @Bob".
        type("b");
        assertNull(drawn("@Dev"));
        press(GLFW.GLFW_KEY_TAB, 0);
        press(GLFW.GLFW_KEY_ENTER, 0);
        assertNotNull(findText("Dev: hi @Bob"));
    }

    @Test
    void markdownDrawsWithoutItsMarkers() {
        says(bob, "**loud** and *soft* and ~~gone~~");
        openChat();
        // The markers are stripped from the drawn line, and each word's style is then checked by
        // hit-testing.
        assertNotNull(findText("Bob: loud and soft and gone"));
        assertTrue(styleAt("loud and soft", "loud").isBold());
        assertTrue(styleAt("loud and soft", "soft").isItalic());
        assertTrue(styleAt("loud and soft", "gone").isStrikethrough());
        assertFalse(styleAt("loud and soft", "and").isBold());
    }

    @Test
    void spoilerIsHiddenUntilClicked() {
        says(bob, "the killer is ||the butler||");
        openChat();
        // The spoiler's words are not drawn as text until revealed.
        assertNull(findText("the butler"));

        GuiGraphics.Text shown = findText("Bob: the killer is");
        // The click lands 3 px past the end of the visible text, where the hidden span sits.
        int x = shown.x() + mc().font.width(shown.text()) + 3;
        click(x, shown.y() + 4, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertNotNull(findText("the butler"));
    }

    @Test
    void linkOpensItsUrlWithoutTrailingPunctuation() {
        says(bob, "docs at https://example.com/guide.");
        openChat();
        // The trailing period stays out of the URL. A plain word in the same line carries no click
        // event.
        assertEquals(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://example.com/guide"),
                styleAt("docs at", "example").getClickEvent());
        assertNull(styleAt("docs at", "docs").getClickEvent());
    }

    @Test
    void serverFormatAndTeamColourStyleTheName() {
        ServerPlayer tina = host.join("Tina");
        Scoreboard scoreboard = host.server().getScoreboard();
        PlayerTeam red = scoreboard.addPlayerTeam("red");
        red.setColor(ChatFormatting.RED);
        scoreboard.addPlayerToTeam("Tina", red);
        // Brackets are dark gray (code 8) and the name white (code f). Tina's team red overrides
        // the white, while team-less Bob keeps white.
        serverFormat("\u00a78[\u00a7f{name}\u00a78] {message}");

        says(tina, "team hello");
        says(bob, "no team");
        openChat();
        assertNotNull(findText("[Tina] team hello"));
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.RED), styleAt("[Tina]", "Tina").getColor());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.DARK_GRAY), styleAt("[Tina]", "[").getColor());
        assertNull(styleAt("[Tina]", "hello").getColor(), "the format's style stays off the message");
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.WHITE), styleAt("[Bob]", "Bob").getColor());
    }

    @Test
    void systemMessageLandsInTheUnifiedChatAndClearingEmptiesIt() {
        says(bob, "said before the notice");
        // The message is added through the vanilla chat component, yet it must be ordered with the
        // unified chat's player messages.
        mc().gui.getChat().addMessage(Component.literal("Server restarts soon"));
        GuiGraphics.Text player = findText("said before the notice");
        GuiGraphics.Text system = findText("Server restarts soon");
        assertNotNull(system);
        assertTrue(system.y() > player.y(), "drawn below the older player message");

        // Clearing the vanilla component removes player and system lines alike.
        mc().gui.getChat().clearMessages(false);
        assertNull(findText("Server restarts soon"));
        assertNull(findText("said before the notice"));
    }

    // Issue 8.1: the text after the last placeholder is drawn.
    @Test
    void formatTailAfterTheLastPlaceholderIsDrawn() {
        // The format has text after {message}. That tail must be drawn and keep its dark gray
        // code.
        serverFormat("\u00a77{name}: {message} \u00a78(global)");
        says(bob, "tail check");
        openChat();
        assertNotNull(findText("Bob: tail check (global)"));
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.DARK_GRAY), styleAt("tail check", "(global)").getColor());
    }

    // Issue 8.2: the chip's remove button rebuilds the screen's widgets; the typed text stays.
    @Test
    void removingAnAttachedImageKeepsTheTypedText(@TempDir Path dir) throws IOException {
        Path png = dir.resolve("kitten.png");
        // An all-black 4x4 PNG is enough. Dropping it while the chat is open attaches it as a chip
        // labelled with the file name.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
        openChat();
        type("caption text");
        drop(png);
        assertNotNull(findText("kitten.png"));

        // The multiplication sign is the chip's remove button. The click lands 2 px inside it.
        GuiGraphics.Text remove = findText("\u00d7");
        click(remove.x() + 2, remove.y() + 2, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        frame();
        assertNull(findText("kitten.png"));
        // The caption typed before the drop survives the removal and is sent as Dev's line.
        press(GLFW.GLFW_KEY_ENTER, 0);
        assertNotNull(findText("Dev: caption text"));
    }
}

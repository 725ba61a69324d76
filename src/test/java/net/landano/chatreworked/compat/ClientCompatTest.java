/*
 * These tests boot the host with Chat Heads, Voice Messages, Smooth Chat, Quark, Raised and Cloth
 * Config loaded. Each test checks how one of them changes what the chat draws or how it hit-tests.
 * Results are read from the draw records of frame().standInDrawn and from text positions found by
 * findText. Smooth Chat's shared config object is set to fixed values before each test. After each
 * test the screen, the Chat Heads server flag and the Raised chat offsets are reset, since these
 * are global and would leak into later tests. The last test edits both config files through the
 * Cloth Config screen and reads them back from disk.
 */
package net.landano.chatreworked.compat;

import static net.landano.chatreworked.GameTestSupport.click;
import static net.landano.chatreworked.GameTestSupport.findText;
import static net.landano.chatreworked.GameTestSupport.frame;
import static net.landano.chatreworked.GameTestSupport.indicatorBeside;
import static net.landano.chatreworked.GameTestSupport.mc;
import static net.landano.chatreworked.GameTestSupport.openChat;
import static net.landano.chatreworked.GameTestSupport.press;
import static net.landano.chatreworked.GameTestSupport.say;
import static net.landano.chatreworked.GameTestSupport.says;
import static net.landano.chatreworked.GameTestSupport.systemMessage;
import static net.landano.chatreworked.GameTestSupport.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ezzenix.chatanimation.config.ModConfig;
import dev.yurisuika.raised.api.RaisedApi;
import dzwdz.chat_heads.ChatHeads;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import java.util.List;

import net.landano.chatreworked.GameTestSupport;
import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.config.ClientConfig;
import net.landano.chatreworked.config.CommonConfig;
import net.landano.chatreworked.config.ModConfigs;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import ru.dimaskama.voicemessages.duck.client.ChatComponentDuck;
import ru.dimaskama.voicemessages.standin.VoiceMessageDelivery;

/** Issue 7's client companions that draw into the chat or the chat screen, and the Cloth Config screen. */
class ClientCompatTest {
    private static StandInHost host;
    private static ModConfig smoothChat;

    @BeforeAll
    static void boot() {
        host = GameTestSupport.boot("chat_heads", "voicemessages", "chatanimation", "quark", "raised", "cloth_config");
    }

    @BeforeEach
    void noAnimation() {
        smoothChat = ModConfig.getConfig(); // Smooth Chat's config object, as its own settings screen changes it
        // The animation flags are set before every test so a test that turns them on does not
        // affect the next one.
        smoothChat.enableMessageAnimation = false;
        smoothChat.removeMessageIndicator = false;
        smoothChat.enableOpacity = true;
    }

    @AfterEach
    void reset() {
        mc().setScreen(null);
        ChatHeads.serverDisabledChatHeads = false;
        RaisedApi.setX("minecraft:chat", 0);
        RaisedApi.setY("minecraft:chat", 0);
    }

    private static boolean headBlitAt(List<Object> drawn, int x, int y) {
        // A head is a blit of a texture under textures/entity/player/, 8 wide, at the given point.
        return drawn.stream().anyMatch(d -> d instanceof GuiGraphics.Blit b
                && b.texture().getPath().startsWith("textures/entity/player/") && b.x() == x && b.y() == y && b.w() == 8);
    }

    // Chat Heads

    @Test
    void playersMessageGetsAHeadAndItsTextShiftsByTheHeadWidth() {
        say("heads up");

        List<Object> drawn = frame().standInDrawn;
        GuiGraphics.Text line = findText("Dev: heads up");
        // Chat text normally starts at x 4; a head moves it right by the head's width and is drawn
        // at x 4 on the same row.
        assertEquals(4 + ChatHeads.headWidth(true), line.x());
        assertTrue(headBlitAt(drawn, 4, line.y()));
    }

    @Test
    void noHeadWhenTheServerDisabledHeadsOrThePlayerIsNotListed() {
        // Carl joins, speaks and leaves, so his line stays in the chat but he is gone from the
        // player list.
        ServerPlayer carl = host.join("Carl");
        says(carl, "bye all");
        host.leave(carl);
        // With heads disabled by the server, even the local player's own line has no head.
        ChatHeads.serverDisabledChatHeads = true;
        say("no head please");

        List<Object> drawn = frame().standInDrawn;
        GuiGraphics.Text mine = findText("Dev: no head please");
        assertEquals(4, mine.x());
        assertFalse(headBlitAt(drawn, 4, mine.y()));

        ChatHeads.serverDisabledChatHeads = false;
        GuiGraphics.Text carls = findText("Carl: bye all");
        // The flag is cleared before checking Carl's line, so only his absence from the player
        // list explains the missing head.
        assertEquals(4, carls.x(), "Carl has left: not in the connection's player list");
        assertFalse(headBlitAt(frame().standInDrawn, 4, carls.y()));
    }

    // Voice Messages

    @Test
    void voiceMessageDrawsAPlaybackPlayerAfterItsLine() {
        VoiceMessageDelivery.receive(Component.literal("Ann"), 75);
        openChat();

        GuiGraphics.Text line = findText("<Ann>");
        GuiGraphics.Text play = findText("▶");
        // The play button starts 4 past the end of the line's text width, on the same row.
        assertEquals(line.x() + mc().font.width(line.text()) + 4, play.x());
        assertEquals(line.y(), play.y());
        // Exactly one playback player is visible, read through the chat component's added
        // accessor.
        assertEquals(1, ((ChatComponentDuck) mc().gui.getChat()).voicemessages_getVisiblePlaybackPlayers().size());
    }

    // Smooth Chat

    @Test
    void newMessageSlidesAndFadesInAsSmoothChatsConfigSays() {
        smoothChat.enableMessageAnimation = true;
        smoothChat.enableOpacity = false;
        // A very long fade time keeps the new line mid-animation when it is measured; setting it
        // to 1 ends the animation before the next lookup.
        smoothChat.fadeTimeMessage = 600_000;
        systemMessage("sliding in");
        int sliding = findText("sliding in").y();
        smoothChat.fadeTimeMessage = 1; // the animation is over
        int settled = findText("sliding in").y();
        // While sliding, the line sits lower than where it settles, by at most 7.
        assertTrue(sliding > settled && sliding <= settled + 7, sliding + " vs " + settled);

        smoothChat.enableOpacity = true;
        smoothChat.fadeTimeMessage = 600_000;
        systemMessage("fading in");
        // With opacity on, a line in the middle of its fade is not drawn as text at all.
        assertNull(findText("fading in"));
        smoothChat.fadeTimeMessage = 1;
        assertNotNull(findText("fading in"));
    }

    @Test
    void messageIndicatorGoesWhenSmoothChatRemovesIt() {
        systemMessage("tagged line");
        openChat();
        GuiGraphics.Text line = findText("tagged line");
        assertTrue(indicatorBeside(line));
        // The tag is hit-tested 3 left of the text and 4 down, where the indicator is drawn.
        assertNotNull(mc().gui.getChat().getMessageTagAt(line.x() - 3, line.y() + 4));

        smoothChat.removeMessageIndicator = true;
        // Removing the indicator also removes its hit area, not just its drawing.
        assertFalse(indicatorBeside(line));
        assertNull(mc().gui.getChat().getMessageTagAt(line.x() - 3, line.y() + 4));
    }

    // Quark and Raised

    @Test
    void quarksEmoteButtonNarrowsTheComposerBarAndRaisesTheAttachmentArea() {
        say("reply to me");
        openChat();
        // the attachment area's bottom is 43 above the screen's bottom instead of 15
        assertEquals(mc().getWindow().getGuiScaledHeight() - 43 - 9, findText("Drop images here").y());

        // Starting a reply shows the composer bar that the next frame's fills are checked for.
        ClientChatComposerState.beginReply(GameTestSupport.stored("reply to me").orElseThrow());

        List<Object> drawn = frame().standInDrawn;
        int width = mc().getWindow().getGuiScaledWidth();
        // The bar's fill runs from 2 to width - 2 - 77, leaving the right edge free for the emote
        // button.
        assertTrue(drawn.stream().anyMatch(d -> d instanceof GuiGraphics.Fill f && f.x1() == 2 && f.x2() == width - 2 - 77),
                "composer bar 77 narrower than the full width");
    }

    @Test
    void raisedMovesTheChatAndItsHitTesting() {
        systemMessage("raised line");
        openChat();
        GuiGraphics.Text before = findText("raised line");
        assertEquals(4, before.x(), "no offset by default");

        // Raised's offsets move both the drawn line and the spot where its tag is found. The old
        // position no longer hits, so the hit test uses the same offset as drawing.
        RaisedApi.setX("minecraft:chat", 10);
        RaisedApi.setY("minecraft:chat", -30);
        GuiGraphics.Text after = findText("raised line");
        assertEquals(before.x() + 10, after.x());
        assertEquals(before.y() - 30, after.y());
        assertNotNull(mc().gui.getChat().getMessageTagAt(after.x() - 3, after.y() + 4));
        assertNull(mc().gui.getChat().getMessageTagAt(before.x() - 3, before.y() + 4));
    }

    // Config screen

    private static void clickText(String text) {
        GuiGraphics.Text label = findText(text);
        assertNotNull(label, text);
        click(label.x() + 1, label.y() + 1, GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    /** Clicks the widget on the right of the setting row named so. */
    private static void clickRow(String name) {
        GuiGraphics.Text label = findText(name);
        assertNotNull(label, name);
        // The widget sits at a fixed 80 from the right edge, on the row of the label.
        click(mc().getWindow().getGuiScaledWidth() - 80, label.y(), GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    @Test
    void clothConfigScreenEditsAndSavesBothFiles() {
        IConfigScreenFactory factory = host.modContainer().getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        mc().setScreen(factory.createScreen(host.modContainer(), null));
        assertTrue(mc().screen instanceof ClothConfigScreen);

        // The clicks below turn off the ping sound, move the download location to MODPACK_DIR and
        // set @everyone to NOBODY, as the assertions after saving show.
        clickRow("Play Mention Ping Sound");
        clickRow("Images Download Location");
        assertNotNull(findText("MODPACK_DIR"));
        clickText("Server");
        clickRow("@everyone Permission");
        clickText("▶ Images");
        for (int i = 0; i < 5; i++) {
            // A negative vertical scroll moves down the list, five steps, to bring the Max Images
            // per Message row on screen.
            mc().mouseHandler.onScroll(0, 0, -1);
        }
        clickRow("Max Images per Message");
        press(GLFW.GLFW_KEY_A, GLFW.GLFW_MOD_CONTROL);
        type("40");
        // 40 is above the maximum of 32, so the field shows an error; after that, 12 is typed over
        // it.
        assertNotNull(findText("Too Large! (Maximum: 32)"));

        press(GLFW.GLFW_KEY_A, GLFW.GLFW_MOD_CONTROL);
        type("12");
        clickText("Save Changes");

        // Saving closes the screen; both configs are then read back from disk, so the check covers
        // what was written, not just the in-memory objects.
        assertNull(mc().screen);
        ClientConfig client = ModConfigs.CLIENT.readFromDisk();
        assertFalse(client.playMentionedPingSound);
        assertEquals(ClientConfig.ImagesDownloadLocation.MODPACK_DIR, client.imagesDownloadLocation);
        CommonConfig common = ModConfigs.COMMON.readFromDisk();
        assertEquals(CommonConfig.AtEveryonePermission.NOBODY, common.atEveryonePermission);
        assertEquals(12, common.images.maxMessageImages);
        // A setting left untouched keeps its value after saving.
        assertTrue(common.images.allowImages);
    }
}

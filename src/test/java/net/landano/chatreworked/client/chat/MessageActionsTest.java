/*
 * Exercises the life of a single chat message: send, reply, edit, delete and copy. Dev uses the
 * real chat screen and its right-click menu, while Bob acts by sending packets straight from his
 * client. Each outcome is checked in three places: the packets Bob received, the local
 * ClientUnifiedChatStore, and the text drawn in a fresh frame. Host and Bob are shared by all
 * tests, so counts are taken before acting, and lookups use the newest packet or a message's
 * unique text. The server rate limiter is cleared before each test and the screen closed after.
 */
package net.landano.chatreworked.client.chat;

import static net.landano.chatreworked.GameTestSupport.chatReceived;
import static net.landano.chatreworked.GameTestSupport.click;
import static net.landano.chatreworked.GameTestSupport.drawn;
import static net.landano.chatreworked.GameTestSupport.findText;
import static net.landano.chatreworked.GameTestSupport.mc;
import static net.landano.chatreworked.GameTestSupport.openChat;
import static net.landano.chatreworked.GameTestSupport.press;
import static net.landano.chatreworked.GameTestSupport.received;
import static net.landano.chatreworked.GameTestSupport.say;
import static net.landano.chatreworked.GameTestSupport.says;
import static net.landano.chatreworked.GameTestSupport.send;
import static net.landano.chatreworked.GameTestSupport.stored;
import static net.landano.chatreworked.GameTestSupport.systemMessage;
import static net.landano.chatreworked.GameTestSupport.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.landano.chatreworked.GameTestSupport;
import net.landano.chatreworked.client.screen.ChatFocusedConfirmScreen;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.network.packets.DeleteMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.DeletedMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.EditMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.EditedMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.NewPlayerMessageUpdateS2CPacket;
import net.landano.chatreworked.config.ModConfigs;
import net.landano.chatreworked.mixin.client.ChatScreenAccessor;
import net.landano.chatreworked.server.network.ServerPacketRateLimiter;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInHost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Issue 2's jobs on one message: send, reply, edit, delete and copy, through the chat screen and its context menu. */
class MessageActionsTest {
    private static StandInHost host;
    /**
     * Joined once in boot. Bob's received-packet list accumulates across tests.
     */
    private static ServerPlayer bob;

    @BeforeAll
    static void boot() {
        host = GameTestSupport.boot();
        bob = host.join("Bob");
    }

    @BeforeEach
    void freshRateWindow() {
        // each test does a handful of chat actions; keep them out of one another's one-second window
        ServerPacketRateLimiter.clear();
    }

    @AfterEach
    void closeChat() {
        // Dropping any open chat, menu or confirm screen means every test starts with no screen.
        mc().setScreen(null);
    }

    /** Right-clicks the drawn chat line containing the text (opening the chat first). */
    private static void rightClick(String line) {
        // A chat screen can still be open from an earlier step, as after a confirm dialog returns
        // to it. The check reuses that screen instead of pressing T again.
        if (!(mc().screen instanceof ChatScreen)) {
            openChat();
        }
        GuiGraphics.Text text = findText(line);
        assertNotNull(text, line);
        // Aims 2 px into the line and at mid-height so the hit lands on its text, which opens the
        // context menu.
        click(text.x() + 2, text.y() + 4, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
    }

    private static void clickOption(String label, int modifiers) {
        GuiGraphics.Text option = drawn(label);
        assertNotNull(option, label);
        // Done by hand instead of click so that modifiers such as Shift go with the press. The
        // release carries none.
        mc().mouseHandler.onMove(0, option.x() + 1, option.y() + 1);
        mc().mouseHandler.onPress(0, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, modifiers);
        mc().mouseHandler.onPress(0, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
        host.runUntilIdle();
    }

    private static String input() {
        // The cast through the mixin accessor needs the current screen to be a ChatScreen.
        return ((ChatScreenAccessor) mc().screen).getInput().getValue();
    }

    @Test
    void sentMessageReachesEveryReceiverAndIsDrawn() {
        say("hello everyone");

        // Enter sends the message and closes the screen, so it is null afterwards.
        assertNull(mc().screen);
        assertEquals("Dev", chatReceived(bob, "hello everyone").orElseThrow().ownerUsername());
        assertTrue(stored("hello everyone").isPresent());
        assertNotNull(findText("Dev: hello everyone"));
    }

    @Test
    void blankMessagesAreNotSent() {
        // The size counts Bob's packets of every type, so any new packet to him would fail the
        // test.
        int before = bob.standInReceived.size();
        int entries = ClientUnifiedChatStore.orderedEntries().size();
        say("   ");
        // nor when a client sends one anyway
        says(bob, "  ");

        assertEquals(before, bob.standInReceived.size());
        assertEquals(entries, ClientUnifiedChatStore.orderedEntries().size());
    }

    @Test
    void slashCommandGoesToTheServerDispatcher() {
        int before = received(bob, NewPlayerMessageUpdateS2CPacket.class).size();
        // A random id has no linked images, so the dispatcher answers with its error. That reply
        // is drawn locally while no chat packet reaches Bob.
        say("/chatreworked_images " + UUID.randomUUID());

        assertNotNull(findText("Could not find images linked to the message ID."));
        assertEquals(before, received(bob, NewPlayerMessageUpdateS2CPacket.class).size());
    }

    @Test
    void replyCarriesTheRepliedMessageAndDrawsItsPreview() {
        says(bob, "anyone up for mining?");
        // The id is taken from the local store so the reply's replyingTo can be compared with it.
        UUID question = stored("anyone up for mining?").orElseThrow().id();

        rightClick("Bob: anyone up for mining?");
        clickOption("Reply", 0);
        assertNotNull(findText("Replying to Bob"));
        type("me!");
        press(GLFW.GLFW_KEY_ENTER, 0);

        CustomPlayerChatMessage reply = chatReceived(bob, "me!").orElseThrow();
        assertEquals(Optional.of(question), reply.replyingTo());
        // The preview line, starting with the triangle, must be drawn above the reply's own line.
        GuiGraphics.Text preview = findText("\u25b6 Bob: anyone up for mining?");
        GuiGraphics.Text line = findText("Dev: me!");
        assertNotNull(preview);
        assertNotNull(line);
        assertTrue(preview.y() < line.y());
    }

    @Test
    void editFromTheMenuChangesTheMessageForEveryReceiver() {
        say("see you tomorow");
        UUID id = stored("see you tomorow").orElseThrow().id();

        rightClick("Dev: see you tomorow");
        clickOption("Edit", 0);
        // Choosing Edit loads the original text into the input and shows the editing banner.
        assertEquals("see you tomorow", input());
        assertNotNull(findText("Editing message"));
        // Three backspaces cut "row" from "see you tomorow", leaving "see you tomo". Typing "rrow"
        // then gives "see you tomorrow".
        for (int i = 0; i < 3; i++) {
            press(GLFW.GLFW_KEY_BACKSPACE, 0);
        }
        type("rrow");
        press(GLFW.GLFW_KEY_ENTER, 0);

        List<EditedMessageUpdateS2CPacket> edits = received(bob, EditedMessageUpdateS2CPacket.class);
        // The newest edit packet is taken because Bob may hold edits from earlier tests.
        CustomPlayerChatMessage edited = CustomPlayerChatMessage.deserialize(edits.get(edits.size() - 1).newData());
        assertEquals(id, edited.id());
        assertEquals("see you tomorrow", edited.content());
        assertTrue(edited.edited());
        assertTrue(stored("see you tomorrow").orElseThrow().edited());
        GuiGraphics.Text line = findText("Dev: see you tomorrow");
        GuiGraphics.Text mark = findText("(edited)");
        assertNotNull(line);
        assertNotNull(mark);
        // The "(edited)" mark is drawn on the same row as the edited line.
        assertEquals(line.y(), mark.y());
    }

    @Test
    void ctrlUpEditsTheLastOwnMessageAndAnUnchangedEditIsNotSent() {
        say("my last words");
        says(bob, "bob talks after");
        int edits = received(bob, EditedMessageUpdateS2CPacket.class).size();

        openChat();
        // Ctrl+Up loads Dev's own last message even though Bob spoke after it.
        press(GLFW.GLFW_KEY_UP, GLFW.GLFW_MOD_CONTROL);
        assertEquals("my last words", input());
        // Sending the text unchanged must send no edit and leave the stored message unmarked.
        press(GLFW.GLFW_KEY_ENTER, 0);

        assertEquals(edits, received(bob, EditedMessageUpdateS2CPacket.class).size());
        assertFalse(stored("my last words").orElseThrow().edited());
    }

    @Test
    void anotherPlayersMessageCannotBeEdited() {
        says(bob, "bob's own words");
        rightClick("Bob: bob's own words");
        assertNotNull(drawn("Reply"));
        // The menu offers Reply on Bob's message but not Edit.
        assertNull(drawn("Edit"));

        say("dev's own words");
        UUID devs = stored("dev's own words").orElseThrow().id();
        // Bob's client forges an edit of Dev's message. The server must drop it: the stored text
        // stays, and Bob gets no edit for that id.
        send(bob, new EditMessageC2SPacket(devs, "bob was here"));

        assertEquals("dev's own words", ClientUnifiedChatStore.findPlayerMessage(devs).orElseThrow().content());
        assertTrue(received(bob, EditedMessageUpdateS2CPacket.class).stream()
                .noneMatch(p -> CustomPlayerChatMessage.deserialize(p.newData()).id().equals(devs)));
    }

    @Test
    void deleteAfterConfirmingOrWithShiftIsGoneForEveryone() {
        say("oops wrong chat");
        say("also wrong");
        UUID first = stored("oops wrong chat").orElseThrow().id();
        UUID second = stored("also wrong").orElseThrow().id();

        rightClick("Dev: oops wrong chat");
        clickOption("Delete", 0);
        // Without Shift, Delete asks first, quoting the message.
        assertInstanceOf(ChatFocusedConfirmScreen.class, mc().screen);
        assertNotNull(findText("Delete this message?"));
        assertNotNull(findText("'oops wrong chat'"));
        // "No" returns to the chat screen and keeps the message.
        clickOption("No", 0);
        assertInstanceOf(ChatScreen.class, mc().screen);
        assertTrue(stored("oops wrong chat").isPresent());

        rightClick("Dev: oops wrong chat");
        clickOption("Delete", 0);
        clickOption("Yes", 0);
        assertInstanceOf(ChatScreen.class, mc().screen);

        rightClick("Dev: also wrong");
        // Shift skips the confirm screen and deletes at once, so the chat screen stays.
        clickOption("Delete", GLFW.GLFW_MOD_SHIFT);
        assertInstanceOf(ChatScreen.class, mc().screen);

        assertTrue(stored("oops wrong chat").isEmpty());
        assertTrue(stored("also wrong").isEmpty());
        assertNull(findText("oops wrong chat"));
        assertNull(findText("also wrong"));
        List<UUID> deletedForBob = received(bob, DeletedMessageUpdateS2CPacket.class).stream().map(DeletedMessageUpdateS2CPacket::messageId).toList();
        // containsAll tolerates deletions Bob received from earlier tests.
        assertTrue(deletedForBob.containsAll(List.of(first, second)));
    }

    @Test
    void anotherPlayersMessageIsDeletedOnlyByAnOperatorWhenAllowed() {
        ServerPlayer dev = host.localPlayer();
        says(bob, "bob's hot take");
        UUID bobs = stored("bob's hot take").orElseThrow().id();
        rightClick("Bob: bob's hot take");
        // Without operator rights the menu offers no Delete for another player's message.
        assertNull(drawn("Delete"));

        // an operator neither, while the server does not allow it
        host.server().getPlayerList().op(dev.getGameProfile());
        // The chat is closed with its open menu so that rightClick builds the menu anew under the
        // new operator status.
        mc().setScreen(null);
        rightClick("Bob: bob's hot take");
        assertNull(drawn("Delete"));
        // A direct delete packet is refused too while the config forbids it.
        send(dev, new DeleteMessageC2SPacket(bobs));
        assertTrue(stored("bob's hot take").isPresent());

        ModConfigs.COMMON.get().allowOperatorsDeletingOthersMessages = true;
        try {
            // The relog sends the changed config to the client, whose menu decides whether to show
            // Delete.
            GameTestSupport.relog();
            // a player who is no operator still may not
            say("dev's cold take");
            // Bob is no operator, so his forged delete of Dev's message must fail even with the
            // option on.
            send(bob, new DeleteMessageC2SPacket(stored("dev's cold take").orElseThrow().id()));
            assertTrue(stored("dev's cold take").isPresent());

            rightClick("Bob: bob's hot take");
            clickOption("Delete", GLFW.GLFW_MOD_SHIFT);
            assertTrue(stored("bob's hot take").isEmpty());
            assertTrue(received(bob, DeletedMessageUpdateS2CPacket.class).stream().anyMatch(p -> p.messageId().equals(bobs)));
        } finally {
            // The config is restored even if an assertion fails. Dev remains an operator for the
            // rest of the class.
            ModConfigs.COMMON.reload();
            GameTestSupport.relog();
        }
    }

    @Test
    void copyTextPutsTheMessageTextOnTheClipboard() {
        says(bob, "base at 120 64 -30");
        rightClick("Bob: base at 120 64 -30");
        clickOption("Copy Text", 0);
        // Only the message text is copied, without the "Bob: " prefix drawn before it.
        assertEquals("base at 120 64 -30", mc().keyboardHandler.getClipboard());

        // The system message is broadcast by the server, so Copy Text is checked on a non-player
        // line too.
        systemMessage("Server restarts at noon");
        rightClick("Server restarts at noon");
        clickOption("Copy Text", 0);
        assertEquals("Server restarts at noon", mc().keyboardHandler.getClipboard());
    }
}

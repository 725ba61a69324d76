/*
 * Drives the emoji picker, typed shortcode replacement, emoji hover names and the emoji font
 * override through the chat screen with key and mouse events, reading results from captured
 * frames. Positions are fixed pixels for a 427x240 GUI. Config changes go through emojis, which
 * validates and saves them. After each test, reset restores the four emoji options from a fresh
 * ClientConfig.Emojis and moves the mouse to the corner. Whether the picker is open is judged by a
 * fill in its panel colour.
 */
package net.landano.chatreworked.client.chat.emoji;

import static net.landano.chatreworked.GameTestSupport.boot;
import static net.landano.chatreworked.GameTestSupport.click;
import static net.landano.chatreworked.GameTestSupport.drawn;
import static net.landano.chatreworked.GameTestSupport.findText;
import static net.landano.chatreworked.GameTestSupport.frame;
import static net.landano.chatreworked.GameTestSupport.mc;
import static net.landano.chatreworked.GameTestSupport.openChat;
import static net.landano.chatreworked.GameTestSupport.press;
import static net.landano.chatreworked.GameTestSupport.says;
import static net.landano.chatreworked.GameTestSupport.texts;
import static net.landano.chatreworked.GameTestSupport.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import net.landano.chatreworked.config.ClientConfig;
import net.landano.chatreworked.config.ModConfigs;
import net.landano.chatreworked.mixin.client.FontInvoker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInHost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class EmojiTest {
    /**
     * pickerOpen treats any fill of exactly this ARGB value as the open picker, so it must equal
     * the colour the panel draws.
     */
    private static final int PANEL_BACKGROUND = 0xF0181818;
    // GUI 427x240: the picker button sits right of the chat input.
    private static final int BUTTON_X = 419;
    /**
     * Both click tests use this point to toggle the picker.
     */
    private static final int BUTTON_Y = 232;
    private static final int INPUT_X = 4;
    /**
     * Where the input's text is drawn. input and xAfter find text at exactly these coordinates.
     */
    private static final int INPUT_Y = 228;

    private static StandInHost host;

    @BeforeAll
    static void start() {
        host = boot();
    }

    @AfterEach
    void reset() {
        mc().setScreen(null);
        // Moving to the corner stops a position from a click or hover test carrying into the next
        // test's frames.
        mc().mouseHandler.standInMoveTo(0, 0);
        host.runUntilIdle();
        emojis(e -> {
            // A fresh Emojis object supplies the default values for the four options that tests
            // change.
            ClientConfig.Emojis defaults = new ClientConfig.Emojis();
            e.enableEmojiPicker = defaults.enableEmojiPicker;
            e.showUnsupportedEmojisInPicker = defaults.showUnsupportedEmojisInPicker;
            e.enableEmojiShortcodeReplacement = defaults.enableEmojiShortcodeReplacement;
            e.overrideSupportedEmojiRenderFont = defaults.overrideSupportedEmojiRenderFont;
        });
    }

    // As the config screen's save consumers and its saving runnable do.
    private static void emojis(Consumer<ClientConfig.Emojis> change) {
        change.accept(ModConfigs.CLIENT.get().emojis);
        // Validation runs before saving, in that order, so the saved file holds validated values.
        ModConfigs.CLIENT.get().validate();
        ModConfigs.CLIENT.save();
    }

    private static boolean pickerOpen() {
        return frame().standInDrawn.stream().anyMatch(d -> d instanceof GuiGraphics.Fill f && f.color() == PANEL_BACKGROUND);
    }

    private static void ctrlE() {
        press(GLFW.GLFW_KEY_E, GLFW.GLFW_MOD_CONTROL);
    }

    /** The chat input's text as drawn, cursor at its end. */
    private static String input() {
        // When the cursor is not at the end the input is drawn in pieces, so this returns only the
        // piece before the cursor. It returns "" when nothing is drawn at that point.
        return texts().stream().filter(t -> t.x() == INPUT_X && t.y() == INPUT_Y).map(GuiGraphics.Text::text).findFirst().orElse("");
    }

    // --- Emoji picker ---

    @Test
    void ctrlEOpensPickerAndEscapeClosesOnlyThePicker() {
        openChat();
        assertFalse(pickerOpen());
        ctrlE();
        assertTrue(pickerOpen());
        // The first Escape closes only the picker, and the second closes the chat screen itself.
        press(GLFW.GLFW_KEY_ESCAPE, 0);
        assertFalse(pickerOpen());
        assertInstanceOf(ChatScreen.class, mc().screen, "the first Escape only closes the picker");
        press(GLFW.GLFW_KEY_ESCAPE, 0);
        assertNull(mc().screen);
    }

    @Test
    void buttonOpensPickerAndClickOutsideClosesIt() {
        openChat();
        // One click on the button opens the picker. A click at 100,100 falls outside it, closing
        // the picker but not the chat.
        click(BUTTON_X, BUTTON_Y, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertTrue(pickerOpen());
        click(100, 100, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertFalse(pickerOpen());
        assertInstanceOf(ChatScreen.class, mc().screen);
        // Two clicks in a row open then close the picker.
        click(BUTTON_X, BUTTON_Y, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        click(BUTTON_X, BUTTON_Y, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertFalse(pickerOpen(), "the button toggles");
    }

    @Test
    void searchNarrowsGridByNameOrShortcodeIgnoringCase() {
        openChat();
        ctrlE();
        assertNotNull(drawn("😀"));
        // Mixed case still matches, because the query is lower-cased before comparing. The fire
        // extinguisher is unsupported yet still matched by name.
        type("FiRe");
        assertNotNull(drawn("🔥"));
        assertNotNull(drawn("🧯"), "fire extinguisher, unsupported");
        assertNull(drawn("😀"));
        assertEquals("", input(), "the search gets the typing, not the chat input");

        // Four backspaces clear the four letters of "FiRe" from the search field.
        for (int i = 0; i < 4; i++) {
            press(GLFW.GLFW_KEY_BACKSPACE, 0);
        }
        // "sob" is in the crying face's shortcode but not in its name.
        type("sob");
        assertNotNull(drawn("😭"), "loudly crying face is found by its shortcode :sob:");
        assertNull(drawn("🔥"));

        // "zzzz" is appended, so the search becomes "sobzzzz", which matches nothing.
        type("zzzz");
        assertNotNull(drawn("No emojis found"));
    }

    @Test
    void clickingEmojiInsertsItAndReturnsToTheInput() {
        openChat();
        type("hi ");
        ctrlE();
        // The picker's search takes "fire". The click then inserts the emoji at the input's cursor
        // after "hi ".
        type("fire");
        GuiGraphics.Text fire = drawn("🔥");
        click(fire.x() + 4, fire.y() + 4, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        // The "!" reaching the input shows that focus went back there after the pick.
        type("!");
        assertEquals("hi 🔥!", input());
    }

    @Test
    void sectionsFollowShowUnsupported() {
        openChat();
        ctrlE();
        // By default the grid is split into headed Supported and Unsupported sections.
        assertNotNull(drawn("Supported"));
        assertNotNull(drawn("Unsupported"));
        assertNotNull(drawn("😁"), "an unsupported emoji");
        mc().setScreen(null);

        // With unsupported hidden, the headings go and only emojis drawn by the mod's font remain.
        emojis(e -> e.showUnsupportedEmojisInPicker = false);
        openChat();
        ctrlE();
        assertNull(drawn("Supported"));
        assertNull(drawn("Unsupported"));
        assertNull(drawn("😁"));
        assertNotNull(drawn("🔥"));
        assertNotNull(drawn("❤️"), "a font code point with its variation selector is supported");
    }

    @Test
    void disabledPickerHasNoButtonAndIgnoresCtrlE() {
        emojis(e -> e.enableEmojiPicker = false);
        openChat();
        GuiGraphics graphics = frame();
        // The button is recognised by its texture path. No blit with that path means no button.
        assertFalse(graphics.standInDrawn.stream().anyMatch(d -> d instanceof GuiGraphics.Blit b
                && b.texture().getPath().startsWith("textures/gui/emoji_button")));
        ctrlE();
        assertFalse(pickerOpen());
        click(BUTTON_X, BUTTON_Y, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertFalse(pickerOpen());
        // With the picker off, typing goes straight to the chat input.
        type("x");
        assertEquals("x", input());
    }

    // --- Shortcodes ---

    @Test
    void typedShortcodeBecomesEmojiWithCursorAfterIt() {
        openChat();
        // The closing colon triggers the replacement, and the cursor sits after the emoji, so "x"
        // follows it.
        type(":fire:x");
        assertEquals("🔥x", input());

        // In ":sob::fire:", the colon closing sob is followed by a new colon that opens fire. Both
        // are replaced.
        type(" a:sob::fire:");
        assertEquals("🔥x a😭🔥", input(), "after other text and right after another shortcode");
    }

    @Test
    void shortcodeBeforeTextIsReplacedAtTheCursor() {
        openChat();
        type("ab");
        // Moving left puts the cursor between "a" and "b". The emoji goes there and the input is
        // drawn as "a🔥" and "b".
        press(GLFW.GLFW_KEY_LEFT, 0);
        type(":fire:");
        assertNotNull(drawn("a🔥"));
        assertNotNull(drawn("b"));
    }

    @Test
    void unknownShortcodeStaysAsTyped() {
        openChat();
        // ":nothing:" names no emoji and ":fire" is never closed, so both stay as typed.
        type(":nothing: :fire");
        assertEquals(":nothing: :fire", input());
    }

    @Test
    void shortcodeOptionOffReplacesNothing() {
        emojis(e -> e.enableEmojiShortcodeReplacement = false);
        openChat();
        type(":fire:");
        assertEquals(":fire:", input());
    }

    // --- Hover names ---

    @Test
    void emojiInReceivedMessageShowsItsNameOnHover() {
        // Bob joins only for this test and leaves at its end.
        ServerPlayer bob = host.join("Bob");
        says(bob, "hot 🔥 🦊");
        openChat();
        GuiGraphics.Text line = findText("Bob: hot");
        assertNotNull(line);
        int y = line.y() + 4;
        // The pixel offsets of the two emojis are the widths of the text before each in the
        // client's font.
        int fireX = line.x() + mc().font.width("Bob: hot ");
        int foxX = fireX + mc().font.width("🔥 ");

        // The pointer is placed 3 px into each glyph. The hover draws the emoji's name as its own
        // text.
        mc().mouseHandler.standInMoveTo(fireX + 3, y);
        assertNotNull(drawn("fire"));
        mc().mouseHandler.standInMoveTo(foxX + 3, y);
        assertNotNull(drawn("fox"), "unsupported emojis are named too");
        // Over plain text no emoji name is drawn.
        mc().mouseHandler.standInMoveTo(line.x() + mc().font.width("Bob: h"), y);
        assertNull(drawn("fire"));
        assertNull(drawn("fox"));
        host.leave(bob);
    }

    // --- Font override ---

    private static final int FIRE = 0x1F525;

    private static FontSet fontSet(String namespace, String path) {
        // Goes through the mixin invoker on the client's font to get the font set registered under
        // this id.
        return ((FontInvoker) mc().font).chatreworked$getFontSet(ResourceLocation.fromNamespaceAndPath(namespace, path));
    }

    /** Where the text after the cursor is drawn: the input's left edge plus the width of the text before it. */
    private static int xAfter(String before) {
        openChat();
        // The trailing "b", with the cursor moved left of it, is drawn as its own piece. Its x is
        // where text after `before` starts.
        type(before + "b");
        press(GLFW.GLFW_KEY_LEFT, 0);
        int x = texts().stream().filter(t -> t.y() == INPUT_Y && t.text().equals("b")).findFirst().orElseThrow().x();
        // The chat is closed so that the next call types into a newly opened input.
        mc().setScreen(null);
        return x;
    }

    @Test
    void supportedEmojiIsMeasuredAndDrawnFromTheEmojiFont() {
        int emojiAdvance = (int) fontSet("chatreworked", "emojis").getGlyphInfo(FIRE, false).getAdvance();
        // In the emoji font, fire advances 9 px.
        assertEquals(9, emojiAdvance, "8 px glyph + 1");
        // The test takes "a" as 6 px, so "b" after "a🔥" sits at 4 + 6 + 9 = 19, and after the
        // unsupported fox at 4 + 6 + 6 = 16.
        assertEquals(INPUT_X + 6 + emojiAdvance, xAfter("a🔥"));
        assertEquals(INPUT_X + 6 + 6, xAfter("a🦊"), "unsupported emoji keeps the default advance");

        FontSet defaults = fontSet("minecraft", "default");
        // With the override on, the default font set hands out the emoji font's own glyph object
        // for fire.
        assertSame(fontSet("chatreworked", "emojis").getGlyph(FIRE), defaults.getGlyph(FIRE));
    }

    @Test
    void overrideOffUsesTheDefaultFont() {
        emojis(e -> e.overrideSupportedEmojiRenderFont = false);
        // Without the override, fire measures like the fox, 4 + 6 + 6 = 16, and the two font sets
        // give different glyph objects.
        assertEquals(INPUT_X + 6 + 6, xAfter("a🔥"));
        assertNotSame(fontSet("chatreworked", "emojis").getGlyph(FIRE), fontSet("minecraft", "default").getGlyph(FIRE));
    }
}

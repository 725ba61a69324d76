/*
 * These tests boot the host with "chatimpressiveanimation" loaded. The first checks the other
 * mod's per-message timestamp list after a system message. It reads the chat component's private
 * "messageTimestamps" field by reflection and expects one new entry, with 0 at index 0. The second
 * opens the mod's config screen without Cloth Config. It checks the fallback screen names both
 * config files and that its Back button returns to the very screen that opened it. After each test
 * the screen is cleared so the next starts with none open.
 */
package net.landano.chatreworked.compat;

import static net.landano.chatreworked.GameTestSupport.click;
import static net.landano.chatreworked.GameTestSupport.findText;
import static net.landano.chatreworked.GameTestSupport.mc;
import static net.landano.chatreworked.GameTestSupport.systemMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import net.landano.chatreworked.GameTestSupport;
import net.landano.chatreworked.client.screen.MissingClothConfigScreen;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Issue 7's Chat Impressive Animation compat, and the config screen without Cloth Config (not loaded here). */
class ChatImpressiveAnimationCompatTest {
    private static StandInHost host;

    @BeforeAll
    static void boot() {
        // Only this one companion mod id is passed to boot, so Cloth Config is not there for the
        // second test.
        host = GameTestSupport.boot("chatimpressiveanimation");
    }

    @AfterEach
    void reset() {
        mc().setScreen(null);
    }

    @Test
    @SuppressWarnings("unchecked")
    void itsOwnAnimationOfAMessageChatReworkedDrewIsCancelled() throws ReflectiveOperationException {
        // The field is private to the chat component's class, so it is found by name and opened
        // with setAccessible before it is read.
        Field field = mc().gui.getChat().getClass().getDeclaredField("messageTimestamps");
        field.setAccessible(true);
        List<Long> timestamps = (List<Long>) field.get(mc().gui.getChat());
        int before = timestamps.size();
        systemMessage("no double animation");

        // The list grows by one, so the other mod still recorded the message.
        assertEquals(before + 1, timestamps.size(), "Chat Impressive Animation stamped the message");
        // The entry at index 0 must be 0, the value this test takes as the other mod's animation
        // being cancelled.
        assertEquals(0L, timestamps.get(0));
    }

    @Test
    void withoutClothConfigTheScreenNamesBothFilesAndGoesBack() {
        // The parent is made the current screen first; Back must return this same instance, which
        // assertSame checks.
        Screen parent = new ChatScreen("");
        mc().setScreen(parent);
        IConfigScreenFactory factory = host.modContainer().getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        mc().setScreen(factory.createScreen(host.modContainer(), parent));

        assertTrue(mc().screen instanceof MissingClothConfigScreen);
        // All drawn texts are joined so both file names are found wherever the screen places them.
        String text = String.join(" ", GameTestSupport.texts().stream().map(GuiGraphics.Text::text).toList());
        assertTrue(text.contains("chatreworked-client.json5") && text.contains("chatreworked-common.json5"), text);
        GuiGraphics.Text back = findText("Back");
        assertNotNull(back);
        click(back.x() + 1, back.y() + 1, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertSame(parent, mc().screen);
    }
}

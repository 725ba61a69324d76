/*
 * This test feeds a script of commands to the game's main entry point on standard input and
 * captures standard output. The script joins Bob, chats, presses Enter, prints the screen, gives
 * an unknown command and quits. The output must then show the drawn chat line, the packet Bob
 * received, the unknown-command message and the stop notice.
 */
package net.landano.chatreworked.client.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class MainTest {
    @Test
    void launcherPlaysInputLines() throws Exception {
        String input = "join Bob\nchat hello there\nkey enter\nscreen\nfrobnicate\nquit\n";
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        InputStream in = System.in;
        PrintStream out = System.out;
        // The streams are swapped before main runs so it reads the script and prints into the
        // buffer. The finally block restores them even if main throws.
        System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            Main.main(new String[]{"--username", "Dev", "--gameDir", Files.createTempDirectory("main-test").toString()});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String printed = captured.toString(StandardCharsets.UTF_8);
        // (?s) lets .* span newlines. The line must start with blanks and two comma-separated
        // numbers, followed by the chat text with its § formatting codes.
        assertTrue(printed.matches("(?s).*\\n\\s+\\d+,\\s*\\d+  §7Dev: §rhello there\\n.*"), printed);
        assertTrue(printed.contains("[Bob received] NewPlayerMessageUpdateS2CPacket[data={content:\"hello there\""), printed);
        assertTrue(printed.contains("'frobnicate' is not a known command"), printed);
        assertTrue(printed.contains("Stopped"), printed);
    }
}

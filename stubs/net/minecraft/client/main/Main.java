// Stand-in for Minecraft 1.21.1's net.minecraft.client.main.Main: the launcher's main class. It starts the stand-in host
// (mod loading, integrated server, local client) and takes the player's input from standard input, one line a command.
package net.minecraft.client.main;

import com.leclowndu93150.proximitychat.party.PartyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.blay09.mods.balm.api.Balm;
import net.landano.chatreworked.common.network.packets.PlayerMessageC2SPacket;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.lwjgl.glfw.GLFW;
import ru.dimaskama.voicemessages.standin.VoiceMessageDelivery;

public class Main {
    private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("enter", GLFW.GLFW_KEY_ENTER),
            Map.entry("escape", GLFW.GLFW_KEY_ESCAPE), Map.entry("up", GLFW.GLFW_KEY_UP), Map.entry("down", GLFW.GLFW_KEY_DOWN),
            Map.entry("left", GLFW.GLFW_KEY_LEFT), Map.entry("right", GLFW.GLFW_KEY_RIGHT),
            Map.entry("backspace", GLFW.GLFW_KEY_BACKSPACE), Map.entry("delete", GLFW.GLFW_KEY_DELETE),
            Map.entry("tab", GLFW.GLFW_KEY_TAB), Map.entry("home", GLFW.GLFW_KEY_HOME), Map.entry("end", GLFW.GLFW_KEY_END),
            Map.entry("page_up", GLFW.GLFW_KEY_PAGE_UP), Map.entry("page_down", GLFW.GLFW_KEY_PAGE_DOWN),
            Map.entry("space", GLFW.GLFW_KEY_SPACE), Map.entry("slash", GLFW.GLFW_KEY_SLASH));
    // the game's 20 ticks a second
    private static final long MS_PER_TICK = 50;
    private static StandInHost host;
    private static Minecraft mc;
    private static GuiGraphics frame;
    private static boolean buttonHeld;

    public static void main(String[] args) throws IOException {
        String username = "Player";
        String gameDir = "run";
        List<String> mods = new ArrayList<>();
        // Arguments are read as flag and value pairs, so a trailing flag with no value after it is
        // skipped. Only these three flags are known here, while the game's own parser takes many
        // more, such as --version and --accessToken, and has no --mods.
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--username" -> username = args[i + 1];
                case "--gameDir" -> gameDir = args[i + 1];
                case "--mods" -> Arrays.stream(args[i + 1].split(",")).map(String::trim)
                        .filter(id -> !id.isEmpty()).forEach(mods::add);
                default -> System.out.println("Ignoring unknown argument " + args[i]);
            }
        }
        host = StandInHost.start(Path.of(gameDir).toAbsolutePath(), mods, username);
        mc = host.minecraft();
        System.out.println("Started as " + username + (mods.isEmpty() ? "" : " with " + mods) + "; one command a line");
        render();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // The game instead runs a frame loop against its window. Here each input line is
        // performed, the host's queued work is drained, and one frame is recorded, so nothing runs
        // between lines and the client ticks only through the tick command.
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            if (line.isBlank() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Sounds are reported per line by remembering the size of the recorded list before the
            // command and printing only what was appended after it.
            List<SoundInstance> played = mc.getSoundManager().standInPlayed;
            int playedBefore = played.size();
            try {
                perform(line.trim().split("\\s+"), line.stripLeading());
            } catch (RuntimeException | InterruptedException e) {
                System.out.println("Could not do '" + line.trim() + "': " + e);
            }
            host.runUntilIdle();
            render();
            played.subList(playedBefore, played.size()).forEach(sound -> System.out.println("Sound: " + sound.getLocation()));
        }
        // Leaving the world stops the integrated server: every player logs out.
        host.server().getPlayerList().getPlayers().forEach(host::leave);
        System.out.println("Stopped");
        // The game ends its process; only needed when a thread (the local Discord stand-in) would keep it alive.
        if (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t != Thread.currentThread() && t.isAlive()
                && !t.isDaemon() && !t.getName().equals("DestroyJavaVM"))) {
            System.exit(0);
        }
    }

    private static void perform(String[] w, String line) throws InterruptedException {
        switch (w[0]) {
            case "chat" -> {
                press(GLFW.GLFW_KEY_T, 0);
                type(rest(line, 1));
            }
            case "type" -> type(rest(line, 1));
            case "key" -> press(keyCode(w[1]), modifiers(w));
            case "click" -> {
                int button = has(w, "right") ? GLFW.GLFW_MOUSE_BUTTON_RIGHT : GLFW.GLFW_MOUSE_BUTTON_LEFT;
                move(w);
                mc.mouseHandler.onPress(0, button, GLFW.GLFW_PRESS, modifiers(w));
                mc.mouseHandler.onPress(0, button, GLFW.GLFW_RELEASE, modifiers(w));
            }
            case "release" -> {
                move(w);
                mc.mouseHandler.onPress(0, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
                buttonHeld = false;
            }
            case "drag" -> {
                move(w);
                if (!buttonHeld) {
                    mc.mouseHandler.onPress(0, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
                    buttonHeld = true;
                }
                mc.mouseHandler.onMove(0, num(w[1]) + num(w[3]), num(w[2]) + num(w[4]));
            }
            case "scroll" -> {
                move(w);
                mc.mouseHandler.onScroll(0, 0, num(w[3]));
            }
            case "drop" -> mc.mouseHandler.onDrop(0, Arrays.stream(w, 1, w.length).map(Path::of).toList());
            case "screen" -> printScreen();
            case "join" -> host.join(w[1]);
            case "leave" -> host.leave(player(w[1]));
            case "as" -> {
                if (w.length < 4 || !w[2].equals("say")) {
                    throw new IllegalArgumentException("use: as NAME say TEXT");
                }
                String text = rest(line, 3);
                ServerPlayer sender = player(w[1]);
                if (text.startsWith("/")) {
                    host.server().getCommands().performPrefixedCommand(sender.createCommandSourceStack(), text);
                } else {
                    Balm.getNetworking().standInSendToServer(sender, new PlayerMessageC2SPacket(text, Optional.empty()));
                }
            }
            case "op" -> host.server().getPlayerList().op(player(w[1]).getGameProfile());
            case "tp" -> {
                ServerPlayer target = player(w[1]);
                ServerLevel level = w.length > 5 ? level(w[5]) : target.serverLevel();
                target.teleportTo(level, num(w[2]), num(w[3]), num(w[4]), 0.0F, 0.0F);
            }
            case "team" -> {
                // One team per player, named after it, as "/team add NAME" + "/team join" + "/team modify color" would make.
                String name = player(w[1]).getScoreboardName();
                Scoreboard scoreboard = host.server().getScoreboard();
                PlayerTeam team = scoreboard.getPlayersTeam(name);
                if (team == null) {
                    team = scoreboard.addPlayerTeam(name);
                    scoreboard.addPlayerToTeam(name, team);
                }
                team.setColor(ChatFormatting.valueOf(w[2].toUpperCase(Locale.ROOT)));
            }
            case "config" -> host.modContainer().getCustomExtension(IConfigScreenFactory.class).ifPresentOrElse(
                    factory -> mc.setScreen(factory.createScreen(host.modContainer(), mc.screen)),
                    () -> System.out.println("The mod registered no config screen"));
            case "clipboard" -> System.out.println("Clipboard: " + mc.keyboardHandler.getClipboard());
            case "tick" -> {
                // Each tick drains the host and then sleeps for whatever is left of its 50 ms, so
                // "tick 20" takes at least about one second of real time.
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                    long next = System.currentTimeMillis() + MS_PER_TICK;
                    mc.tick();
                    host.runUntilIdle();
                    Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
                }
            }
            case "voice" -> VoiceMessageDelivery.receive(player(w[1]).getName(), Integer.parseInt(w[2]));
            case "party" -> {
                // what Proximity Chat's /party create, /party join LEADER and /party chat do for that player
                UUID member = player(w[1]).getUUID();
                switch (w[2]) {
                    case "create" -> PartyManager.createParty(member);
                    case "join" -> PartyManager.joinParty(member, PartyManager.getParty(player(w[3]).getUUID())
                            .orElseThrow(() -> new IllegalArgumentException(w[3] + " has no party")));
                    case "chat" -> System.out.println("Party chat " + (PartyManager.togglePartyChat(member) ? "on" : "off") + " for " + w[1]);
                    default -> throw new IllegalArgumentException("use: party NAME create | join LEADER | chat");
                }
            }
            default -> System.out.println("'" + w[0] + "' is not a known command");
        }
    }

    private static String rest(String line, int words) {
        String text = line;
        for (int i = 0; i < words; i++) {
            int space = text.indexOf(' ');
            text = space < 0 ? "" : text.substring(space + 1);
        }
        return text;
    }

    private static boolean has(String[] w, String flag) {
        return Arrays.asList(w).subList(1, w.length).contains(flag);
    }

    private static int modifiers(String[] w) {
        return (has(w, "ctrl") ? GLFW.GLFW_MOD_CONTROL : 0) | (has(w, "shift") ? GLFW.GLFW_MOD_SHIFT : 0);
    }

    private static double num(String value) {
        return Double.parseDouble(value);
    }

    private static int keyCode(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (key.length() == 1 && Character.isLetterOrDigit(key.charAt(0))) {
            return Character.toUpperCase(key.charAt(0)); // GLFW's printable keys are their ASCII codes
        }
        Integer code = KEYS.get(key);
        if (code == null) {
            throw new IllegalArgumentException("no key named " + name);
        }
        return code;
    }

    private static void press(int key, int modifiers) {
        mc.keyboardHandler.keyPress(0, key, 0, GLFW.GLFW_PRESS, modifiers);
        host.runUntilIdle();
    }

    private static void type(String text) {
        text.codePoints().forEach(c -> mc.keyboardHandler.charTyped(0, c, 0));
    }

    private static void move(String[] w) {
        mc.mouseHandler.onMove(0, num(w[1]), num(w[2]));
    }

    private static ServerPlayer player(String name) {
        ServerPlayer player = host.server().getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name + " is online");
        }
        return player;
    }

    private static ServerLevel level(String name) {
        for (ResourceKey<Level> key : host.server().levelKeys()) {
            if (key.location().toString().equals(name) || key.location().getPath().equals(name)) {
                return host.server().getLevel(key);
            }
        }
        throw new IllegalArgumentException("no level named " + name);
    }

    private static void render() {
        double scale = mc.getWindow().getGuiScale();
        // The mouse position is kept in window pixels, but the frame takes GUI coordinates. With a
        // GUI scale of 2, a cursor at 300,200 is drawn at 150,100.
        frame = mc.standInRenderFrame((int) (mc.mouseHandler.xpos() / scale), (int) (mc.mouseHandler.ypos() / scale));
    }

    private static void printScreen() {
        System.out.println("Screen: " + (mc.screen == null ? "none (in game)" : mc.screen.getClass().getSimpleName()));
        frame.standInDrawn.stream().filter(GuiGraphics.Text.class::isInstance).map(GuiGraphics.Text.class::cast)
                .filter(text -> !text.text().isBlank())
                .sorted(Comparator.comparingInt(GuiGraphics.Text::y).thenComparingInt(GuiGraphics.Text::x))
                .forEach(text -> System.out.printf("  %3d,%3d  %s%n", text.x(), text.y(), text.styled()));
    }
}

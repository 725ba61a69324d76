// Stand-in for Minecraft 1.21.1's net.minecraft.client.Minecraft: the client singleton with its task queue, screen, HUD,
// options, font, window, sounds and connection; the host builds the client side of the local player with standInJoin.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.chat.ChatListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class Minecraft {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static Minecraft instance;
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();
    public final File gameDirectory;
    public final Options options;
    public final KeyboardHandler keyboardHandler;
    public final MouseHandler mouseHandler;
    private final Window window;
    private final TextureManager textureManager;
    private final SoundManager soundManager;
    public final Font font;
    public final Gui gui;
    private final ChatListener chatListener;
    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public Screen screen;
    @Nullable
    private User user;
    @Nullable
    private MinecraftServer singleplayerServer;

    public Minecraft(Path gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory.toFile();
        this.options = new Options();
        this.keyboardHandler = new KeyboardHandler(this);
        this.mouseHandler = new MouseHandler(this);
        // the game's default 854x480 window at GUI scale 2
        this.window = new Window(854, 480);
        this.window.setGuiScale(2.0);
        this.textureManager = new TextureManager();
        this.soundManager = new SoundManager();
        this.font = new Font();
        this.gui = new Gui(this);
        this.chatListener = new ChatListener(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    // Tasks always queue: the host's loop runs them (the game runs them at once only on its own thread outside a task).
    public void execute(Runnable task) {
        this.tell(task);
    }

    public void tell(Runnable task) {
        this.pendingRunnables.add(task);
    }

    public int getPendingTasksCount() {
        return this.pendingRunnables.size();
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = this.pendingRunnables.poll()) != null) {
            try {
                task.run();
            } catch (Exception exception) {
                LOGGER.error("Error executing task on Client", exception);
            }
        }
    }

    public void tick() {
        this.gui.tick(false);
        this.chatListener.tick();
        if (this.screen != null) {
            this.screen.tick();
        }
    }

    public void setScreen(@Nullable Screen guiScreen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = guiScreen;
        if (guiScreen != null) {
            guiScreen.init(this, this.window.getGuiScaledWidth(), this.window.getGuiScaledHeight());
        }
    }

    public Window getWindow() {
        return this.window;
    }

    public TextureManager getTextureManager() {
        return this.textureManager;
    }

    public SoundManager getSoundManager() {
        return this.soundManager;
    }

    public ChatListener getChatListener() {
        return this.chatListener;
    }

    @Nullable
    public User getUser() {
        return this.user;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return this.player == null ? null : this.player.connection;
    }

    @Nullable
    public MinecraftServer getSingleplayerServer() {
        return this.singleplayerServer;
    }

    public boolean isSingleplayer() {
        return this.singleplayerServer != null;
    }

    /** What logging in to the integrated server builds on the client: user, connection, level and local player. */
    public void standInJoin(ServerPlayer serverPlayer) {
        this.singleplayerServer = serverPlayer.server;
        this.user = new User(serverPlayer.getGameProfile().getName());
        ClientPacketListener connection = new ClientPacketListener(serverPlayer);
        // the integrated server's scoreboard stands in for the copy the server keeps in sync
        this.level = new ClientLevel(serverPlayer.level().dimension(), this.singleplayerServer.getScoreboard());
        this.player = new LocalPlayer(this, this.level, connection);
    }

    /** One frame as GameRenderer.render draws it: the HUD, then the screen; returns what was drawn. */
    public GuiGraphics standInRenderFrame(int mouseX, int mouseY) {
        this.mouseHandler.standInMoveTo(mouseX, mouseY);
        GuiGraphics graphics = new GuiGraphics(this);
        this.gui.render(graphics, DeltaTracker.ZERO);
        if (this.screen != null) {
            this.screen.render(graphics, mouseX, mouseY, 0.0F);
        }
        return graphics;
    }
}

// Stand-in for what NeoForge's loader (FMLLoader, ModLoader, the client's start) and Minecraft's
// integrated-server start do for this mod: game directory, loaded mods, @Mod construction, client
// setup event, integrated server, local client and player logins, in one JVM on one main thread.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class StandInHost {
    private static final String MOD_ID = "chatreworked";
    private static final String MOD_PACKAGE = "net/landano/chatreworked";
    private static final String IMAGE_MANAGER = "net.landano.chatreworked.server.chat.image.ServerChatImageTransactionManager";
    private static final long IDLE_TIMEOUT_MS = 30_000L;
    private static volatile StandInHost current;

    private final ModContainer container = new ModContainer();
    private final List<Class<?>> subscribers = new ArrayList<>();
    private final IEventBus modBus = new IEventBus() {
    };
    private final Minecraft minecraft;
    private final MinecraftServer server;
    private final ServerPlayer localPlayer;

    /**
     * Mod construction, client setup, server start and the local login all run on the calling
     * thread here, while the game's integrated server runs on a thread of its own.
     */
    private StandInHost(Path gameDir, Collection<String> mods, String username) {
        FMLPaths.loadAbsolutePaths(gameDir);
        ModList.standInLoaded.addAll(mods);
        loadMods();
        minecraft = new Minecraft(FMLPaths.GAMEDIR.get());
        postClientSetup();
        server = new MinecraftServer();
        server.standInStart();
        localPlayer = newPlayer(username);
        localPlayer.standInHasClient = true;
        server.getPlayerList().placeNewPlayer(localPlayer);
        minecraft.standInJoin(localPlayer);
        runUntilIdle();
    }

    /** Loads the mod, starts the integrated server and logs the local player in (once per JVM). */
    public static synchronized StandInHost start(Path gameDir, Collection<String> mods, String username) {
        if (current != null) {
            throw new IllegalStateException("The mod is loaded once per JVM");
        }
        StandInHost host = new StandInHost(gameDir, mods, username);
        current = host;
        return host;
    }

    public static StandInHost get() {
        if (current == null) {
            throw new IllegalStateException("StandInHost.start(...) has not run");
        }
        return current;
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer localPlayer() {
        return localPlayer;
    }

    /** The mod's container, holding the extension points it registered (the config screen factory). */
    public ModContainer modContainer() {
        return container;
    }

    /** A player joins the server with no client: what the server sends it is recorded and printed. */
    public ServerPlayer join(String name) {
        ServerPlayer player = newPlayer(name);
        server.getPlayerList().placeNewPlayer(player);
        runUntilIdle();
        return player;
    }

    public void leave(ServerPlayer player) {
        server.getPlayerList().remove(player);
        runUntilIdle();
    }

    private ServerPlayer newPlayer(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return new ServerPlayer(server, server.overworld(), new GameProfile(uuid, name));
    }

    /**
     * Runs the client's and the server's queued tasks until both queues are empty and the image
     * processor thread has no work left that could post back (bounded wait).
     */
    public void runUntilIdle() {
        long deadline = System.currentTimeMillis() + IDLE_TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            minecraft.runAllTasks();
            server.runAllTasks();
            boolean idle = idle();
            sleep();
            if (idle && idle()) {
                return;
            }
        }
        System.err.println("[StandInHost] still busy after " + IDLE_TIMEOUT_MS + " ms; going on");
    }

    private boolean idle() {
        return minecraft.getPendingTasksCount() == 0 && server.getPendingTasksCount() == 0 && imageProcessorIdle();
    }

    // The image processor (the mod's executor) is idle when nothing is queued for it or running on it.
    private static boolean imageProcessorIdle() {
        try {
            Field field = Class.forName(IMAGE_MANAGER).getDeclaredField("imageExecutor");
            field.setAccessible(true);
            ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
            return executor.getQueue().isEmpty() && executor.getActiveCount() == 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // Loading as NeoForge does: scan the mod's classes for @Mod and @EventBusSubscriber.

    private void loadMods() {
        List<Class<?>> modClasses = new ArrayList<>();
        for (String name : scanModClasses()) {
            Class<?> type = load(name);
            Mod mod = type.getAnnotation(Mod.class);
            // Only entry classes carrying this one mod id are constructed here, while NeoForge
            // constructs the entry classes of every loaded mod.
            if (mod != null && mod.value().equals(MOD_ID) && Arrays.asList(mod.dist()).contains(Dist.CLIENT)) {
                modClasses.add(type);
            }
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(MOD_ID))
                    && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                subscribers.add(type);
            }
        }
        // Common entry classes (for both sides) first, then the client-only ones.
        modClasses.sort(Comparator.comparing(type -> type.getAnnotation(Mod.class).dist().length == 1));
        for (Class<?> type : modClasses) {
            construct(type);
        }
    }

    private void postClientSetup() {
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        for (Class<?> type : subscribers) {
            for (Method method : type.getDeclaredMethods()) {
                // Only static @SubscribeEvent methods whose one parameter accepts the client setup
                // event are called, and just once, while NeoForge registers a subscriber's static
                // listeners on its bus for every event they take.
                if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())
                        && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(setup)) {
                    invoke(() -> method.invoke(null, setup));
                }
            }
        }
    }

    private void construct(Class<?> type) {
        Constructor<?> constructor = type.getDeclaredConstructors()[0];
        Object[] args = Arrays.stream(constructor.getParameterTypes()).map(param -> {
            if (param == IEventBus.class) {
                return modBus;
            } else if (param == ModContainer.class) {
                return container;
            }
            // Only IEventBus and ModContainer parameters are filled here, while NeoForge also
            // accepts Dist and FMLModContainer in a @Mod constructor.
            throw new IllegalStateException("Unsupported @Mod constructor argument " + param + " in " + type);
        }).toArray();
        invoke(() -> constructor.newInstance(args));
    }

    private interface Reflective {
        void run() throws ReflectiveOperationException;
    }

    private static void invoke(Reflective call) {
        try {
            call.run();
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException runtime ? runtime : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, true, StandInHost.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Classes annotated @Mod or @EventBusSubscriber, read with ASM from the class path directories holding the mod. */
    private static Set<String> scanModClasses() {
        Set<String> found = new TreeSet<>();
        try {
            Enumeration<URL> roots = StandInHost.class.getClassLoader().getResources(MOD_PACKAGE);
            while (roots.hasMoreElements()) {
                // Only class path roots that are directories can be walked here, while NeoForge
                // also reads mods packed as jar files.
                try (Stream<Path> files = Files.walk(Path.of(roots.nextElement().toURI()))) {
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                        scanClass(Files.readAllBytes(file), found);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static void scanClass(byte[] bytes, Set<String> found) {
        ClassReader reader = new ClassReader(bytes);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals("Lnet/neoforged/fml/common/Mod;")
                        || descriptor.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
                    found.add(reader.getClassName().replace('/', '.'));
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}

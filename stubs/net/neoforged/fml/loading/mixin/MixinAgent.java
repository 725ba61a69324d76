// Stand-in for NeoForge's FML mixin launch (FMLLoader/ModLauncher bootstrapping Mixin): a Java agent
// that starts sponge-mixin with the mod's config and transforms classes as the app class loader loads them.
package net.neoforged.fml.loading.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassReader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    // the mod's config, then the companion mods' stand-in configs (their injections check ModList themselves)
    static final String[] CONFIGS = {"chatreworked.mixins.json", "voicemessages.mixins.json",
            "chatimpressiveanimation.mixins.json", "quark.mixins.json", "raised.mixins.json"};
    private static Method defineClass;

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Mixins.addConfigurations(CONFIGS);
        // gotoPhase is not public, hence the reflection; the phase moves to INIT first, then
        // DEFAULT.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        // to define the classes Mixin generates (see defineGenerated)
        instrumentation.redefineModule(Object.class.getModule(), Set.of(), Map.of(),
                Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
        defineClass = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class,
                ProtectionDomain.class);
        defineClass.setAccessible(true);
        instrumentation.addTransformer(new Transformer());
    }

    private static final class Transformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                ProtectionDomain domain, byte[] bytes) {
            IMixinTransformer transformer = StandInMixinService.transformer();
            if (loader == null || className == null || transformer == null || skipped(className)) {
                return null;
            }
            try {
                String name = className.replace('/', '.');
                byte[] out = transformer.transformClassBytes(name, name, bytes);
                // Null tells the JVM to keep the class bytes as they were loaded.
                if (out == bytes) {
                    return null;
                }
                defineGenerated(transformer, loader, className, out, domain);
                return out;
            } catch (Throwable t) {
                System.err.println("[MixinAgent] transforming " + className + " failed:");
                t.printStackTrace();
                return null;
            }
        }

        // A mixin's nested class (e.g. a record) is copied into the target as Target$Name$<id>. Loaders ask Mixin's
        // generateClass for such missing classes; an agent never hears of a missing class, so define them now.
        private static void defineGenerated(IMixinTransformer transformer, ClassLoader loader, String className,
                                            byte[] out, ProtectionDomain domain) throws ReflectiveOperationException {
            ClassReader reader = new ClassReader(out);
            char[] buffer = new char[reader.getMaxStringLength()];
            for (int i = 1; i < reader.getItemCount(); i++) {
                int offset = reader.getItem(i);
                if (offset == 0 || reader.readByte(offset - 1) != 7) { // CONSTANT_Class
                    continue;
                }
                String inner = reader.readUTF8(offset, buffer);
                if (inner.startsWith(className + "$") && loader.getResource(inner + ".class") == null) {
                    byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), inner.replace('/', '.'));
                    if (generated != null) {
                        defineClass.invoke(loader, inner.replace('/', '.'), generated, 0, generated.length, domain);
                    }
                }
            }
        }

        private static boolean skipped(String name) {
            return name.startsWith("java/") || name.startsWith("javax/") || name.startsWith("jdk/")
                    || name.startsWith("sun/") || name.startsWith("com/sun/")
                    || name.startsWith("org/spongepowered/") || name.startsWith("org/objectweb/")
                    || name.startsWith("net/neoforged/fml/loading/mixin/");
        }
    }
}

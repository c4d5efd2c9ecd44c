// Stand-in for NeoForge's loader: weaves the mods' mixins as a java agent, constructs the mod
// classes and posts the server's start events.
package net.neoforged.fml.loading;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class StandInLoader {

    /** Boots Mixin with every mixin config that a mods.toml on the class path names. */
    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        for (java.net.URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            try (InputStream in = url.openStream()) {
                // Any config = "..." assignment anywhere in the file counts, because the text is
                // matched by pattern rather than parsed as TOML the way NeoForge reads its mixin
                // entries.
                Matcher config = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (config.find()) {
                    Mixins.addConfiguration(config.group(1));
                }
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = StandInMixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader classLoader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (name == null || redefined != null) return null;
                try {
                    String className = name.replace('/', '.');
                    return transformer.transformClassBytes(className, className, bytes);
                } catch (Throwable e) {
                    // The JVM would swallow this and load the class unwoven.
                    System.err.println("Mixin failed to weave " + name);
                    e.printStackTrace();
                    Runtime.getRuntime().halt(70);
                    return null;
                }
            }
        });
    }

    /**
     * Constructs each @Mod class, then starts a server in the given directory: registers its
     * commands and posts server start.
     */
    public static MinecraftServer startServer(Path serverDirectory, Class<?>... mods) throws ReflectiveOperationException {
        for (Class<?> mod : mods) {
            ModList.get().add(mod.getAnnotation(Mod.class).value());
            // Only a public no-argument constructor is used. NeoForge can also pass the mod's
            // event bus, container or dist.
            mod.getConstructor().newInstance();
        }
        MinecraftServer server = new MinecraftServer(serverDirectory);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        return server;
    }
}

// Stand-in for Chat Impressive Animation's com.wulian.chatimpressiveanimation.config.ConfigUtil: its config,
// read once from its own file <config>/chatimpressiveanimation.json (written with the defaults when missing).
package com.wulian.chatimpressiveanimation.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

public final class ConfigUtil {
    private static ModConfig config;

    private ConfigUtil() {
    }

    public static synchronized ModConfig getConfig() {
        if (config == null) {
            Path file = FMLPaths.CONFIGDIR.get().resolve("chatimpressiveanimation.json");
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            try {
                if (Files.notExists(file)) {
                    Files.writeString(file, gson.toJson(new ModConfig()));
                }
                config = gson.fromJson(Files.readString(file), ModConfig.class);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }
}

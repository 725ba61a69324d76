// Stand-in for Smooth Chat's com.ezzenix.chatanimation.config.ModConfig: its message animation settings,
// read once from its own file <config>/chatanimation.json (written with the defaults when missing).
package com.ezzenix.chatanimation.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

public final class ModConfig {
    private static ModConfig config;

    public boolean enableMessageAnimation = true;
    public int fadeTimeMessage = 150;
    public boolean removeMessageIndicator = false;
    public boolean enableOpacity = true;

    public static synchronized ModConfig getConfig() {
        if (config == null) {
            Path file = FMLPaths.CONFIGDIR.get().resolve("chatanimation.json");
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

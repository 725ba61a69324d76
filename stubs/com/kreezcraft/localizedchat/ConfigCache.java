// Stand-in for Localized Chat's com.kreezcraft.localizedchat.ConfigCache: the talk range and operator
// setting, refreshed from Localized Chat's own config file (<config>/localizedchat.json, written with
// the defaults when missing).
package com.kreezcraft.localizedchat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

public final class ConfigCache {
    public static int talkRange = 100;
    public static boolean opAsPlayer = true;

    private ConfigCache() {
    }

    public static void updateCache() {
        Path file = FMLPaths.CONFIGDIR.get().resolve("localizedchat.json");
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            if (Files.notExists(file)) {
                JsonObject defaults = new JsonObject();
                defaults.addProperty("talkRange", 100);
                defaults.addProperty("opAsPlayer", true);
                Files.writeString(file, gson.toJson(defaults));
            }
            JsonObject config = gson.fromJson(Files.readString(file), JsonObject.class);
            talkRange = config.has("talkRange") ? config.get("talkRange").getAsInt() : 100;
            opAsPlayer = !config.has("opAsPlayer") || config.get("opAsPlayer").getAsBoolean();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

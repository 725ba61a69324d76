// Stand-in for Raised's dev.yurisuika.raised.api.RaisedApi: the x/y offset of a HUD layer, from Raised's own
// file <config>/raised.json ({"minecraft:chat": {"x": 0, "y": 0}, ...}, read once); 0 unless raised is loaded.
package dev.yurisuika.raised.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.HashMap;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

public final class RaisedApi {
    private static Map<String, int[]> layers;

    private RaisedApi() {
    }

    public static int getX(String layer) {
        return offsets(layer)[0];
    }

    public static int getY(String layer) {
        return offsets(layer)[1];
    }

    public static void setX(String layer, int x) {
        offsets(layer)[0] = x;
    }

    public static void setY(String layer, int y) {
        offsets(layer)[1] = y;
    }

    private static synchronized int[] offsets(String layer) {
        if (!ModList.get().isLoaded("raised")) {
            return new int[2];
        }
        if (layers == null) {
            layers = new HashMap<>();
            Path file = FMLPaths.CONFIGDIR.get().resolve("raised.json");
            try {
                if (Files.exists(file)) {
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet()) {
                        JsonObject offset = entry.getValue().getAsJsonObject();
                        layers.put(entry.getKey(), new int[] {
                                offset.has("x") ? offset.get("x").getAsInt() : 0,
                                offset.has("y") ? offset.get("y").getAsInt() : 0});
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return layers.computeIfAbsent(layer, ignored -> new int[2]);
    }
}

// Stand-in for Proximity Chat's com.leclowndu93150.proximitychat.config.ModConfig: its common config
// (proximityDistance), read from Proximity Chat's own file <config>/proximitychat-common.json
// (written with the default when missing).
package com.leclowndu93150.proximitychat.config;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

public final class ModConfig {
    public static final Common COMMON = new Common();

    private ModConfig() {
    }

    public static final class Common {
        public final IntValue proximityDistance;

        private Common() {
            Path file = FMLPaths.CONFIGDIR.get().resolve("proximitychat-common.json");
            try {
                if (Files.notExists(file)) {
                    Files.writeString(file, "{\n  \"proximityDistance\": 50\n}\n");
                }
                JsonObject config = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                proximityDistance = new IntValue(config.has("proximityDistance") ? config.get("proximityDistance").getAsInt() : 50);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    // Stand-in for ModConfigSpec.IntValue: get() as the config spec's value does.
    public static final class IntValue {
        private final int value;

        private IntValue(int value) {
            this.value = value;
        }

        public Integer get() {
            return value;
        }
    }
}

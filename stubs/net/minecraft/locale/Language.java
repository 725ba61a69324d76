// Stand-in for Minecraft 1.21.1's net.minecraft.locale.Language: en_us translations from every
// assets/<namespace>/lang/en_us.json on the class path (as the client's language does), left-to-right order.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

public final class Language {
    private static final Language INSTANCE = load();

    private final Map<String, String> storage;

    private Language(Map<String, String> storage) {
        this.storage = storage;
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    public String getOrDefault(String key) {
        return this.storage.getOrDefault(key, key);
    }

    public FormattedCharSequence getVisualOrder(FormattedText text) {
        return sink -> text.visit((style, string) ->
                StringDecomposer.iterateFormatted(string, style, sink) ? Optional.empty() : Optional.of(Boolean.FALSE), Style.EMPTY).isEmpty();
    }

    private static Language load() {
        Map<String, String> storage = new HashMap<>();
        for (URL url : findLangFiles()) {
            try (InputStream input = url.openStream()) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    // Each value is stored as written, while the game's loader also rewrites %d
                    // and %f placeholders to %s when it loads a translation.
                    storage.put(entry.getKey(), entry.getValue().getAsString());
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Couldn't read strings from " + url, e);
            }
        }
        return new Language(storage);
    }

    // assets/*/lang/en_us.json in class path directories (nothing on the class path brings them in a jar), vanilla's first.
    private static Set<URL> findLangFiles() {
        ClassLoader loader = Language.class.getClassLoader();
        Set<URL> found = new LinkedHashSet<>();
        try {
            Enumeration<URL> vanilla = loader.getResources("assets/minecraft/lang/en_us.json");
            while (vanilla.hasMoreElements()) {
                found.add(vanilla.nextElement());
            }
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                        for (Path namespace : (Iterable<Path>) namespaces::iterator) {
                            Path file = namespace.resolve("lang/en_us.json");
                            if (Files.isRegularFile(file)) {
                                found.add(file.toUri().toURL());
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Couldn't list the language files", e);
        }
        return found;
    }
}

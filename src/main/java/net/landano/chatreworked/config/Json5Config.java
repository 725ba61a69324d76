package net.landano.chatreworked.config;

import blue.endless.jankson.Jankson;
import blue.endless.jankson.JsonObject;
import blue.endless.jankson.api.SyntaxError;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.landano.chatreworked.ChatReworked;

/**
 * Loads a JSON5 file with Jankson into type T. Every loaded or saved value goes through the
 * validator, and the file is rewritten after each load.
 */
public final class Json5Config<T> {

    private static final Jankson JANKSON = Jankson.builder().build();

    private final String fileName;
    private final Class<T> type;
    private final Supplier<T> defaults;
    private final Consumer<T> validator;

    private Path path;
    /**
     * Volatile so that other threads read the latest instance published by load or reload. It
     * stays null until the first load.
     */
    private volatile T value;

    public Json5Config(
            String fileName,
            Class<T> type,
            Supplier<T> defaults,
            Consumer<T> validator
    ) {
        this.fileName = fileName;
        this.type = type;
        this.defaults = defaults;
        this.validator = validator;
    }

    public void load(Path configFolder) {
        Objects.requireNonNull(configFolder, "configFolder");

        path = configFolder.resolve(fileName);
        loadFromPath();
    }

    private void loadFromPath() {
        Path path = requirePath();

        try {
            Files.createDirectories(path.getParent());

            // A missing file is not an error. Validated defaults are written so that users get a
            // commented file.
            if (!Files.exists(path)) {
                value = defaults.get();
                validator.accept(value);
                save();
                return;
            }

            value = readValue(path);
            // Saving after a successful read writes back any values the validator changed and adds
            // fields that are missing from the file.
            save();
        } catch (Exception exception) {
            Path unreadable = path.resolveSibling(fileName + ".bak");
            ChatReworked.LOGGER.error("Failed to load config '" + path + "', using defaults; the file is kept as '" + unreadable + "'.");
            exception.printStackTrace();

            value = defaults.get();
            validator.accept(value);
            try {
                Files.copy(path, unreadable, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException copyException) {
                throw new RuntimeException("Failed to keep config '" + path + "'", copyException);
            }
            save();
        }
    }

    private T readValue(Path path) throws IOException, SyntaxError {
        JsonObject json = JANKSON.load(path.toFile());
        T result = JANKSON.fromJson(json, type);

        // Falls back to defaults if fromJson returns null.
        if (result == null) {
            result = defaults.get();
        }

        validator.accept(result);
        return result;
    }

    /**
     * Reads the file without changing the loaded value, and throws instead of falling back to
     * defaults.
     */
    public T readFromDisk() {
        Path path = requirePath();

        try {
            return readValue(path);
        } catch (Exception exception) {
            throw new RuntimeException("Failed to read config '" + path + "' from disk", exception);
        }
    }

    public void save() {
        writeValue(get());
    }

    /**
     * Validates the given object in place and writes it. The in-memory value is left unchanged.
     */
    public void save(T valueToWrite) {
        Objects.requireNonNull(valueToWrite, "valueToWrite");
        validator.accept(valueToWrite);
        writeValue(valueToWrite);
    }

    private void writeValue(T valueToWrite) {
        Path path = requirePath();

        try {
            Files.createDirectories(path.getParent());

            String json = JANKSON.toJson(valueToWrite)
                    .toJson(true, true);
            json = restoreSectionSigns(json);

            Files.writeString(path, json, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new RuntimeException("Failed to save config '" + path + "'", exception);
        }
    }

    public void reload() {
        requirePath();
        loadFromPath();
    }

    public T getIfLoaded() {
        return value;
    }

    public boolean isLoaded() {
        return value != null;
    }

    public T get() {
        if (!isLoaded()) {
            throw new IllegalStateException("Config has not been loaded: " + requirePath());
        }

        return value;
    }

    public Path getPath() {
        return requirePath();
    }

    private Path requirePath() {
        if (path == null) {
            throw new IllegalStateException("Config path has not been initialized for " + fileName);
        }

        return path;
    }

    private static String restoreSectionSigns(String json) {
        StringBuilder result = new StringBuilder(json.length());

        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);

            // The check i + 5 < length guarantees that all four hex digits are present before the
            // region is compared.
            if (c == '\\'
                    && i + 5 < json.length()
                    && (json.charAt(i + 1) == 'u' || json.charAt(i + 1) == 'U')
                    && json.regionMatches(true, i + 2, "00a7", 0, 4)
                    && isUnescapedBackslash(json, i)) {
                result.append('§');
                i += 5;
                continue;
            }

            result.append(c);
        }

        return result.toString();
    }

    /**
     * An odd number of backslashes right before index means this backslash is escaped by the one
     * before it.
     */
    private static boolean isUnescapedBackslash(String text, int index) {
        int precedingBackslashes = 0;
        for (int i = index - 1; i >= 0 && text.charAt(i) == '\\'; i--) {
            precedingBackslashes++;
        }

        return precedingBackslashes % 2 == 0;
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.font.FontSet: the glyphs of one font id, loaded from the bitmap
// providers of assets/<namespace>/font/<path>.json on the class path. A code point that no provider defines gets the
// missing glyph (advance 6), so minecraft:default, which has no definition here, measures every character as 6.
package net.minecraft.client.gui.font;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.font.GlyphInfo;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FontSet {
    private static final Logger LOGGER = LoggerFactory.getLogger(FontSet.class);
    private static final GlyphInfo MISSING_INFO = () -> 6.0F;

    private final ResourceLocation name;
    private final Map<Integer, GlyphInfo> glyphInfos = new HashMap<>();
    private final Map<Integer, BakedGlyph> glyphs = new HashMap<>();

    /** Stand-in constructor: the game's FontManager loads the providers from the resource manager and calls reload. */
    public FontSet(ResourceLocation name) {
        this.name = name;
        String definition = "assets/" + name.getNamespace() + "/font/" + name.getPath() + ".json";
        URL url = FontSet.class.getClassLoader().getResource(definition);
        if (url == null) {
            return;
        }
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("providers")) {
                JsonObject provider = element.getAsJsonObject();
                if ("bitmap".equals(provider.get("type").getAsString())) {
                    this.loadBitmap(provider);
                }
            }
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("Couldn't load font {} from {}", name, definition, exception);
        }
    }

    // A bitmap provider: a grid of glyphs in one image, a "chars" row per grid row; each glyph is one grid cell wide
    // (the game measures the drawn pixels instead), scaled to "height", plus one pixel of spacing.
    private void loadBitmap(JsonObject provider) throws IOException {
        ResourceLocation file = ResourceLocation.parse(provider.get("file").getAsString());
        int height = provider.has("height") ? provider.get("height").getAsInt() : 8;
        String imagePath = "assets/" + file.getNamespace() + "/textures/" + file.getPath();
        BufferedImage image;
        try (InputStream input = FontSet.class.getClassLoader().getResourceAsStream(imagePath)) {
            image = input == null ? null : ImageIO.read(input);
        }
        if (image == null) {
            throw new IOException("Missing font image " + imagePath);
        }
        JsonElement[] rows = provider.getAsJsonArray("chars").asList().toArray(JsonElement[]::new);
        int columns = (int) rows[0].getAsString().codePoints().count();
        int cellWidth = image.getWidth() / columns;
        int cellHeight = image.getHeight() / rows.length;
        float scale = (float) height / cellHeight;
        float advance = (int) (0.5F + cellWidth * scale) + 1;
        GlyphInfo info = () -> advance;
        for (JsonElement row : rows) {
            row.getAsString().codePoints()
                    .filter(codePoint -> codePoint != 0)
                    .forEach(codePoint -> this.glyphInfos.putIfAbsent(codePoint, info));
        }
    }

    public GlyphInfo getGlyphInfo(int character, boolean filterFishyGlyphs) {
        return this.glyphInfos.getOrDefault(character, MISSING_INFO);
    }

    public BakedGlyph getGlyph(int character) {
        return this.glyphs.computeIfAbsent(character, codePoint -> new BakedGlyph(this.name));
    }
}

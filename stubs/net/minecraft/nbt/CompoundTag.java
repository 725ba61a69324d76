// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.CompoundTag: named byte/int/string/UUID (int array) values,
// written in NBT's binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;

public class CompoundTag {
    static final byte TAG_COMPOUND = 10;
    private static final byte TAG_BYTE = 1;
    private static final byte TAG_INT = 3;
    private static final byte TAG_STRING = 8;
    private static final byte TAG_INT_ARRAY = 11;

    // Byte, Integer, String or int[] by key.
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public void putString(String key, String value) {
        this.tags.put(key, value);
    }

    public void putInt(String key, int value) {
        this.tags.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        this.tags.put(key, (byte) (value ? 1 : 0));
    }

    public void putUUID(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        this.tags.put(key, new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public String getString(String key) {
        return this.tags.get(key) instanceof String value ? value : "";
    }

    /**
     * Only a value stored by putInt is read here, so a byte from putBoolean gives 0, while the
     * game converts any numeric tag to an int.
     */
    public int getInt(String key) {
        return this.tags.get(key) instanceof Integer value ? value : 0;
    }

    /**
     * Only a byte from putBoolean counts, so putInt(key, 1) reads back false in this stub, while
     * the game reads any numeric tag and gives true.
     */
    public boolean getBoolean(String key) {
        return this.tags.get(key) instanceof Byte value && value != 0;
    }

    public UUID getUUID(String key) {
        if (!(this.tags.get(key) instanceof int[] ints) || ints.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + key);
        }
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Object> entry : this.tags.entrySet()) {
            Object value = entry.getValue();
            output.writeByte(value instanceof Byte ? TAG_BYTE : value instanceof Integer ? TAG_INT
                    : value instanceof String ? TAG_STRING : TAG_INT_ARRAY);
            output.writeUTF(entry.getKey());
            if (value instanceof Byte b) {
                output.writeByte(b);
            } else if (value instanceof Integer i) {
                output.writeInt(i);
            } else if (value instanceof String s) {
                output.writeUTF(s);
            } else {
                int[] ints = (int[]) value;
                output.writeInt(ints.length);
                for (int i : ints) {
                    output.writeInt(i);
                }
            }
        }
        output.writeByte(0);
    }

    static CompoundTag load(DataInput input) throws IOException {
        CompoundTag tag = new CompoundTag();
        byte type;
        while ((type = input.readByte()) != 0) {
            String key = input.readUTF();
            switch (type) {
                case TAG_BYTE -> tag.tags.put(key, input.readByte());
                case TAG_INT -> tag.tags.put(key, input.readInt());
                case TAG_STRING -> tag.tags.put(key, input.readUTF());
                case TAG_INT_ARRAY -> {
                    int[] ints = new int[input.readInt()];
                    for (int i = 0; i < ints.length; i++) {
                        ints[i] = input.readInt();
                    }
                    tag.tags.put(key, ints);
                }
                // Types other than byte, int, string and int array throw IOException in this stub,
                // while the game reads every NBT tag type.
                default -> throw new IOException("Unsupported tag type " + type + " for key " + key);
            }
        }
        return tag;
    }

    // SNBT, as the game prints tags.
    @Override
    public String toString() {
        StringJoiner joiner = new StringJoiner(",", "{", "}");
        for (Map.Entry<String, Object> entry : this.tags.entrySet()) {
            Object value = entry.getValue();
            String text;
            if (value instanceof Byte b) {
                text = b + "b";
            } else if (value instanceof String s) {
                // This stub always uses double quotes. The game uses single quotes when the text
                // holds a double quote and no single quote, and it also quotes keys with
                // characters outside letters, digits and . _ + -.
                text = "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
            } else if (value instanceof int[] ints) {
                StringJoiner array = new StringJoiner(",", "[I;", "]");
                Arrays.stream(ints).forEach(i -> array.add(Integer.toString(i)));
                text = array.toString();
            } else {
                text = String.valueOf(value);
            }
            joiner.add(entry.getKey() + ":" + text);
        }
        return joiner.toString();
    }
}

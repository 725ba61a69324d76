// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NbtIo: the unnamed network form of a tag (type byte, then payload).
// Only compound tags exist here, so the "any tag" methods read and write compounds.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    private NbtIo() {
    }

    public static void writeAnyTag(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(CompoundTag.TAG_COMPOUND);
        tag.write(output);
    }

    public static CompoundTag readAnyTag(DataInput input) throws IOException {
        byte type = input.readByte();
        if (type != CompoundTag.TAG_COMPOUND) {
            throw new IOException("Not a compound tag: type " + type);
        }
        return CompoundTag.load(input);
    }
}

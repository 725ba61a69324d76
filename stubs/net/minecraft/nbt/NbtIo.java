// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NbtIo: the unnamed network form of a tag (type byte, then payload).
// Only compound tags exist here, so the "any tag" methods read and write compounds (type 0 reads as none).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public final class NbtIo {
    private NbtIo() {
    }

    public static void writeAnyTag(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(CompoundTag.TAG_COMPOUND);
        tag.write(output);
    }

    @Nullable
    public static CompoundTag readAnyTag(DataInput input) throws IOException {
        byte type = input.readByte();
        if (type == 0) {
            return null;
        }
        if (type != CompoundTag.TAG_COMPOUND) {
            throw new IOException("Not a compound tag: type " + type);
        }
        return CompoundTag.load(input);
    }
}

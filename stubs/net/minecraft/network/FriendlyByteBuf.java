// Stand-in for Minecraft 1.21.1's net.minecraft.network.FriendlyByteBuf: Minecraft's wire format over a Netty ByteBuf
// (VarInts, length-limited UTF-8 strings, UUIDs, byte arrays, enums, collections, optionals, network NBT).
// The real class extends ByteBuf; this one wraps it and forwards only the ByteBuf calls the mod makes.
package net.minecraft.network;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;

public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readVarInt() {
        int value = 0;
        int size = 0;
        byte current;
        do {
            current = this.source.readByte();
            value |= (current & 0x7F) << size++ * 7;
            if (size > 5) {
                throw new RuntimeException("VarInt too big");
            }
        } while ((current & 0x80) == 0x80);
        return value;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            this.source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        this.source.writeByte(value);
        return this;
    }

    public String readUtf() {
        return this.readUtf(MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        int maxBytes = maxLength * 3;
        int length = this.readVarInt();
        if (length > maxBytes) {
            // The game throws Netty's DecoderException for these three checks and the one below,
            // but this stub throws IllegalStateException, so a catch of DecoderException will not
            // see them.
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxBytes + ")");
        }
        if (length < 0) {
            throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        }
        if (length > this.source.readableBytes()) {
            throw new IllegalStateException("Not enough bytes in buffer, expected " + length + ", but got " + this.source.readableBytes());
        }
        String text = this.source.toString(this.source.readerIndex(), length, StandardCharsets.UTF_8);
        this.source.skipBytes(length);
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    public FriendlyByteBuf writeUtf(String text) {
        return this.writeUtf(text, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) {
            // The game throws Netty's EncoderException for both size checks, but here they are
            // IllegalStateException.
            throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int maxBytes = maxLength * 3;
        if (bytes.length > maxBytes) {
            throw new IllegalStateException("String too big (was " + bytes.length + " bytes encoded, max " + maxBytes + ")");
        }
        this.writeVarInt(bytes.length);
        this.source.writeBytes(bytes);
        return this;
    }

    public UUID readUUID() {
        return new UUID(this.source.readLong(), this.source.readLong());
    }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        this.source.writeLong(uuid.getMostSignificantBits());
        this.source.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public byte[] readByteArray(int maxLength) {
        int length = this.readVarInt();
        if (length > maxLength) {
            // The game throws DecoderException here, but this stub throws IllegalStateException.
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        }
        byte[] bytes = new byte[length];
        this.source.readBytes(bytes);
        return bytes;
    }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        this.writeVarInt(bytes.length);
        this.source.writeBytes(bytes);
        return this;
    }

    public <T extends Enum<T>> T readEnum(Class<T> enumClass) {
        return enumClass.getEnumConstants()[this.readVarInt()];
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return this.writeVarInt(value.ordinal());
    }

    public <T> List<T> readList(StreamDecoder<? super FriendlyByteBuf, T> elementReader) {
        int size = this.readVarInt();
        List<T> list = new ArrayList<>(Math.min(size, 65536));
        for (int i = 0; i < size; i++) {
            list.add(elementReader.decode(this));
        }
        return list;
    }

    public <T> void writeCollection(Collection<T> collection, StreamEncoder<? super FriendlyByteBuf, T> elementWriter) {
        this.writeVarInt(collection.size());
        for (T element : collection) {
            elementWriter.encode(this, element);
        }
    }

    public <T> Optional<T> readOptional(StreamDecoder<? super FriendlyByteBuf, T> valueReader) {
        return this.readBoolean() ? Optional.of(valueReader.decode(this)) : Optional.empty();
    }

    public <T> void writeOptional(Optional<T> optional, StreamEncoder<? super FriendlyByteBuf, T> valueWriter) {
        if (optional.isPresent()) {
            this.writeBoolean(true);
            valueWriter.encode(this, optional.get());
        } else {
            this.writeBoolean(false);
        }
    }

    // Network NBT: the tag type byte, then the unnamed compound.
    public CompoundTag readNbt() {
        // Unlike the game, this has no 2,097,152-byte quota, and an end tag (type 0) throws here
        // where the game returns null.
        try {
            return NbtIo.readAnyTag(new ByteBufInputStream(this.source));
        } catch (IOException e) {
            throw new IllegalStateException("Failed to decode NBT", e);
        }
    }

    public FriendlyByteBuf writeNbt(CompoundTag tag) {
        try {
            // The game writes an end tag for a null tag, but here null fails with
            // NullPointerException.
            NbtIo.writeAnyTag(tag, new ByteBufOutputStream(this.source));
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to encode NBT", e);
        }
        return this;
    }

    public boolean readBoolean() {
        return this.source.readBoolean();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        this.source.writeBoolean(value);
        return this;
    }

    public int readInt() {
        return this.source.readInt();
    }

    public FriendlyByteBuf writeInt(int value) {
        this.source.writeInt(value);
        return this;
    }
}

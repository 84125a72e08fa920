// Stand-in for Minecraft 1.21.1's FriendlyByteBuf, over a netty buffer, written for this project from its calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.ValueTag;

/**
 * Wraps a netty ByteBuf where the game's class extends it, and neither writeUtf nor readUtf checks
 * the game's 32767-character limit.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    public void writeUtf(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
    }

    public String readUtf() {
        byte[] bytes = new byte[readVarInt()];
        source.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public void writeFloat(float value) {
        source.writeFloat(value);
    }

    public float readFloat() {
        return source.readFloat();
    }

    public void writeBoolean(boolean value) {
        source.writeBoolean(value);
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    /** A compound as its type id, then its entries (type, name, value), closed by a 0 byte. */
    public void writeNbt(Tag tag) {
        if (tag == null) {
            source.writeByte(0);
            return;
        }
        source.writeByte(tag.getId());
        writePayload(tag);
    }

    /**
     * No size quota applies, where the game's readNbt stops a tag tree past a fixed size.
     */
    public CompoundTag readNbt() {
        byte type = source.readByte();
        return type == 0 ? null : (CompoundTag) readPayload(type);
    }

    private void writePayload(Tag tag) {
        if (tag instanceof CompoundTag compound) {
            for (String key : compound.getAllKeys()) {
                Tag child = compound.get(key);
                source.writeByte(child.getId());
                writeUtf(key);
                writePayload(child);
            }
            source.writeByte(0);
            return;
        }
        Object value = ((ValueTag) tag).value();
        switch (tag.getId()) {
            case Tag.TAG_BYTE -> source.writeByte((Byte) value);
            case Tag.TAG_INT -> source.writeInt((Integer) value);
            case Tag.TAG_FLOAT -> source.writeFloat((Float) value);
            case Tag.TAG_STRING -> writeUtf((String) value);
            default -> throw new IllegalArgumentException("Unknown tag type " + tag.getId());
        }
    }

    private Tag readPayload(byte type) {
        return switch (type) {
            case Tag.TAG_BYTE -> new ValueTag(type, source.readByte());
            case Tag.TAG_INT -> new ValueTag(type, source.readInt());
            case Tag.TAG_FLOAT -> new ValueTag(type, source.readFloat());
            case Tag.TAG_STRING -> new ValueTag(type, readUtf());
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                for (byte child = source.readByte(); child != 0; child = source.readByte()) {
                    String key = readUtf();
                    compound.put(key, readPayload(child));
                }
                yield compound;
            }
            // Only these five types are read; the game's reader also handles lists, longs, doubles
            // and arrays.
            default -> throw new IllegalArgumentException("Unknown tag type " + type);
        };
    }
}

// Stand-in for Minecraft 1.21.1's byte, int, float and string tags (one immutable class here), written for this project from its calls.
package net.minecraft.nbt;

public record ValueTag(byte id, Object value) implements Tag {
    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return this;
    }
}

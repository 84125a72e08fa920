// Stand-in for Minecraft 1.21.1's NBT Tag, written for this project from its calls.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_FLOAT = 5;
    byte TAG_STRING = 8;
    byte TAG_COMPOUND = 10;

    byte getId();

    Tag copy();
}

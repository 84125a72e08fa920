// Stand-in for Minecraft 1.21.1's ItemDisplayContext, written for this project from its calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE, FIRST_PERSON_RIGHT_HAND, GUI
}

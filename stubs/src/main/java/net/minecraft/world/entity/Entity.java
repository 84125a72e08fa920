// Stand-in for Minecraft 1.21.1's Entity, written for this project from its calls.
package net.minecraft.world.entity;

public class Entity {
}

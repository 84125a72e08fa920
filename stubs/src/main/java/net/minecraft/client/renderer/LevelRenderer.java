// Stand-in for Minecraft 1.21.1's LevelRenderer (plain: a mixin target), written for this project from its calls.
package net.minecraft.client.renderer;

public class LevelRenderer {
}

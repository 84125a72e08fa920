// Stand-in for Minecraft 1.21.1's Font (plain), written for this project from its calls.
package net.minecraft.client.gui;

public class Font {
}

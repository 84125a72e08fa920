// Stand-in for Minecraft 1.21.1's Frustum (plain), written for this project from its calls.
package net.minecraft.client.renderer.culling;

public class Frustum {
}

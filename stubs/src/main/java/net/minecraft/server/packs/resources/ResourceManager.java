// Stand-in for Minecraft 1.21.1's ResourceManager, written for this project from its calls.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}

// Stand-in for Minecraft 1.21.1's ClientLevel (plain), written for this project from its calls.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}

// Stand-in for Minecraft 1.21.1's Inventory (plain: the example's players share their held stack), written for this project from its calls.
package net.minecraft.world.entity.player;

public class Inventory {
    public void setChanged() {
    }
}

// Stand-in for Minecraft 1.21.1's AbstractContainerMenu (plain: item sync is instant here), written for this project from its calls.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    public void broadcastChanges() {
    }
}

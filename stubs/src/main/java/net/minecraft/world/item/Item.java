// Stand-in for Minecraft 1.21.1's Item, written for this project from its calls.
package net.minecraft.world.item;

public class Item {
    private final String name;

    public Item(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

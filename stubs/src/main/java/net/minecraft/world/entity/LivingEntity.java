// Stand-in for Minecraft 1.21.1's LivingEntity, written for this project from its calls.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

public class LivingEntity extends Entity {
    private ItemStack mainHandItem = ItemStack.EMPTY;

    public ItemStack getMainHandItem() {
        return mainHandItem;
    }

    public void setMainHandItem(ItemStack stack) {
        this.mainHandItem = stack;
    }
}

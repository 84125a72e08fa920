// Stand-in for TaCZ's KeepingItemRenderer (plain: only a mixin names it), written for this project from its calls.
package com.tacz.guns.api.client.other;

import net.minecraft.world.item.ItemStack;

public class KeepingItemRenderer {
    private static final KeepingItemRenderer RENDERER = new KeepingItemRenderer();

    public static KeepingItemRenderer getRenderer() {
        return RENDERER;
    }

    public ItemStack getCurrentItem() {
        return ItemStack.EMPTY;
    }
}

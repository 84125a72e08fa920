/*
 * Injects at the start of TaCZ's ARCompat.shouldAccelerate and forces it to return false whenever
 * the local player's main-hand item is in optic mode according to ClientScopeHelper; in every
 * other case the original method runs unchanged.
 */
package com.oblano.taczpip.mixin;

import com.oblano.taczpip.client.ClientScopeHelper;
import com.tacz.guns.compat.ar.ARCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Disables TaCZ AR acceleration while the held gun is in optic mode.
 */
@Mixin(value = ARCompat.class, remap = false)
public class ARCompatMixin {
    @Inject(method = "shouldAccelerate", at = @At("HEAD"), cancellable = true)
    private static void onShouldAccelerate(CallbackInfoReturnable<Boolean> cir) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player, as in menus or while loading, the original result stands.
        if (mc.player != null) {
            ItemStack heldItem = mc.player.getMainHandItem();
            if (ClientScopeHelper.isOpticMode(heldItem)) {
                cir.setReturnValue(false);
            }
        }
    }
}

/*
 * Changes TaCZ's camera handling while the held gun is in optic mode or a PiP view is being drawn.
 * The world zoom for aiming drops to the gun's base iron zoom, or 1.25 when that is 1.0 or less.
 * The gun-model FOV is blended toward the optic's model FOV by aim progress in place of TaCZ's own
 * blend. Camera recoil and the level camera animation are skipped whenever
 * PipRenderState.isRenderingPip is set.
 */
package com.oblano.taczpip.mixin;

import com.oblano.taczpip.client.ClientScopeHelper;
import com.oblano.taczpip.render.PipRenderState;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.client.other.KeepingItemRenderer;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.event.CameraSetupEvent;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CameraSetupEvent.class, remap = false)
public class CameraSetupEventMixin {

    @Redirect(
            method = "applyScopeMagnification",
            at = @At(value = "INVOKE", target = "Lcom/tacz/guns/api/item/IGun;getAimingZoom(Lnet/minecraft/world/item/ItemStack;)F")
    )
    private static float onGetAimingZoomInCameraSetup(IGun gun, ItemStack stack) {
        // Outside optic mode the gun's own aiming zoom is returned unchanged.
        if (ClientScopeHelper.isOpticMode(stack)) {
            float ironZoom = ClientScopeHelper.getBaseIronZoom(stack);
            // An iron zoom of 1.5 gives 1.5, while 1.0 or anything lower gives 1.25.
            return ironZoom > 1.0f ? ironZoom : 1.25f;
        }
        return gun.getAimingZoom(stack);
    }

    @Inject(method = "applyGunModelFovModifying", at = @At("HEAD"), cancellable = true)
    private static void onApplyGunModelFovModifying(ViewportEvent.ComputeFov event, CallbackInfo ci) {
        // When the event used the configured FOV, TaCZ's method runs as usual.
        if (event.usedConfiguredFov()) {
            return;
        }
        Entity entity = event.getCamera().getEntity();
        if (entity instanceof LivingEntity livingEntity) {
            // The stack comes from TaCZ's KeepingItemRenderer rather than from the entity's hand.
            ItemStack stack = KeepingItemRenderer.getRenderer().getCurrentItem();
            if (stack != null && stack.getItem() instanceof IGun && ClientScopeHelper.isOpticMode(stack)) {
                float opticFov = ClientScopeHelper.getOpticModelFov(stack);
                float aimingProgress = 0.0f;
                // The local player uses client aim progress at the frame's partial tick, and other
                // entities use the synced value.
                if (livingEntity instanceof LocalPlayer localPlayer) {
                    IClientPlayerGunOperator gunOperator = IClientPlayerGunOperator.fromLocalPlayer(localPlayer);
                    aimingProgress = gunOperator.getClientAimingProgress((float) event.getPartialTick());
                } else {
                    IGunOperator gunOperator = IGunOperator.fromLivingEntity(livingEntity);
                    aimingProgress = gunOperator.getSynAimingProgress();
                }
                // With progress 0.5, event FOV 70 and optic FOV 40, the lerp gives 55, which is
                // then passed through ITEM_MODEL_FOV_DYNAMICS before being set.
                float fov = CameraSetupEvent.ITEM_MODEL_FOV_DYNAMICS.update(Mth.lerp(aimingProgress, (float)event.getFOV(), opticFov));
                event.setFOV(fov);
                // Cancelling stops TaCZ from applying its own model FOV change on top of this one.
                ci.cancel();
            }
        }
    }

    /**
     * Skips camera recoil while rendering PiP.
     */
    @Inject(method = "applyCameraRecoil", at = @At("HEAD"), cancellable = true)
    private static void onApplyCameraRecoil(
            ViewportEvent.ComputeCameraAngles event,
            CallbackInfo ci) {
        // The flag is only read here; it is set by the code that renders the PiP view.
        if (PipRenderState.isRenderingPip) {
            ci.cancel();
        }
    }

    /**
     * Skips the level camera animation while rendering PiP.
     */
    @Inject(method = "applyLevelCameraAnimation", at = @At("HEAD"), cancellable = true)
    private static void onApplyLevelCameraAnimation(
            ViewportEvent.ComputeCameraAngles event,
            CallbackInfo ci) {
        if (PipRenderState.isRenderingPip) {
            ci.cancel();
        }
    }

}

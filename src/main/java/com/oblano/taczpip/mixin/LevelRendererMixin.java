/*
 * Forces the level renderer to recompute visible chunks on the first setupRender after a scope
 * pass is requested, and on every setupRender during the pass, and turns off entity outlines
 * inside the scope pass. It runs at priority 2000 and communicates with GameRendererMixin only
 * through the PipRenderState flags.
 */
package com.oblano.taczpip.mixin;

import com.oblano.taczpip.render.PipRenderState;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.culling.Frustum;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LevelRenderer.class, priority = 2000)
public abstract class LevelRendererMixin {

    /**
     * Shadowed so the hook can overwrite the stored previous camera rotation.
     */
    @Shadow private double prevCamRotX;
    @Shadow private double prevCamRotY;

    @Inject(method = "setupRender", at = @At("HEAD"))
    private void onSetupRenderHead(Camera camera, Frustum frustum, boolean hasCapturedFrustum, boolean isSpectator, CallbackInfo ci) {
        if (PipRenderState.forceFrustumUpdate || PipRenderState.isRenderingPip) {
            // 使缓存的相机旋转失效，强制本次重新计算可见区块
            this.prevCamRotX = Double.MIN_VALUE;
            this.prevCamRotY = Double.MIN_VALUE;
            // Cleared after use, so a single request costs one recomputation; during the scope
            // pass, isRenderingPip alone keeps forcing it.
            PipRenderState.forceFrustumUpdate = false;
        }
    }

    @Inject(method = "shouldShowEntityOutlines", at = @At("HEAD"), cancellable = true)
    private void onShouldShowEntityOutlines(CallbackInfoReturnable<Boolean> cir) {
        if (PipRenderState.isRenderingPip) {
            // No outlines are drawn in the offscreen scope view.
            cir.setReturnValue(false);
        }
    }
}

package com.oblano.taczpip.mixin;

import com.oblano.taczpip.render.PipRenderState;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pushes distance fog far out while the PiP optic view is being rendered.
 */
@Mixin(FogRenderer.class)
public class FogRendererMixin {

    @Inject(
            method = "setupFog",
            at = @At("RETURN")
    )
    private static void onSetupFogReturn(
            Camera camera,
            FogRenderer.FogMode fogMode,
            float renderDistance,
            boolean nearFog,
            float partialTick,
            CallbackInfo ci) {
        if (!PipRenderState.isRenderingPip) return;

        // Fog starts beyond the render distance → effectively no fog for the PiP optic
        float farFogEnd   = renderDistance * 2.0f;
        float farFogStart = farFogEnd * 0.8f;
        RenderSystem.setShaderFogStart(farFogStart);
        RenderSystem.setShaderFogEnd(farFogEnd);
    }
}

/*
 * Renders a second, narrow view of the world into an offscreen scene target just before each
 * normal frame, while a gun that should show a picture-in-picture scope is aimed at least 20%. The
 * head hook of renderLevel sets the shared PipRenderState.isRenderingPip flag, binds the scene
 * target and calls renderLevel again. The getFov, getProjectionMatrix and renderItemInHand hooks
 * read that flag to swap in a square zoomed projection and drop the hand. Zoom and optic scale are
 * kept in PipRenderState, so the nested pass can read them without the item. A finally block
 * undoes every change: the hand flag, entity culling, the framebuffer binding and the viewport.
 */
package com.oblano.taczpip.mixin;

import com.oblano.taczpip.TaczPipMod;
import com.oblano.taczpip.client.ClientScopeHelper;
import com.oblano.taczpip.client.EntityCullingCompat;
import com.oblano.taczpip.render.PipRenderState;
import com.oblano.taczpip.render.PipRenderTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {

    @Shadow @Final private Minecraft minecraft;
    @Shadow private float renderDistance;
    /**
     * Cleared for the duration of the scope pass and put back in the finally block, so the main
     * pass still draws the hand.
     */
    @Shadow private boolean renderHand;
    
    /**
     * Shadowed so the head hook can run the real level render a second time into the scene target.
     */
    @Shadow public abstract void renderLevel(DeltaTracker deltaTracker);
    /**
     * Used as the far plane of the scope projection, so the zoomed view reaches as far as the
     * normal one.
     */
    @Shadow public abstract float getDepthFar();

    @Inject(method = "renderLevel", at = @At("HEAD"))
    private void onRenderLevelHead(DeltaTracker deltaTracker, CallbackInfo ci) {
        // The nested renderLevel call re-enters this hook; returning here while the flag is set
        // stops endless recursion.
        if (PipRenderState.isRenderingPip) return;
        Minecraft mc = this.minecraft;
        if (mc.player == null || mc.level == null) return;
        ItemStack heldItem = mc.player.getMainHandItem();

        if (heldItem.isEmpty() || !ClientScopeHelper.shouldRenderPip(heldItem)) return;

        float partialTicks = deltaTracker.getGameTimeDeltaPartialTick(false);
        IClientPlayerGunOperator operator = IClientPlayerGunOperator.fromLocalPlayer(mc.player);
        // With no gun operator the progress is 0, which falls into the skip branch below.
        float aimProgress = (operator != null) ? operator.getClientAimingProgress(partialTicks) : 0.0f;

        // Below 20% aim progress the PiP pass is skipped, and smoothedDiameter is reset to 0 so
        // getScopeFov falls back to its 0.38 default diameter.
        if (aimProgress < 0.2f) {
            PipRenderState.smoothedDiameter = 0;
            return;
        }

        float zoom = ClientScopeHelper.getCurrentZoomFactor(heldItem);

        // Stored in shared state because getScopeFov and calculateEffectiveZoom run inside the
        // nested render and have no access to the held item.
        PipRenderState.setCurrentZoom(zoom);
        PipRenderState.setOpticScale(ClientScopeHelper.getOpticScale(heldItem));

        // A missing target skips the pass before any flag or GL state is touched, so nothing needs
        // restoring on that path.
        PipRenderTarget.checkResize();
        RenderTarget sceneTarget = PipRenderTarget.getSceneTarget();
        if (sceneTarget == null) return;

        PipRenderState.isRenderingPip = true;

        // Kept only as a fallback binding for when no main render target exists.
        int prevFbo = GL30.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        
        int targetW = sceneTarget.width;
        int targetH = sceneTarget.height;

        int[] viewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
        // Only the size is kept; the finally block restores the viewport with its origin at 0,0.
        int prevWidth = viewport[2];
        int prevHeight = viewport[3];

        boolean prevRenderHand = this.renderHand;
        this.renderHand = false;

        // The returned state must be handed back to restoreEntityCulling, which the finally block
        // always does.
        EntityCullingCompat.SuppressionState cullingSuppression = EntityCullingCompat.suppressEntityCulling();

        try {
            sceneTarget.clear(Minecraft.ON_OSX);
            sceneTarget.bindWrite(true);

            RenderSystem.viewport(0, 0, targetW, targetH);
            
            // Makes LevelRendererMixin throw away the cached camera rotation, so visible chunks
            // are recomputed for the narrow field of view.
            PipRenderState.forceFrustumUpdate = true;
            renderLevel(deltaTracker); // 核心渲染

            // Flushes buffered geometry while the scene target is still bound; anything left
            // unflushed would be drawn later into the main target.
            minecraft.renderBuffers().bufferSource().endBatch();
            try {
                // Reflectively flushes an optional batching library's buffers for the same reason;
                // any failure, such as the class not being present, is ignored.
                Class<?> ifBatching = Class.forName("net.raphimc.immediatelyfast.feature.batching.BatchingBuffers");
                ifBatching.getMethod("forceDrawBuffers").invoke(null);
            } catch (Throwable ignored) {}

            // Writes only the alpha channel, setting it to 1 across the whole target while leaving
            // the rendered colours, so the scope image is fully opaque.
            RenderSystem.colorMask(false, false, false, true);
            RenderSystem.clearColor(0.0F, 0.0F, 0.0F, 1.0F);
            RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT, Minecraft.ON_OSX);
            RenderSystem.colorMask(true, true, true, true);
            
        } catch (Throwable t) {
            // Only the message is logged; the finally block still restores all state.
            TaczPipMod.LOGGER.error("[TACZ-PiP] PIP dual-render pass error: {}", t.getMessage());
        } finally {
            this.renderHand = prevRenderHand;
            EntityCullingCompat.restoreEntityCulling(cullingSuppression);
            PipRenderState.isRenderingPip = false;
            // Set again so the main pass, which follows with the normal FOV, also recomputes
            // visible chunks instead of reusing the scope's set.
            PipRenderState.forceFrustumUpdate = true;
            
            if (mc.getMainRenderTarget() != null) {
                mc.getMainRenderTarget().bindWrite(true);
            } else {
                GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, prevFbo);
            }
            
            RenderSystem.viewport(0, 0, prevWidth, prevHeight);
        }
    }

    /**
     * Magnification up to 1 is used as is, with a floor of 0.1; magnification above 1 is scaled by
     * opticScale. The sign is dropped. Example: zoom 4 with scale 0.5 gives 1 + 3 × 0.5 = 2.5, and
     * zoom 0.05 gives 0.1.
     */
    private double calculateEffectiveZoom(float zoom) {
        double absZoom = Math.abs(zoom);
        double scale = PipRenderState.getOpticScale();
        
        if (absZoom <= 1.0) {
            return Math.max(0.1, absZoom);
        }
        else {
            // 超过 1 倍的部分按 opticScale 缩放
            return 1.0 + (absZoom - 1.0) * scale;
        }
    }

    /**
     * Returns the full vertical FOV in degrees as 2·atan((diameter/2)/effectiveZoom). Example:
     * diameter 0.38 with zoom 4 and scale 1 gives tan 0.0475, about 2.72° per half, so about
     * 5.44°. A zoom of 0.001 or less gives a fixed 20°.
     */
    private double getScopeFov() {
        float zoom = PipRenderState.getCurrentZoom();

        if (Math.abs(zoom) > 0.001f) {
            // A smoothed diameter of 0.05 or less, including the 0 written when aim drops, falls
            // back to 0.38.
            double diameter = (PipRenderState.smoothedDiameter > 0.05) ? PipRenderState.smoothedDiameter : 0.38;
            double effectiveZoom = calculateEffectiveZoom(zoom);
            double targetTan = (diameter / 2.0) / effectiveZoom;
            
            return 2.0 * Math.toDegrees(Math.atan(targetTan));
        } else {
            return 20.0;
        }
    }

    /**
     * Only the scope pass is overridden; otherwise the vanilla FOV is returned untouched.
     */
    @Inject(method = "getFov", at = @At("HEAD"), cancellable = true)
    private void onGetFov(Camera camera, float partialTicks, boolean useFovSetting, CallbackInfoReturnable<Double> cir) {
        if (PipRenderState.isRenderingPip) {
            cir.setReturnValue(getScopeFov());
        }
    }

    @Inject(method = "renderItemInHand", at = @At("HEAD"), cancellable = true)
    private void onRenderItemInHand(Camera camera, float partialTicks, Matrix4f projectionMatrix, CallbackInfo ci) {
        if (PipRenderState.isRenderingPip) {
            // Cancelled as well as clearing renderHand, so no hand or gun model appears in the
            // scope image.
            ci.cancel();
        }
    }

    @Inject(method = "getProjectionMatrix", at = @At("HEAD"), cancellable = true)
    private void onGetProjectionMatrix(double fov, CallbackInfoReturnable<Matrix4f> cir) {
        if (PipRenderState.isRenderingPip) {
            double scopeFov = getScopeFov();
            Matrix4f projection = new Matrix4f();
            // An aspect ratio of 1 gives a square projection whatever the window shape, with a
            // near plane of 0.05.
            projection.setPerspective((float) Math.toRadians(scopeFov), 1.0f, 0.05F, getDepthFar());
            cir.setReturnValue(projection);
        }
    }

}

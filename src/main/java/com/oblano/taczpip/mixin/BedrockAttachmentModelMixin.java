/*
 * Replaces the second renderTempPart call inside TaCZ's renderOcularAndDivision so each ocular can
 * also show the picture-in-picture lens. The original part is always drawn first; only when the
 * held gun is in optic mode and aim progress is at least 0.2 does the lens follow. The lens is
 * limited by an EQUAL stencil test to its ocular's stencil value. It is drawn through a
 * ParallaxVertexConsumer into the PiP render type and flushed at once with depth writes off, and
 * the ring is then drawn over it with the stencil test passing everywhere. The EQUAL test is
 * restored afterwards so later ocular drawing sees the state it expects.
 */
package com.oblano.taczpip.mixin;

import com.oblano.taczpip.client.ClientRenderTypes;
import com.oblano.taczpip.client.ClientScopeHelper;
import com.oblano.taczpip.render.ParallaxVertexConsumer;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.client.model.BedrockAttachmentModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = BedrockAttachmentModel.class, remap = false)
public abstract class BedrockAttachmentModelMixin {

    /**
     * Shadowed fields read the target model's own ocular paths and current gun item.
     */
    @Shadow
    protected List<List<BedrockPart>> ocularNodePaths;

    @Shadow
    protected List<BedrockPart> ocularRingPath;

    @Shadow
    private ItemStack currentGunItem;

    /**
     * The empty body is never used; calls resolve to the target class's real renderTempPart.
     */
    @Shadow
    private void renderTempPart(PoseStack poseStack, ItemDisplayContext transformType, RenderType renderType, int light, int overlay, List<BedrockPart> partPath) {
    }

    @Redirect(
            method = "renderOcularAndDivision(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/world/item/ItemDisplayContext;Lnet/minecraft/client/renderer/RenderType;IIZ)V",
            at = @At(value = "INVOKE", target = "Lcom/tacz/guns/client/model/BedrockAttachmentModel;renderTempPart(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/world/item/ItemDisplayContext;Lnet/minecraft/client/renderer/RenderType;IILjava/util/List;)V", ordinal = 1)
    )
    private void redirectOcularRender(BedrockAttachmentModel model, PoseStack poseStack, ItemDisplayContext transformType, RenderType renderType, int light, int overlay, List<BedrockPart> partPath) {
        Minecraft mc = Minecraft.getInstance();
        // The main-hand item is preferred, falling back to the model's currentGunItem when there
        // is no player or the hand is empty, and to EMPTY after that.
        ItemStack heldItem = (mc.player != null && !mc.player.getMainHandItem().isEmpty()) ? mc.player.getMainHandItem() : (currentGunItem != null ? currentGunItem : ItemStack.EMPTY);
        IClientPlayerGunOperator operator = mc.player != null ? IClientPlayerGunOperator.fromLocalPlayer(mc.player) : null;
        // Without a player the progress stays 0, which keeps the lens from being drawn.
        float aimProgress = operator != null ? operator.getClientAimingProgress(mc.getTimer().getGameTimeDeltaPartialTick(false)) : 0.0f;

        // Running the replaced call first keeps the original ocular drawing intact in every case.
        renderTempPart(poseStack, transformType, renderType, light, overlay, partPath);

        if (ClientScopeHelper.isOpticMode(heldItem) && aimProgress >= 0.2f) {
            // indexOf uses list equality; a null list gives index 0 and a path not found gives -1,
            // clamped below to 0.
            int ocularIndex = ocularNodePaths != null ? ocularNodePaths.indexOf(partPath) : 0;
            if (ocularIndex < 0) {
                ocularIndex = 0;
            }

            // Stencil reference is the low byte of ~(ocularIndex + 1). Index 0 gives 0xFE and index
            // 1 gives 0xFD.
            int stencilRef = ~(ocularIndex + 1) & 0xFF;

            // Restrict the lens to this ocular's stencil value
            RenderSystem.stencilFunc(GL11.GL_EQUAL, stencilRef, 0xFF);

            // The lens draw happens while the EQUAL stencil test is active, so it only lands where
            // this ocular wrote its value.
            tacz_pip_renderPipLens(poseStack, transformType, light, overlay, partPath);

            if (ocularRingPath != null && !ocularRingPath.isEmpty()) {
                // The ring is drawn with the stencil test passing everywhere. Afterwards the EQUAL
                // test on stencilRef is set again.
                RenderSystem.stencilFunc(GL11.GL_ALWAYS, 0x00, 0xFF);
                renderTempPart(poseStack, transformType, renderType, light, overlay, ocularRingPath);
            }

            RenderSystem.stencilFunc(GL11.GL_EQUAL, stencilRef, 0xFF);
        }
    }

    @Unique
    private void tacz_pip_renderPipLens(PoseStack poseStack, ItemDisplayContext transformType, int light, int overlay, List<BedrockPart> partPath) {
        // An empty or null path draws nothing and leaves the pose stack untouched.
        if (partPath == null || partPath.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        // Every part but the last applies its transform to the pose; the last part is handed the
        // resulting pose in its own render call.
        for (int i = 0; i < partPath.size() - 1; ++i) {
            partPath.get(i).translateAndRotateAndScale(poseStack);
        }
        BedrockPart part = partPath.get(partPath.size() - 1);
        // The leaf is made visible only for this draw and is set invisible again afterwards,
        // whatever it was before.
        part.visible = true;

        Minecraft mc = Minecraft.getInstance();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();

        RenderType pipRenderType = ClientRenderTypes.getPipLensRenderType();
        VertexConsumer pipConsumer = bufferSource.getBuffer(pipRenderType);
        // Vertices go through the parallax wrapper rather than straight into the PiP buffer.
        ParallaxVertexConsumer parallaxConsumer = new ParallaxVertexConsumer(pipConsumer);

        // Render the lens without writing depth, restoring the previous depth mask afterwards
        boolean prevDepthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        GL11.glDepthMask(false);
        try {
            part.render(poseStack, transformType, parallaxConsumer, light, overlay);
            // flushAll must come before endBatch so wrapped vertices reach the buffer before it is
            // drawn.
            parallaxConsumer.flushAll();
            // Ending the batch here draws immediately, while the depth mask and stencil function
            // set above are still in force.
            bufferSource.endBatch(pipRenderType);
        } finally {
            // Only the depth mask is restored in the finally block; the pose stack and part
            // visibility are restored only on normal return.
            GL11.glDepthMask(prevDepthMask);
        }

        part.visible = false;
        poseStack.popPose();
    }

}

// Stand-in for TaCZ's BedrockPart (plain: draws nothing), written for this project from its calls.
package com.tacz.guns.client.model.bedrock;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.item.ItemDisplayContext;

public class BedrockPart {
    public boolean visible;

    public void translateAndRotateAndScale(PoseStack poseStack) {
    }

    public void render(PoseStack poseStack, ItemDisplayContext transformType, VertexConsumer consumer, int light, int overlay) {
    }
}

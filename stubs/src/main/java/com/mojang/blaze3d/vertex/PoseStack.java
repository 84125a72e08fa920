// Stand-in for Mojang's Blaze3D PoseStack (plain), written for this project from its calls.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public void pushPose() {
    }

    public void popPose() {
    }
}

// Stand-in for Mojang's Blaze3D GlStateManager (plain: the renderer is not rebuilt, nothing is drawn), written for this project from its calls.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    public static void _bindTexture(int texture) {
    }
}

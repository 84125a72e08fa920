// Stand-in for Mojang's Blaze3D TextureTarget (plain: the renderer is not rebuilt, nothing is drawn), written for this project from its calls.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean onOsx) {
        super(width, height);
    }
}

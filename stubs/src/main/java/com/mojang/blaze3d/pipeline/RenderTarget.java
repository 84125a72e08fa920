// Stand-in for Mojang's Blaze3D RenderTarget (plain: the renderer is not rebuilt, nothing is drawn), written for this project from its calls.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** No GL objects are made here, so the texture id is 0. */
    public int getColorTextureId() {
        return 0;
    }

    public void destroyBuffers() {
    }

    public void setClearColor(float red, float green, float blue, float alpha) {
    }

    public void clear(boolean onOsx) {
    }

    public void bindWrite(boolean setViewport) {
    }
}

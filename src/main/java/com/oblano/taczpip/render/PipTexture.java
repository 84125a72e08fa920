/*
 * Exposes the off-screen target's color texture as a Minecraft texture by returning its current id
 * on each call; load does nothing and filtering is always forced to blur without mipmaps.
 */
package com.oblano.taczpip.render;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.server.packs.resources.ResourceManager;

public class PipTexture extends AbstractTexture {

    @Override
    public void load(ResourceManager resourceManager) {
    }

    @Override
    public int getId() {
        return PipRenderTarget.getColorTextureId();
    }

    @Override
    public void setFilter(boolean blur, boolean mipmap) {
        super.setFilter(true, false);
    }
}

// Stand-in for Minecraft 1.21.1's AbstractTexture (plain: the renderer is not rebuilt, nothing is drawn), written for this project from its calls.
package net.minecraft.client.renderer.texture;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture {
    public abstract void load(ResourceManager resourceManager) throws IOException;

    /** No GL texture is made here, so the id is 0. */
    public int getId() {
        return 0;
    }

    public void setFilter(boolean blur, boolean mipmap) {
    }
}

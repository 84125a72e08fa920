// Stand-in for Minecraft 1.21.1's RenderType (plain: the renderer is not rebuilt, nothing is drawn), written for this project from its calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final ResourceLocation texture;

    private RenderType(ResourceLocation texture) {
        this.texture = texture;
    }

    /** Textured, lit only by the vertex light (full-bright at 0xF000F0), no normals. */
    public static RenderType text(ResourceLocation texture) {
        return new RenderType(texture);
    }
}

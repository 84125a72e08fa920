// Stand-in for Minecraft 1.21.1's RenderBuffers (plain: the renderer is not rebuilt, nothing is drawn), written for this project from its calls.
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}

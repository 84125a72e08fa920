// Stand-in for Minecraft 1.21.1's MultiBufferSource (plain: the renderer is not rebuilt, nothing is drawn), written for this project from its calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Unlike the game, where endBatch draws the collected vertices, each buffer here drops all it gets
 * and endBatch does nothing.
 */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return new DiscardingConsumer();
        }

        public void endBatch(RenderType renderType) {
        }

        public void endBatch() {
        }
    }

    /** Takes vertices and drops them. */
    class DiscardingConsumer implements VertexConsumer {
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}

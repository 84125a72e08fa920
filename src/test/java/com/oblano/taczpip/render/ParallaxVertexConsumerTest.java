/*
 * Tests ParallaxVertexConsumer, which collects lens vertices, measures their projected outline
 * into the static PipRenderState.smoothedDiameter and re-emits them with new UVs on flushAll. It
 * also checks the clamps on PipRenderState's optic scale and PipRenderTarget's resolution. Emitted
 * vertices land in emitted through a recording lens, so the tests see exactly what reached the
 * downstream buffer.
 */
package com.oblano.taczpip.render;

import static com.oblano.taczpip.TestHost.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J17-J19: the plain code that the lens and render-pass mixins call. */
class ParallaxVertexConsumerTest {
    /**
     * JUnit makes a new test instance for each test by default, so every test starts with an empty
     * list.
     */
    private final List<float[]> emitted = new ArrayList<>();

    /** The lens buffer: records each whole vertex as u, v, color, overlay, light. */
    private final VertexConsumer lens = new MultiBufferSource.DiscardingConsumer() {
        @Override
        public void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                float nx, float ny, float nz) {
            // Color, overlay and light are ints stored as floats. 0xFFFFFFFF is -1 as an int, and
            // 7 and 0xF000F0 both convert exactly.
            emitted.add(new float[]{u, v, color, overlay, light});
        }
    };

    @BeforeEach
    void setUp() {
        fresh(true);
        mc().player.setAiming(true);
        // smoothedDiameter is static, so it is zeroed here. Starting from 0, the first outline is
        // taken as it is.
        PipRenderState.smoothedDiameter = 0;
    }

    /** A quad 0.4 wide and high at depth 2, x from 0.1 to 0.5: projected 0.05..0.25 by -0.1..0.1. */
    private static void quad(ParallaxVertexConsumer consumer) {
        float[][] corners = {{0.1f, -0.2f}, {0.5f, -0.2f}, {0.5f, 0.2f}, {0.1f, 0.2f}};
        for (float[] c : corners) {
            consumer.addVertex(c[0], c[1], -2.0f).setColor(10, 20, 30, 40).setUv(0.3f, 0.3f).setUv1(7, 0).setUv2(1, 2)
                    .setNormal(0, 0, 1);
        }
    }

    @Test
    void uvsFollowTheProjectedOutline() {
        ParallaxVertexConsumer consumer = new ParallaxVertexConsumer(lens);
        quad(consumer);
        consumer.flushAll();

        // The projected outline spans 0.05 to 0.25 in x and -0.1 to 0.1 in y, which gives 0.2. The
        // expected UVs equal 0.5 plus the projected coordinate divided by 0.2: x 0.05 gives 0.75,
        // x 0.25 gives 1.75, y -0.1 gives 0 and y 0.1 gives 1.
        assertEquals(0.2, PipRenderState.smoothedDiameter, 1e-6);
        assertEquals(4, emitted.size());
        assertEquals(0.75f, emitted.get(0)[0], 1e-5f);
        assertEquals(0.0f, emitted.get(0)[1], 1e-5f);
        assertEquals(1.75f, emitted.get(2)[0], 1e-5f);
        assertEquals(1.0f, emitted.get(2)[1], 1e-5f);
        // The quad's color 10, 20, 30, 40 and light 1, 2 are replaced by opaque white and
        // 0xF000F0, while overlay 7 passes through unchanged.
        assertEquals((float) 0xFFFFFFFF, emitted.get(0)[2]);
        assertEquals(7.0f, emitted.get(0)[3]);
        assertEquals((float) 0xF000F0, emitted.get(0)[4]);

        // When not aiming, the UVs span the quad itself from 0 to 1.
        mc().player.setAiming(false);
        quad(consumer);
        consumer.flushAll();
        assertEquals(0.0f, emitted.get(4)[0], 1e-5f);
        assertEquals(1.0f, emitted.get(6)[0], 1e-5f);
    }

    @Test
    void diameterIsSmoothedAndTinyOutlinesIgnored() {
        PipRenderState.smoothedDiameter = 0.38;
        ParallaxVertexConsumer consumer = new ParallaxVertexConsumer(lens);
        consumer.addVertex(0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0);
        consumer.addVertex(0.48f, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0);
        consumer.flushAll();
        // The new outline of 0.48 moves the diameter only a tenth of the way from 0.38, to 0.39.
        assertEquals(0.39, PipRenderState.smoothedDiameter, 1e-6);

        consumer.addVertex(0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0);
        // An outline only 0.04 wide leaves the diameter unchanged.
        consumer.addVertex(0.04f, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0);
        consumer.flushAll();
        assertEquals(0.39, PipRenderState.smoothedDiameter, 1e-6);
    }

    @Test
    void poolGrowsAndIsReusedAfterFlush() {
        ParallaxVertexConsumer consumer = new ParallaxVertexConsumer(lens);
        // All 600 vertices of one batch come out on flush. A later quad then adds exactly 4 more,
        // and a flush with nothing added adds none, so flushed vertices are not emitted twice.
        for (int i = 0; i < 600; i++) {
            consumer.addVertex(i * 0.001f, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0);
        }
        consumer.flushAll();
        assertEquals(600, emitted.size());
        quad(consumer);
        consumer.flushAll();
        assertEquals(604, emitted.size());
        consumer.flushAll();
        assertEquals(604, emitted.size());
    }

    @Test
    void renderStateAndTargetClampTheirSettings() {
        PipRenderState.setOpticScale(20.0f);
        // The optic scale is held between 0.1 and 10.
        assertEquals(10.0f, PipRenderState.getOpticScale());
        PipRenderState.setOpticScale(0.0f);
        assertEquals(0.1f, PipRenderState.getOpticScale());
        // Both settings are static, so 1.85 here and 1024 at the end are what later code in the
        // same run sees.
        PipRenderState.setOpticScale(1.85f);

        PipRenderTarget.setResolution(4096);
        // The resolution is held between 256 and 2048. Asking for 4096 gives 2048, setting the
        // same value keeps the existing target, and 100 gives a new target 256 wide.
        assertEquals(2048, PipRenderTarget.getResolution());
        RenderTarget target = PipRenderTarget.get();
        PipRenderTarget.setResolution(2048);
        assertSame(target, PipRenderTarget.get());
        PipRenderTarget.setResolution(100);
        assertEquals(256, PipRenderTarget.get().width);
        assertNotSame(target, PipRenderTarget.get());
        PipRenderTarget.setResolution(1024);
    }
}

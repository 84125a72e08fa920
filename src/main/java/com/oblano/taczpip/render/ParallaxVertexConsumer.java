/*
 * Buffers incoming vertices, then re-emits them to a wrapped consumer with their texture
 * coordinates replaced by a screen-space projection, so a texture is laid out by where the mesh
 * appears on screen. Vertices arrive through the bulk addVertex call or through the chained
 * setters, where setNormal commits each vertex. flushAll perspective-divides every stored
 * position, measures the projected bounds, blends their size into PipRenderState.smoothedDiameter,
 * shifts the center by aiming progress, writes all vertices to the wrapped consumer and resets the
 * count. The pool and projection arrays are static, so all instances share them.
 */
package com.oblano.taczpip.render;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.util.FastColor;

public class ParallaxVertexConsumer implements VertexConsumer {
    private final VertexConsumer pipConsumer;
    private static final int INITIAL_CAPACITY = 512;

    private static class StoredVertex {
        float x, y, z;

        int color;
        float u, v;

        int overlay;
        int light;
        float normalX, normalY, normalZ;
    }

    /**
     * Pool entries are reused across flushes instead of being allocated per vertex; only
     * vertexCount decides which entries are live.
     */
    private static StoredVertex[] vertexPool = new StoredVertex[INITIAL_CAPACITY];
    /**
     * Filled by flushAll's second pass and indexed like vertexPool.
     */
    private static float[] cachedProjU = new float[INITIAL_CAPACITY];
    private static float[] cachedProjV = new float[INITIAL_CAPACITY];

    private int vertexCount = 0;

    private float curX, curY, curZ;
    /**
     * Defaults to -1, all bits set, for chained vertices when setColor is never called.
     */
    private int curColor = -1;
    private float curU, curV;
    private int curOverlay;
    private int curLight;
    private float curNX, curNY, curNZ;

    static {
        for (int i = 0; i < INITIAL_CAPACITY; i++) {
            vertexPool[i] = new StoredVertex();
        }
    }

    /**
     * Grows to at least double the current length, keeping existing StoredVertex objects and
     * creating new ones for the added slots; e.g. 512 slots and cap 513 gives 1024. The projection
     * arrays are replaced without copying because flushAll writes each entry before reading it.
     */
    private static void ensureCapacity(int cap) {
        if (cap > vertexPool.length) {
            int newCap = Math.max(cap, vertexPool.length * 2);
            StoredVertex[] newPool = new StoredVertex[newCap];
            System.arraycopy(vertexPool, 0, newPool, 0, vertexPool.length);
            for (int i = vertexPool.length; i < newCap; i++) {
                newPool[i] = new StoredVertex();
            }
            vertexPool = newPool;
            cachedProjU = new float[newCap];
            cachedProjV = new float[newCap];
        }
    }

    public ParallaxVertexConsumer(VertexConsumer pipConsumer) {
        this.pipConsumer = pipConsumer;
    }

    @Override
    public void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
            float normalX, float normalY, float normalZ) {
        ensureCapacity(vertexCount + 1);
        StoredVertex vert = vertexPool[vertexCount];

        vert.x = x;
        vert.y = y;
        vert.z = z;
        vert.color = color;
        vert.u = u;
        vert.v = v;
        vert.overlay = overlay;
        vert.light = light;

        vert.normalX = normalX;
        vert.normalY = normalY;
        vert.normalZ = normalZ;

        vertexCount++;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        curX = x;
        curY = y;
        curZ = z;
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        curColor = FastColor.ARGB32.color(a, r, g, b);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        curU = u;
        curV = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        // Packs v into the high 16 bits and u into the low 16; e.g. u=10, v=3 gives 0x0003000A.
        curOverlay = (v << 16) | (u & 0xFFFF);
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        // Same packing as setUv1, used here for the light value.
        curLight = (v << 16) | (u & 0xFFFF);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        curNX = x;
        curNY = y;
        curNZ = z;

        // setNormal acts as the last call of a chained vertex: it snapshots every current value
        // into the next slot, so position, color, UV, overlay and light must be set before it, and
        // any value not set again carries over from the previous vertex.
        ensureCapacity(vertexCount + 1);
        StoredVertex vert = vertexPool[vertexCount];

        vert.x = curX;
        vert.y = curY;
        vert.z = curZ;
        vert.color = curColor;
        vert.u = curU;
        vert.v = curV;
        vert.overlay = curOverlay;
        vert.light = curLight;
        vert.normalX = curNX;
        vert.normalY = curNY;
        vert.normalZ = curNZ;

        vertexCount++;
        return this;
    }

    public void flushAll() {
        int count = vertexCount;
        if (count == 0)
            return;

        // First pass divides x and y by view-space depth, taken as the negated z, and tracks the
        // bounding box of the results.
        double minPX = Double.MAX_VALUE, maxPX = -Double.MAX_VALUE;
        double minPY = Double.MAX_VALUE, maxPY = -Double.MAX_VALUE;

        for (int i = 0; i < count; i++) {
            StoredVertex v = vertexPool[i];
            double depth = -v.z;
            // Clamping depth to 0.01 keeps vertices at or behind the camera plane from dividing by
            // zero or flipping sign.
            if (depth < 0.01) {
                depth = 0.01;
            }

            double px = v.x / depth;
            double py = v.y / depth;

            if (px < minPX)
                minPX = px;
            if (px > maxPX)
                maxPX = px;
            if (py < minPY)
                minPY = py;
            if (py > maxPY)
                maxPY = py;
        }

        double centerPX = (minPX + maxPX) / 2.0;
        double centerPY = (minPY + maxPY) / 2.0;

        double sizePX = maxPX - minPX;
        double sizePY = maxPY - minPY;

        double measuredDiameter = Math.max(sizePX, sizePY);
        // Measurements of 0.05 or less are ignored; the first larger one seeds the shared smoothed
        // value and later ones blend in at 10%, e.g. 0.40 smoothed and 0.50 measured gives 0.41.
        if (measuredDiameter > 0.05) {
            if (PipRenderState.smoothedDiameter <= 0.05) {
                PipRenderState.smoothedDiameter = measuredDiameter;
            } else {
                PipRenderState.smoothedDiameter = PipRenderState.smoothedDiameter * 0.9 + measuredDiameter * 0.1;
            }
        }

        // Falls back to 0.38 while no usable smoothed diameter exists.
        double diameter = PipRenderState.smoothedDiameter > 0.05 ? PipRenderState.smoothedDiameter : 0.38;

        Minecraft mc = Minecraft.getInstance();
        // Defaults to fully aimed when there is no player or gun operator, which places the
        // projection center at the origin.
        float aimProgress = 1.0f;
        if (mc.player != null) {
            IClientPlayerGunOperator operator = IClientPlayerGunOperator
                    .fromLocalPlayer(mc.player);
            if (operator != null) {
                aimProgress = operator
                        .getClientAimingProgress(mc.getTimer().getGameTimeDeltaPartialTick(false));
            }
        }

        // Clamped progress 0 keeps the bounds center and 1 zeroes it; e.g. progress 0.25 with
        // centerPX 0.2 gives cX 0.15.
        double alignFactor = 1.0 - Math.min(1.0, Math.max(0.0, aimProgress));
        double cX = centerPX * alignFactor;
        double cY = centerPY * alignFactor;

        for (int i = 0; i < count; i++) {
            StoredVertex v = vertexPool[i];
            double depth = -v.z;
            if (depth < 0.01) {
                depth = 0.01;
            }
            double px = v.x / depth;
            double py = v.y / depth;

            // A span of one diameter maps to 0..1 around (cX, cY); e.g. px 0.1, cX 0 and diameter
            // 0.4 give u 0.75.
            cachedProjU[i] = (float) ((px - cX) / diameter + 0.5);
            cachedProjV[i] = (float) ((py - cY) / diameter + 0.5);
        }

        for (int i = 0; i < count; i++) {
            StoredVertex v = vertexPool[i];
            // Color is forced to white, light to a fixed packed value and the normal to zero, so
            // the incoming color, UV, light and normals are dropped.
            pipConsumer.addVertex(v.x, v.y, v.z, 0xFFFFFFFF, cachedProjU[i], cachedProjV[i], v.overlay, 0xF000F0, 0, 0,
                    0);
        }

        // Resetting the count makes the next batch fill the pool from slot zero again.
        vertexCount = 0;
    }
}

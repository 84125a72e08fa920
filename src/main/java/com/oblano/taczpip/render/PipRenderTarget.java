/*
 * Lazily creates and owns one square off-screen render target shared through static methods. The
 * side length is clamped to 256..2048, and the target is rebuilt when that size changes or no
 * target exists, with init destroying the old buffers first. After creation, the color texture
 * gets linear filtering, edge clamping and a constant-one alpha.
 */
package com.oblano.taczpip.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL33;

public class PipRenderTarget {
    private static RenderTarget target = null;
    private static int resolution = 1024;
    /**
     * Passed as TextureTarget's last argument; true when the OS name contains mac.
     */
    private static final boolean ON_OSX = System.getProperty("os.name").toLowerCase().contains("mac");

    public static void setResolution(int newRes) {
        if (newRes < 256)
            newRes = 256;
        if (newRes > 2048)
            newRes = 2048;
        // Rebuilds only on an actual change or when nothing exists yet; e.g. 4096 becomes 2048 and
        // rebuilds only if the current size differs.
        if (resolution != newRes || target == null) {
            resolution = newRes;
            init();
        }
    }

    public static int getResolution() {
        return resolution;
    }

    public static void init() {
        if (target != null) {
            target.destroyBuffers();
            target = null;
        }
        target = new TextureTarget(resolution, resolution, true, ON_OSX);
        target.setClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        int textureId = target.getColorTextureId();
        // Skips texture setup when no valid texture id was produced.
        if (textureId > 0) {
            GlStateManager._bindTexture(textureId);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            // Sample alpha as constant one so the scope image is always opaque
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL33.GL_TEXTURE_SWIZZLE_A, GL11.GL_ONE);
            // Unbinding keeps later texture calls from changing this texture's parameters.
            GlStateManager._bindTexture(0);
        }
    }

    public static void checkResize() {
        // Rebuilds when the target is missing or its size no longer matches resolution.
        if (target == null || target.width != resolution || target.height != resolution) {
            init();
        }
    }

    public static RenderTarget get() {
        if (target == null)
            init();
        return target;
    }

    public static RenderTarget getSceneTarget() {
        return get();
    }

    public static int getColorTextureId() {
        // Returns 0 instead of creating the target, unlike get().
        return target != null ? target.getColorTextureId() : 0;
    }

    public static int getTextureSize() {
        return resolution;
    }
}

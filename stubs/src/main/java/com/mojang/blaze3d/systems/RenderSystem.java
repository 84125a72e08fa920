// Stand-in for Mojang's Blaze3D RenderSystem (plain: the renderer is not rebuilt, nothing is drawn), written for this project from its calls.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    public static void stencilFunc(int func, int ref, int mask) {
    }

    public static void setShaderFogStart(float start) {
    }

    public static void setShaderFogEnd(float end) {
    }

    public static void viewport(int x, int y, int width, int height) {
    }

    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
    }

    public static void clearColor(float red, float green, float blue, float alpha) {
    }

    public static void clear(int mask, boolean checkError) {
    }
}

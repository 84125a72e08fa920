/*
 * Holds mutable static state shared by the rendering code; ParallaxVertexConsumer reads and
 * updates smoothedDiameter each flush.
 */
package com.oblano.taczpip.render;

public class PipRenderState {
    public static boolean isRenderingPip = false;
    public static float currentZoom = 1.0f;
    public static double smoothedDiameter = 0.38;

    public static boolean forceFrustumUpdate = false;

    public static float opticScale = 1.85f;

    public static float getOpticScale() {
        return opticScale;
    }

    public static void setOpticScale(float scale) {
        // Clamps to 0.1..10.0; e.g. 12 becomes 10.
        opticScale = Math.max(0.1f, Math.min(10.0f, scale));
    }

    public static void setCurrentZoom(float zoom) {
        currentZoom = zoom;
    }

    public static float getCurrentZoom() {
        return currentZoom;
    }
}

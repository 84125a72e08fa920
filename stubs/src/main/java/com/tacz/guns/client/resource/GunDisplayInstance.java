// Stand-in for TaCZ's GunDisplayInstance, written for this project from its calls.
package com.tacz.guns.client.resource;

public class GunDisplayInstance {
    private final float ironZoom;
    private final float zoomModelFov;

    public GunDisplayInstance(float ironZoom, float zoomModelFov) {
        this.ironZoom = ironZoom;
        this.zoomModelFov = zoomModelFov;
    }

    public float getIronZoom() {
        return ironZoom;
    }

    public float getZoomModelFov() {
        return zoomModelFov;
    }
}

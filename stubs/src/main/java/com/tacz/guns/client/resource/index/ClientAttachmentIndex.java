// Stand-in for TaCZ's ClientAttachmentIndex, written for this project from its calls.
package com.tacz.guns.client.resource.index;

public class ClientAttachmentIndex {
    private final boolean scope;
    private final float[] zoom;
    private final int[] views;
    private final float[] viewsFov;

    /** zoom, views and viewsFov may each be null, as in a pack that leaves them out. */
    public ClientAttachmentIndex(boolean scope, float[] zoom, int[] views, float[] viewsFov) {
        this.scope = scope;
        this.zoom = zoom;
        this.views = views;
        this.viewsFov = viewsFov;
    }

    public boolean isScope() {
        return scope;
    }

    public float[] getZoom() {
        return zoom;
    }

    public int[] getViews() {
        return views;
    }

    public float[] getViewsFov() {
        return viewsFov;
    }
}

package com.oblano.taczpip.client;

import com.oblano.taczpip.TaczPipMod;

import net.minecraft.client.renderer.RenderType;

public class ClientRenderTypes {
    /**
     * Samples the dynamic lens texture; lit only by the vertex light, which the lens sets to
     * full-bright.
     */
    private static final RenderType PIP_LENS = RenderType.text(TaczPipMod.PIP_LENS_LOCATION);

    public static RenderType getPipLensRenderType() {
        return PIP_LENS;
    }
}

// Stand-in for Mojang's Blaze3D Window (plain), written for this project from its calls.
package com.mojang.blaze3d.platform;

public class Window {
    public long getWindow() {
        return 1L;
    }
}

// Stand-in for Mojang's Blaze3D InputConstants: the keys held down are set by the host, written for this project from its calls.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class InputConstants {
    public static final int KEY_LALT = 342;
    public static final int KEY_RALT = 346;
    private static final Set<Integer> KEYS_DOWN = new HashSet<>();

    public static boolean isKeyDown(long window, int key) {
        return KEYS_DOWN.contains(key);
    }

    public static void setKeyDown(int key, boolean down) {
        if (down) {
            KEYS_DOWN.add(key);
        } else {
            KEYS_DOWN.remove(key);
        }
    }
}

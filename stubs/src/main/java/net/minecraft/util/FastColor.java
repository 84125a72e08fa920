// Stand-in for Minecraft 1.21.1's FastColor, written for this project from its calls.
package net.minecraft.util;

public final class FastColor {
    public static final class ARGB32 {
        public static int color(int alpha, int red, int green, int blue) {
            return alpha << 24 | red << 16 | green << 8 | blue;
        }
    }
}

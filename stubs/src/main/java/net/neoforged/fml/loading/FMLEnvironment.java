// Stand-in for NeoForge FML's FMLEnvironment, written for this project from its calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** Set by the host that loads the mod. */
    public static Dist dist = Dist.CLIENT;
}

// Stand-in for NeoForge FML's FMLPaths, written for this project from its calls.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Below the game directory: the system property gameDir, else the git-ignored run/. */
    public Path get() {
        return Path.of(System.getProperty("gameDir", "run")).resolve(relative);
    }
}

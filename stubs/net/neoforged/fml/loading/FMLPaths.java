// Stand-in for NeoForge's FMLPaths: the game dir (system property fml.gameDir, default the working directory) and
// its config dir.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    public Path get() {
        Path gameDir = Path.of(System.getProperty("fml.gameDir", "")).toAbsolutePath();
        return this == GAMEDIR ? gameDir : gameDir.resolve("config");
    }
}

// Stand-in for Forge 47's net.minecraftforge.fml.loading.FMLPaths (plain replacement, not Forge's code).
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    /** Game dir = system property standin.gameDir (default "run"); created on demand. */
    public Path get() {
        Path p = Paths.get(System.getProperty("standin.gameDir", "run")).toAbsolutePath().normalize();
        if (!relative.isEmpty()) p = p.resolve(relative);
        try {
            Files.createDirectories(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p;
    }
}

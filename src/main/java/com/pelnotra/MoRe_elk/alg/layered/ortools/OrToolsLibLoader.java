package com.pelnotra.MoRe_elk.alg.layered.ortools;

import com.google.ortools.Loader;
import com.google.ortools.sat.CpSolver;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Utility class for loading the native dll for ortools.
 */
public final class OrToolsLibLoader {
    public static final String NAME_OF_DLL = "jniortools-9.7.2996.dll";
    /**
     * This flag lets the load happen once per class loader. Both overloads are synchronized so
     * concurrent solvers do not race the flag.
     */
    private static boolean loaded = false;

    private OrToolsLibLoader() {}

    public static synchronized void loadLibrary() {
        String libPath = getLibraryPath();
        if (!loaded && !new File(libPath).exists()) {
            // The Windows DLL is absent on other platforms: load the native libraries that the
            // OR-Tools jars ship for this platform.
            Loader.loadNativeLibraries();
            loaded = true;
        }
        loadLibrary(libPath);
    }

    public static synchronized void loadLibrary(String libPath) {
        if (!loaded) {
            try {
                System.load(libPath);
            } catch (UnsatisfiedLinkError e) {
                // If the library was already loaded elsewhere in the JVM, System.load fails with
                // "already loaded". That case is treated as success, and any other link error is
                // rethrown.
                if (!e.getMessage().contains("already loaded")) {
                    throw e;
                }
                // if the library was already loaded, we can ignore this error
            }
            loaded = true;
        }
    }

    private static String getLibraryPath() {
        Path dirWithOrToolsJar;
        try {
            // The DLL is expected in the same directory as the jar or class folder that contains
            // CpSolver.
            dirWithOrToolsJar = Paths.get(CpSolver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid URI: " + e.getInput(), e);
        }

        File dllFile = dirWithOrToolsJar.resolve(NAME_OF_DLL).toFile();

        return dllFile.getAbsolutePath();
    }
}

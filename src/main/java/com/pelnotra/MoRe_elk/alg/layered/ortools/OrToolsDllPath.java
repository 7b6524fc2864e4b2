package com.pelnotra.MoRe_elk.alg.layered.ortools;

import com.sun.jna.Native;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class OrToolsDllPath {
    public static final String NAME_OF_DLL = "ortools_jna.dll";

    private OrToolsDllPath() {}

    /**
     * Once set, it takes precedence over the lookup next to the JNA jar; setting null brings the
     * lookup back.
     */
    private static String path = null;

    public static void set(String pathToSet) { path = pathToSet; }

    /* returns the set path. If the path has not been set manually returns the path of the dll
     * in the directory containing the JNA jar
     */

    public static String get() { return path == null ? findDll() : path; }

    private static String findDll() {
        Path dirWithJnaJar;
        try {
            // Resolves the folder holding the jar that contains the JNA Native class.
            dirWithJnaJar = Paths.get(Native.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid URI: " + e.getInput(), e);
        }
        // Only the path is built; it is not checked that the file exists.
        File dllFile = dirWithJnaJar.resolve(NAME_OF_DLL).toFile();
        // TODO Add better error handling (e.g. if there is no ortools_jna.dll)
        return dllFile.getAbsolutePath();
    }
}

/*
 * Binds the native OR-Tools wrapper through JNA. INSTANCE is loaded from OrToolsDllPath.get() when
 * the interface is first initialized, so a custom path must be set before that.
 */
package com.pelnotra.MoRe_elk.alg.layered.ortools;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public interface OrToolsLibrary extends Library {
    OrToolsLibrary INSTANCE = Native.loadLibrary(OrToolsDllPath.get(), OrToolsLibrary.class);

    int mp_solve(Pointer buffer, double[] values);
    void mp_stop_search();
    void cp_stop_search();
    String cp_model_stats(Pointer buffer, int bufsize);
    int cp_solve(Pointer buffer, int bufsize, long[] solnValues, long objValue);
}

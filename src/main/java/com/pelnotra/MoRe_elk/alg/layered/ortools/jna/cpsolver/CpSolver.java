/*
 * Solves a CpModel through the native library. solve serializes the model with this solver's
 * parameters, and the native call fills a solution array indexed like the model's variables. The
 * result is kept as lastResponse. value and booleanValue read that response, so they need a prior
 * solve and throw NullPointerException before one.
 */
package com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver;

import com.pelnotra.MoRe_elk.alg.layered.ortools.OrToolsLibrary;
import com.sun.jna.Memory;

public class CpSolver {
    private CpSolverParameters parameters = new CpSolverParameters();
    private CpSolverResponse lastResponse = null;
    public CpSolverParameters getParameters() { return parameters; }

    public void solve(CpModel model) {
        Memory buffer = new CpModelBinarySerializer(model, parameters).serialize();
        long[] solutionValues = new long[model.getVariables().size()];
        long objectiveValue = 0L;
        // The buffer size is cast to int to match the native signature.
        int statusFromNative = OrToolsLibrary.INSTANCE.cp_solve(buffer, (int)buffer.size(), solutionValues, objectiveValue);
        lastResponse = new CpSolverResponse(statusFromNative, objectiveValue, solutionValues, model);
    }

    public CpSolverResponse response() { return lastResponse; }
    public long value(IntVar var) { return response().value(var); }
    public boolean booleanValue(Literal lit) { return response().booleanValue(lit); }
    public void stopSearch() { OrToolsLibrary.INSTANCE.cp_stop_search(); }
    public String modelStats(CpModel model){
        // Null parameters make the serializer write the five-zero parameter block.
        Memory buffer = new CpModelBinarySerializer(model, null).serialize();
        return OrToolsLibrary.INSTANCE.cp_model_stats(buffer, (int)buffer.size());
    }
}

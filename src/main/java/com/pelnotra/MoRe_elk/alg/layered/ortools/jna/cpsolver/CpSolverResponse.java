package com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CpSolverResponse {
    private final CpSolverStatus status;
    private final long objectiveValue;

    //Map is unmodifiable map
    private final Map<IntVar, Long> values;

    /**
     * The status is set first because getValues reads this.status. fromNative throws
     * IllegalArgumentException for an unrecognised code.
     */
    public CpSolverResponse (int status, long objectiveValue, long[] solutionValues, CpModel model) {
        this.status = CpSolverStatus.fromNative(status);
        this.objectiveValue=objectiveValue;
        this.values=Collections.unmodifiableMap(getValues(solutionValues,model));
    }

    private Map<IntVar, Long> getValues(long[] solutionValues, CpModel model) {
        // Only OPTIMAL and FEASIBLE carry a solution. Every other status yields an empty map.
        if (this.status != CpSolverStatus.OPTIMAL &&
                this.status != CpSolverStatus.FEASIBLE)
            return Collections.emptyMap();

        Map<IntVar, Long> valuesFromArray = new HashMap<>();

        List<IntVar> variables = model.getVariables();

        // solutionValues[i] belongs to the i-th entry of model.getVariables(), so both must share
        // one order. A longer array throws IndexOutOfBoundsException.
        for(int i = 0; i < solutionValues.length; i++) {
            valuesFromArray.put(variables.get(i), solutionValues[i]);
        }

        return valuesFromArray;
    }

    /** Status of the solver */
    public CpSolverStatus getStatus () {
        return status;
    }


    /** Get the value of an integer variable if this response has a solution for it. */
    public long value(IntVar var) {
        // Unboxing a missing entry throws NullPointerException, which happens for every variable
        // when the status has no solution.
        return values.get(var);
    }

    /** Get the value of a boolean literal if this response has a solution for it. */
    public boolean booleanValue(Literal lit) {
        long v = values.get(lit.getBoolVar());
        // Any non-zero value counts as true. For a negated literal, a stored 0 reads as true.
        return lit.isNegated() ? v == 0 : v != 0;
    }

    @Override
    public String toString () {
        return "CpSolverResponse{" + "status=" + status
                + ", objective=" + objectiveValue
                + ", values=" + values
                + "}";
    }
}

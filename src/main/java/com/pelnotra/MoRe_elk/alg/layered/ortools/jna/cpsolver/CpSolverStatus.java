package com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver;

/**
 * Model solvability status
 */
public enum CpSolverStatus{
    /** Unknown status of the solve (i.e., not one of the other statuses) */
    UNKNOWN (0),
    /** The input model was invalid (did not pass validation checks) */
    MODEL_INVALID (1),
    /** Indicates the objective was not optimized indefinitely (e.g., timeout) but a feasible solution was obtained */
    FEASIBLE (2),
    /** Given constraints have no feasible solution that satisfies them */
    INFEASIBLE (3),
    /** Found a solution that fulfills all the constraints and minimizes (maximizes) the objective */
    OPTIMAL (4);

    /**
     * Numeric code used by the native solver. Each constant must keep the number the native side
     * sends.
     */
    private final int code;

    CpSolverStatus (int code) {
        this.code = code;
    }

    /** Converts native OR-Tools enum int to a Java enum object */
    public static CpSolverStatus fromNative (int code) {
        // Linear scan over the constants. An unmatched code throws instead of mapping to UNKNOWN.
        for(CpSolverStatus s : values())
            if(s.code == code)
                return s;
        throw new IllegalArgumentException("Unknown solver status: " + code);
    }
}

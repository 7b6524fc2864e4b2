package com.pelnotra.MoRe_elk.alg.layered.ortools.jna.mpsolver;

/**
 * Model solvability status.
 */
public enum SolverStatus {
    /** Returns a non-error solution */
    OPTIMAL (0),
    FEASIBLE (1),

    /** Returned by a {@code solve} call if the problem is proven to be infeasible or unbounded or wrong parameter */
    INFEASIBLE (2),
    UNBOUNDED (3),

    /** Some error occurred. Does not necessarily prove anything about the problem */
    ABNORMAL (4),
    /** The input model was invalid (did not pass validation checks) */
    MODEL_INVALID (5),
    NOT_SOLVED (6);

    /**
     * Numeric code from the native solver. fromNative compares against it, so each constant must
     * keep its number.
     */
    private final int code;

    SolverStatus (int code) {
        this.code = code;
    }

    /** Converts native OR-Tools enum int to a Java enum object */
    public static SolverStatus fromNative (int code) {
        // An unmatched code throws rather than mapping to NOT_SOLVED or ABNORMAL.
        for(SolverStatus s : values())
            if(s.code == code)
                return s;
        throw new IllegalArgumentException("Unknown solver status: " + code);
    }
}

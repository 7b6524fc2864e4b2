package com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver;

/** Forces the argument to interpret as a boolean or inverted boolean expression */
public interface Literal extends LinearArgument {
    /** Gets the underlying boolean variable */
    BoolVar getBoolVar ();

    /** Whether the value of the variable should be negated */
    boolean isNegated ();
}

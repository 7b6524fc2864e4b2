package com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver;

/**
 * Terms, literals and expressions implement this, so any of them can be passed where a linear
 * expression is accepted.
 */
public interface LinearArgument {
    /** Returns an equivalent LinearExpr */
    LinearExpr toExpression ();
}

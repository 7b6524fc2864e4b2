/*
 * Holds an integer variable's name and its bounds, fixed at construction, and lets the variable
 * take part in linear expressions as its own affine term.
 */
package com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver;

/** An integer variable of a {@link CpModel} with the domain {@code lb..ub}. */
public class IntVar implements LinearArgument {
    private final String name;
    private final long lb;
    private final long ub;

    public IntVar(String name, long lb, long ub) {
        this.name = name;
        this.lb = lb;
        this.ub = ub;
    }

    @Override
    public LinearExpr toExpression() {
        // Coefficient 1 and offset 0, so this expression always evaluates to the variable's own
        // value.
        return LinearExpr.affine(this, 1, 0);
    }

    public String getName() {
        return name;
    }

    public long getLb() {
        return lb;
    }

    public long getUb() {
        return ub;
    }

    @Override
    public String toString() {
        return name;
    }
}

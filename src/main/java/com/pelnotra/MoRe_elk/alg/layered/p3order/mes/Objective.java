/*
 * Pairs a fixed solver expression with the fixed weight that the order problem applies to it; both
 * are set once at construction.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.ortools.sat.LinearArgument;

public class Objective implements IObjective {

    private final LinearArgument expression;
    private final long coeff;

    public Objective(LinearArgument expression, long coeff) {
        this.expression = expression;
        this.coeff = coeff;
    }

    @Override
    public long getCoeff() {
        return coeff;
    }

    @Override
    public LinearArgument getExpression() {
        return expression;
    }
}

/*
 * Pairs a variable with its double coefficient, as one entry of an objective or constraint row
 * that the serializer writes.
 */
package com.pelnotra.MoRe_elk.alg.layered.ortools.jna.mpsolver;

public class MPCoefficient {
    private MPVariable variable;
    private double coefficient;

    public MPCoefficient(MPVariable variable, double coefficient) {
        this.variable = variable;
        this.coefficient = coefficient;
    }

    public MPVariable getVariable() {
        return variable;
    }

    public double getCoefficient() {
        return coefficient;
    }
}

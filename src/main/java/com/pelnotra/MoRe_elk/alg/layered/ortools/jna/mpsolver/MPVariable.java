/*
 * Stores a variable's bounds and name for building the model, plus a solution value that starts at
 * 0.0 and is filled in later through setSolutionValue.
 */
package com.pelnotra.MoRe_elk.alg.layered.ortools.jna.mpsolver;

public class MPVariable {
    private double lb = Double.MIN_VALUE;
    private double ub = Double.MAX_VALUE;
    private String name;

    private double solutionValue = 0.0;

    public MPVariable(double lb, double ub, String name) {
        this.lb = lb;
        this.ub = ub;
        this.name = name;
    }

    public double solutionValue()
    {
        return solutionValue;
    }

    public double lb() {
        return lb;
    }

    public double ub() {
        return ub;
    }

    public String name() {
        return name;
    }

    public void setLb(double lb) {
        this.lb = lb;
    }

    /**
     * Sets both bounds together, whereas setLb alone leaves the upper bound unchanged.
     */
    public void setBounds(double lowerBound, double upperBound) {
        this.lb = lowerBound;
        this.ub = upperBound;
    }

    public void setSolutionValue(double solutionValue) {
        this.solutionValue = solutionValue;
    }
}

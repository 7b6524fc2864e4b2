/*
 * Holds a constraint lb <= sum of coefficient * variable <= ub. Each setCoefficient call appends a
 * new pair, so setting the same variable twice stores two entries.
 */
package com.pelnotra.MoRe_elk.alg.layered.ortools.jna.mpsolver;

import com.google.common.collect.Lists;

import java.util.List;

public class MPConstraint {
    /**
     * With the no-argument constructor these defaults stay in place until setLb or setUb is
     * called.
     */
    private double lb = Integer.MIN_VALUE;
    private double ub = Integer.MAX_VALUE;
    private List<MPCoefficient> coeff = Lists.newArrayList();

    /**
     * Keeps the caller's list itself, so a later setCoefficient call adds to that same list.
     */
    public MPConstraint(double lb, double ub, List<MPCoefficient> coeff) {
        this.lb = lb;
        this.ub = ub;
        this.coeff = coeff;
    }

    public MPConstraint(double lb, double ub) {
        this.lb = lb;
        this.ub = ub;
    }

    public MPConstraint() {
    }

    public void setCoefficient(MPVariable constVar, double coefficient) {
        coeff.add(new MPCoefficient(constVar, coefficient));
    }

    public void setUb(double ub) {
        this.ub = ub;
    }

    public void setLb(double lb) {
        this.lb = lb;
    }

    public double lb() {
        return lb;
    }

    public double ub() {
        return ub;
    }

    public List<MPCoefficient> getCoeff() {
        return coeff;
    }
}

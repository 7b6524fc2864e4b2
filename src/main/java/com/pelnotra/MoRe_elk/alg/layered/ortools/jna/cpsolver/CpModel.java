/*
 * Collects variables, linear and Boolean constraints and at most one objective;
 * CpModelBinarySerializer reads them back through the getters. A variable's position in the
 * variables list is its identity. That position is both the index written for terms and literals
 * and the slot in the solver's solution array. Each add method appends its constraint and returns
 * it, so the caller can attach an enforcement literal.
 */
package com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CpModel {
    /**
     * Creation order defines each variable's index; only variables made by newIntVar or newBoolVar
     * are listed.
     */
    private final List<IntVar> variables = new ArrayList<>();
    private final List<LinearConstraint> linearConstraints = new ArrayList<>();
    private final List<BooleanConstraint> booleanConstraints = new ArrayList<>();
    private LinearArgument objective;

    public IntVar newIntVar(long lb, long ub, String name) {
        IntVar v = new IntVar(name, lb, ub);
        variables.add(v);
        return v;
    }

    public BoolVar newBoolVar(String name) {
        BoolVar v = new BoolVar(name);
        variables.add(v);
        return v;
    }

    public BooleanConstraint addOr(Literal... lits) {
        BooleanConstraint bc = BooleanConstraint.or(lits);
        booleanConstraints.add(bc);
        return bc;
    }

    public BooleanConstraint addAnd(Literal... lits) {
        BooleanConstraint bc = BooleanConstraint.and(lits);
        booleanConstraints.add(bc);
        return bc;
    }

    public BooleanConstraint addXor(Literal... lits) {
        BooleanConstraint bc = BooleanConstraint.xor(lits);
        booleanConstraints.add(bc);
        return bc;
    }

    public BooleanConstraint addImplication(Literal a, Literal b) {
        BooleanConstraint bc = BooleanConstraint.implication(a, b);
        booleanConstraints.add(bc);
        return bc;
    }

    public LinearConstraint addEquality(LinearArgument expr, long value) {
        LinearConstraint c = LinearConstraint.equal(expr, value);
        linearConstraints.add(c); return c;
    }
    public LinearConstraint addEquality(LinearArgument a, LinearArgument b) {
        LinearConstraint c = LinearConstraint.equal(diff(a, b), 0L);
        linearConstraints.add(c); return c;
    }
    /**
     * Builds a - b as a weighted sum; each two-argument comparison below compares this difference
     * with a constant.
     */
    private static LinearExpr diff(LinearArgument a, LinearArgument b) {
        return LinearExpr.weightedSum(new LinearArgument[]{a, b}, new long[]{1L, -1L});
    }
    /**
     * Strict a > b over integers becomes a - b >= 1; e.g. a = 3, b = 2 gives 1 >= 1 and holds,
     * while a = b gives 0 and fails.
     */
    public LinearConstraint addGreaterThan(LinearArgument a, LinearArgument b) {
        LinearConstraint c = LinearConstraint.greaterOrEqual(diff(a, b), 1L);
        linearConstraints.add(c); return c;
    }
    public LinearConstraint addGreaterOrEqual(LinearArgument expr, long lb) {
        LinearConstraint c = LinearConstraint.greaterOrEqual(expr, lb);
        linearConstraints.add(c); return c;
    }
    public LinearConstraint addGreaterOrEqual(LinearArgument a, LinearArgument b) {
        LinearConstraint c = LinearConstraint.greaterOrEqual(diff(a, b), 0L);
        linearConstraints.add(c); return c;
    }
    public LinearConstraint addLessOrEqual(LinearArgument expr, long ub) {
        LinearConstraint c = LinearConstraint.lessOrEqual(expr, ub);
        linearConstraints.add(c); return c;
    }
    public LinearConstraint addLessOrEqual(LinearArgument a, LinearArgument b) {
        LinearConstraint c = LinearConstraint.lessOrEqual(diff(a, b), 0L);
        linearConstraints.add(c); return c;
    }
    /**
     * a != b becomes a - b != 0.
     */
    public LinearConstraint addDifferent(LinearArgument a, LinearArgument b) {
        LinearConstraint c = LinearConstraint.notEqual(diff(a, b), 0L);
        linearConstraints.add(c); return c;
    }

    /**
     * Read-only views, so constraints and variables can only be added through the model's methods.
     */
    public List<IntVar> getVariables() { return Collections.unmodifiableList(variables); }
    public List<LinearConstraint> getLinearConstraints() { return Collections.unmodifiableList(linearConstraints); }
    public List<BooleanConstraint> getBooleanConstraints() { return Collections.unmodifiableList(booleanConstraints); }
    public LinearArgument getObjective() { return objective; }
    public boolean hasObjective() {
        if (objective != null) {
            return true;
        }
        return false;
    }
    /**
     * Replaces any earlier objective; only minimization can be expressed.
     */
    public void minimize(LinearArgument expr) { this.objective = expr; }
}

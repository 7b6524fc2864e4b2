package com.pelnotra.MoRe_elk.alg.layered.ortools;

import com.google.ortools.linearsolver.MPConstraint;
import com.google.ortools.linearsolver.MPSolver;
import com.google.ortools.linearsolver.MPVariable;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * This class wraps the MPSolver class from ORTools.
 * It also provides some methods for creating variables and constraints.
 */
public class MPSolverWrapperInt {

    private MPSolver solver;

    private MPSolver.ResultStatus resultStatus;

    /**
     * The constructor initializes the SCIP MPSolver.
     */
    public MPSolverWrapperInt() {
        // The native library has to be loaded before any MPSolver call, so it is loaded first;
        // OrToolsLibLoader makes repeated calls a no-op.
        OrToolsLibLoader.loadLibrary();
        solver = MPSolver.createSolver("SCIP");
    }

    /**
     * Sets the solver to minimization.
     */
    public void setMinimization() {
        solver.objective().setMinimization();
    }

    /**
     * Calls the solver to solve the model.
     */
    public void solve() throws InterruptedException {
        // solve() runs in a separate thread. If the calling thread is interrupted,
        // solver.interruptSolve() is called so the native solve stops, and InterruptedException
        // reaches the caller.
        MesUtilMethods.runAsThreadWithInterruptHandling(
                this::solveAndSaveResultStatus,
                () -> solver.interruptSolve()
        );
    }

    /**
     * @return The result status of the solver. (Only available after solve() has been called.)
     */
    public MPSolver.ResultStatus getResultStatus() {
        // This is null until solve() has finished.
        return resultStatus;
    }

    /**
     * Calls the solver to solve the model and saves the result status.
     */
    private void solveAndSaveResultStatus() {
        resultStatus = solver.solve();
    }

    /**
     * Prints all variables of the model with their solution values, sorted by name.
     */
    public void printVariables() {
        MPVariable[] vars = solver.variables();
        MPVariable[] varsSorted = Arrays.copyOf(vars, vars.length);
        // The variables are sorted on a copy, so the solver's own array is left unchanged.
        Arrays.sort(varsSorted, Comparator.comparing(MPVariable::name));
        for (int i = 0; i < varsSorted.length; i++) {
            System.out.println(varsSorted[i].name() + " = " + varsSorted[i].solutionValue());
        }
    }

    /**
     * Sets the objective coefficient of a variable.
     *
     * @param var   The variable.
     * @param coeff The coefficient.
     */
    public void setObjectiveCoeff(MPVariable var, double coeff) {
        solver.objective().setCoefficient(var, coeff);
    }

    /**
     * Creates a new constraint.
     *
     * @param lb The lower bound.
     * @param ub The upper bound.
     * @return The new constraint.
     */
    public MPConstraint makeConstraint(double lb, double ub) {
        return solver.makeConstraint(lb, ub);
    }

    /**
     * Creates a new constraint.
     *
     * @return The new constraint.
     */
    public MPConstraint makeConstraint() {
        return solver.makeConstraint();
    }

    /**
     * Creates a new variable.
     *
     * @param lb   The lower bound.
     * @param ub   The upper bound.
     * @param name The name of the variable.
     * @return The new variable.
     */
    public MPVariable makeIntVar(double lb, double ub, String name) {
        return solver.makeIntVar(lb, ub, name);
    }

    /**
     * Creates a constraint that the difference (a - b) is exactly d.
     *
     * @param a The first variable (a).
     * @param b The second variable (b).
     * @param d The difference.
     */
    public void diffHasToBe(MPVariable a, MPVariable b, double d) {
        diffHasToBeInRange(a, b, d, d);
    }

    /**
     * Creates a constraint that the difference between two variables is in the range (incl. upper and lower bound)
     *
     * @param a          The first variable (a).
     * @param b          The second variable (b).
     * @param lowerBound The lower bound for the difference (a - b).
     * @param upperBound The upper bound for the difference (a - b).
     */
    public void diffHasToBeInRange(MPVariable a, MPVariable b, double lowerBound, double upperBound) {
        // This builds lowerBound <= a - b <= upperBound as a single two-sided row.
        var c = solver.makeConstraint(lowerBound, upperBound);
        c.setCoefficient(a, 1);
        c.setCoefficient(b, -1);
    }

    /**
     * Creates a variable d that is equal to the difference of two variables d = (a - b).
     *
     * @param a The first variable (a).
     * @param b The second variable (b).
     * @return The difference variable (a - b).
     */
    public MPVariable makeDiffVar(MPVariable a, MPVariable b) {
        // These are interval bounds for a - b. For example, a in [2,7] and b in [1,3] give d in
        // [-1,6].
        double lowerBound = a.lb() - b.ub();
        double upperBound = a.ub() - b.lb();
        var d = solver.makeIntVar(lowerBound, upperBound, a.name() + " - " + b.name());
        // The row is d - a + b = 0, so d is tied exactly to a - b.
        var c = solver.makeConstraint(0, 0);
        c.setCoefficient(d, 1);
        c.setCoefficient(a, -1);
        c.setCoefficient(b, 1);
        return d;
    }

    /**
     * Creates a variable d that is equal to the difference of a variable and a constant d = (v - c).
     *
     * @param v The variable (v).
     * @param c The constant (c).
     * @return The difference variable (v - c).
     */
    public MPVariable makeDiffVar(MPVariable v, int c) {
        double lowerBound = v.lb() - c;
        double upperBound = v.ub() - c;
        var d = solver.makeIntVar(lowerBound, upperBound, v.name() + " - " + c);
        // The row is v - d = c, so d = v - c. For example, v in [0,10] with c = 4 gives d in
        // [-4,6].
        var constr = solver.makeConstraint(c, c);
        constr.setCoefficient(v, 1);
        constr.setCoefficient(d, -1);
        return d;
    }

    /**
     * Creates a new variable s that is equal to the sum of all variables of the input list.
     *
     * @param vars List of all variables that should be added.
     * @return The variable that is equal to the sum of all variables of the input list.
     */
    public MPVariable makeSumVar(List<MPVariable> vars) {
        // An empty list yields a sum variable fixed to 0, with bounds [0,0] and an empty name.
        double lb = 0;
        double ub = 0;
        StringJoiner name = new StringJoiner(" + ");

        for (var v : vars) {
            // Bounds add up per occurrence, so a repeated variable also widens the bounds that
            // many times.
            lb += v.lb();
            ub += v.ub();
            name.add(v.name());
        }
        var sum = solver.makeIntVar(lb, ub, name.toString());
        var c = solver.makeConstraint(0, 0);
        // a variable occurring several times in the list gets its number of occurrences as coefficient
        Map<MPVariable, Long> varCounts = vars.stream().collect(Collectors.groupingBy(e -> e, Collectors.counting()));
        for (var v : varCounts.keySet()) {
            c.setCoefficient(v, varCounts.get(v).longValue());
        }
        // The row is sum(count * v) - sum = 0.
        c.setCoefficient(sum, -1);
        return sum;
    }

    public MPVariable makePosVar(MPVariable v) {
        return makeAbsVarMap(v).get("vP");
    }

    public MPVariable makeAbsVar(MPVariable v) {
        return makeAbsVarMap(v).get("vAbs");
    }

    /**
     * This splits v into vP - vN, where at most one part is nonzero, and sets vAbs = vP + vN. For
     * example, v = -3 gives vP = 0, vN = 3 and vAbs = 3.
     */
    private Map<String, MPVariable> makeAbsVarMap(MPVariable v) {
        Map<String, MPVariable> varMap = new HashMap<>();

        // For v in [-3,5], maxAbs = 5. The cast to long drops any fractional part of the bounds.
        long maxAbs = (long) Math.max(Math.abs(v.lb()), Math.abs(v.ub()));
        MPVariable vAbs = solver.makeIntVar(0, maxAbs, String.format("|%s|", v.name()));
        MPVariable vP = solver.makeIntVar(0, maxAbs, String.format("(%s)+", v.name()));
        MPVariable vN = solver.makeIntVar(0, maxAbs, String.format("(%s)-", v.name()));
        MPVariable vIsPositiveOrZero = solver.makeIntVar(0, 1, v.name() + " >= 0");
        MPVariable vIsNegative = solver.makeIntVar(0, 1, v.name() + " < 0");

        // This row is v = vP - vN.
        MPConstraint cV = solver.makeConstraint(0, 0);
        cV.setCoefficient(v, -1);
        cV.setCoefficient(vP, 1);
        cV.setCoefficient(vN, -1);

        MPConstraint cVAbs = solver.makeConstraint(0, 0);
        cVAbs.setCoefficient(vAbs, -1);
        cVAbs.setCoefficient(vP, 1);
        cVAbs.setCoefficient(vN, 1);

        // This row is vP <= maxAbs * vIsPositiveOrZero, so vP is forced to 0 when the flag is 0.
        MPConstraint cVP = solver.makeConstraint(-maxAbs, 0);
        cVP.setCoefficient(vP, 1);
        cVP.setCoefficient(vIsPositiveOrZero, -maxAbs);

        // This row is vN + maxAbs * flag <= maxAbs, so vN is forced to 0 when the flag is 1.
        // Together with the row above, vP and vN cannot both be positive.
        MPConstraint cVN = solver.makeConstraint(0, maxAbs);
        cVN.setCoefficient(vN, 1);
        cVN.setCoefficient(vIsPositiveOrZero, maxAbs);

        MPConstraint cOR = solver.makeConstraint(1, 1);
        cOR.setCoefficient(vIsPositiveOrZero, 1);
        cOR.setCoefficient(vIsNegative, 1);

        varMap.put("vAbs", vAbs);
        varMap.put("vP", vP);

        return varMap;
    }

    public MPVariable makeAbsDiffVar(MPVariable a, MPVariable b) {
        return makeAbsVar(makeDiffVar(a, b));
    }

    public MPVariable makeMaxVar(Stream<MPVariable> vars, String name) {
        return makeMaxVar(vars.collect(Collectors.toList()), name);
    }

    public MPVariable makeMaxVar(List<MPVariable> vars, String name) {
        // With a single variable there is nothing to compare, so its copy is returned without any
        // indicator variables.
        if (vars.size() == 1) {
            return makeCopyOfIntVar(vars.get(0), name);
        }
        return makeMaxVarForMoreThan1Var(vars, name);
    }

    private MPVariable makeMaxVarForMoreThan1Var(List<MPVariable> vars, String name) {
        // The maximum can never be below the largest lower bound or above the largest upper bound.
        // For example, [0,4] and [2,3] give [2,4]. An empty list throws NoSuchElementException
        // from get().
        double lowerBoundOfMax = vars.stream().map(MPVariable::lb).max(Double::compareTo).get();
        double upperBoundOfMax = vars.stream().map(MPVariable::ub).max(Double::compareTo).get();

        MPVariable max = solver.makeIntVar(lowerBoundOfMax, upperBoundOfMax, name);
        MPVariable[] isMax = solver.makeIntVarArray(vars.size(), 0, 1);

        // Exactly one isMax[i] is 1, which picks the variable that the maximum must equal.
        final MPConstraint sumIs1 = solver.makeConstraint(1, 1);
        for (int i = 0; i < vars.size(); i++) {
            sumIs1.setCoefficient(isMax[i], 1);
        }

        // This row enforces max >= every variable.
        vars.forEach(v -> diffHasToBeInRange(max, v, 0, Integer.MAX_VALUE));
        for (int i = 0; i < vars.size(); i++) {
            MPVariable var = vars.get(i);
            final MPConstraint currentConstraint = solver.makeConstraint();
            // The row is max - v + M * isMax <= M, where M = Integer.MAX_VALUE. When isMax is 1,
            // it forces max <= v, so max equals v. When isMax is 0, it has no effect.
            currentConstraint.setUb(Integer.MAX_VALUE);
            currentConstraint.setCoefficient(max, 1);
            currentConstraint.setCoefficient(var, -1);
            currentConstraint.setCoefficient(isMax[i], Integer.MAX_VALUE);
        }
        return max;
    }

    public MPVariable makeMinVar(Stream<MPVariable> vars, String name) {
        return makeMinVar(vars.collect(Collectors.toList()), name);
    }

    public MPVariable makeMinVar(List<MPVariable> vars, String name) {
        if (vars.size() == 1) {
            return makeCopyOfIntVar(vars.get(0), name);
        }
        return makeMinVarForMoreThan1Var(vars, name);
    }

    private MPVariable makeCopyOfIntVar(MPVariable var, String name) {
        MPVariable copy = solver.makeIntVar(var.lb(), var.ub(), name);
        // The row is var - copy = 0.
        var c = solver.makeConstraint(0, 0);
        c.setCoefficient(var, 1);
        c.setCoefficient(copy, -1);
        return copy;
    }

    private MPVariable makeMinVarForMoreThan1Var(List<MPVariable> vars, String name) {
        // The bounds of the minimum are the smallest lower bound and the smallest upper bound. An
        // empty list throws from get().
        double lowerBoundOfMin = vars.stream().map(MPVariable::lb).min(Double::compareTo).get();
        double upperBoundOfMin = vars.stream().map(MPVariable::ub).min(Double::compareTo).get();

        MPVariable min = solver.makeIntVar(lowerBoundOfMin, upperBoundOfMin, name);
        MPVariable[] isMin = solver.makeIntVarArray(vars.size(), 0, 1);

        final MPConstraint sumIs1 = solver.makeConstraint(1, 1);
        for (int i = 0; i < vars.size(); i++) {
            sumIs1.setCoefficient(isMin[i], 1);
        }

        // This row enforces min <= every variable.
        vars.forEach(v -> diffHasToBeInRange(v, min, 0, Integer.MAX_VALUE));

        for (int i = 0; i < vars.size(); i++) {
            MPVariable var = vars.get(i);
            final MPConstraint currentConstraint = solver.makeConstraint();
            // The row is min - v - M * isMin >= -M. When isMin is 1, it forces min >= v, so min
            // equals v.
            currentConstraint.setLb(-Integer.MAX_VALUE);
            currentConstraint.setCoefficient(min, 1);
            currentConstraint.setCoefficient(var, -1);
            currentConstraint.setCoefficient(isMin[i], -Integer.MAX_VALUE);
        }

        return min;
    }

    /**
     * z = 1 exactly when a <= b. The big-M values come from the bounds. For example, a and b in
     * [0,5] give m1 = 5 and m2 = 6.
     */
    public MPVariable makeIsLessThanOrEqualToVar(MPVariable a, MPVariable b) {
        MPVariable z = solver.makeIntVar(0, 1, String.format("%s <= %s", a.name(), b.name()));
        double m1 = a.ub() - b.lb();
        double m2 = b.ub() - a.lb() + 1;

        // The row is a - b + m1 * z <= m1. With z = 1 it forces a <= b. With z = 0 it holds for
        // any values within the bounds.
        MPConstraint c1 = solver.makeConstraint();
        c1.setUb(m1);
        c1.setCoefficient(a, 1);
        c1.setCoefficient(b, -1);
        c1.setCoefficient(z, m1);

        // The row is a - b + m2 * z >= 1. With z = 0 it forces a >= b + 1. With z = 1 it relaxes
        // to a - b >= a.lb - b.ub.
        MPConstraint c2 = solver.makeConstraint();
        c2.setLb(1);
        c2.setCoefficient(a, 1);
        c2.setCoefficient(b, -1);
        c2.setCoefficient(z, m2);
        return z;
    }

    /**
     * z = 1 exactly when a < b, assuming a and b take integer values.
     */
    public MPVariable makeIsLessThanVar(MPVariable a, MPVariable b) {
        MPVariable z = solver.makeIntVar(0, 1, String.format("%s < %s", a.name(), b.name()));
        double m1 = a.ub() - b.lb() + 1;
        double m2 = b.ub() - a.lb();

        // The row is a - b + m1 * z <= m1 - 1. With z = 1 it forces a - b <= -1. With z = 0 it is
        // bounded by a.ub - b.lb.
        MPConstraint c1 = solver.makeConstraint();
        c1.setUb(m1 - 1);
        c1.setCoefficient(a, 1);
        c1.setCoefficient(b, -1);
        c1.setCoefficient(z, m1);

        // The row is a - b + m2 * z >= 0. With z = 0 it forces a >= b.
        MPConstraint c2 = solver.makeConstraint();
        c2.setLb(0);
        c2.setCoefficient(a, 1);
        c2.setCoefficient(b, -1);
        c2.setCoefficient(z, m2);
        return z;
    }

    /**
     * This has the same meaning with a constant a. The term a is moved into the row bounds, so
     * only b and z carry coefficients.
     */
    public MPVariable makeIsLessThanVar(double a, MPVariable b) {
        MPVariable z = solver.makeIntVar(0, 1, String.format("%s < %s", a, b.name()));
        double m1 = a - b.lb() + 1;
        double m2 = b.ub() - a;

        MPConstraint c1 = solver.makeConstraint();
        c1.setUb(-a + m1 - 1);
        c1.setCoefficient(b, -1);
        c1.setCoefficient(z, m1);

        MPConstraint c2 = solver.makeConstraint();
        c2.setLb(-a);
        c2.setCoefficient(b, -1);
        c2.setCoefficient(z, m2);
        return z;
    }

    /**
     * z = 1 forces a <= b and b <= a, so a = b. z = 0 forces a < b (y = 0) or a > b (y = 1).
     */
    public MPVariable makeIsEqualToVar(MPVariable a, MPVariable b) {
        MPVariable z = solver.makeIntVar(0, 1, a.name() + " == " + b.name());
        double m1 = a.ub() - b.lb();

        MPConstraint cAi = solver.makeConstraint();
        cAi.setUb(m1);
        cAi.setCoefficient(a, 1);
        cAi.setCoefficient(b, -1);
        cAi.setCoefficient(z, m1);

        double m2 = b.ub() - a.lb();

        MPConstraint cAii = solver.makeConstraint();
        cAii.setUb(m2);
        cAii.setCoefficient(b, 1);
        cAii.setCoefficient(a, -1);
        cAii.setCoefficient(z, m2);

        MPVariable y = solver.makeIntVar(0, 1, a.name() + " < " + b.name() + " OR " + a.name() + " > " + b.name());
        double m3 = a.ub() - b.lb() + 1;

        // The row is a - b - m3 * (z + y) <= -1. With z = y = 0 it forces a < b.
        MPConstraint cBi = solver.makeConstraint();
        cBi.setUb(-1);
        cBi.setCoefficient(a, 1);
        cBi.setCoefficient(b, -1);
        cBi.setCoefficient(z, -m3);
        cBi.setCoefficient(y, -m3);

        double m4 = b.ub() - a.lb() + 1;

        // The row is b - a - m4 * z + m4 * y <= m4 - 1. With z = 0 and y = 1 it forces b < a.
        MPConstraint cBii = solver.makeConstraint();
        cBii.setUb(m4 - 1);
        cBii.setCoefficient(a, -1);
        cBii.setCoefficient(b, 1);
        cBii.setCoefficient(z, -m4);
        cBii.setCoefficient(y, m4);

        return z;
    }

    public MPVariable makeIsNotEqualToVar(MPVariable a, MPVariable b) {
        MPVariable ab = makeIsLessThanVar(a, b);
        MPVariable ba = makeIsLessThanVar(b, a);
        MPVariable z = solver.makeIntVar(0, 1, String.format("%s != %s", a.name(), b.name()));

        // The rows z >= ab, z >= ba and z <= ab + ba make z the OR of a < b and b < a.
        MPConstraint c1 = solver.makeConstraint();
        c1.setUb(0);
        c1.setCoefficient(ab, 1);
        c1.setCoefficient(z, -1);

        MPConstraint c2 = solver.makeConstraint();
        c2.setUb(0);
        c2.setCoefficient(ba, 1);
        c2.setCoefficient(z, -1);

        MPConstraint c3 = solver.makeConstraint();
        c3.setUb(0);
        c3.setCoefficient(z, 1);
        c3.setCoefficient(ab, -1);
        c3.setCoefficient(ba, -1);
        return z;
    }
}

/*
 * Wraps a CP-SAT model and solver behind boolean and integer helpers for building constraints,
 * soft constraints and a weighted objective. The constructor creates two fixed literals for true
 * and false, and the and/or/not helpers compare operands against them by reference, so constants
 * fold away instead of becoming new variables. Penalty terms accumulate in two parallel lists that
 * minimize() sums into one objective before solving. Values and status can only be read after
 * minimize() or solve() has run, and every created variable is also kept in vars for printing.
 */
package com.pelnotra.MoRe_elk.alg.layered.ortools;

import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver.BoolVar;
import com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver.CpModel;
import com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver.CpSolver;
import com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver.CpSolverParameters;
import com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver.CpSolverStatus;
import com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver.IntVar;
import com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver.LinearArgument;
import com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver.LinearConstraint;
import com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver.LinearExpr;
import com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver.Literal;
import com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver.NotBoolVar;
import com.pelnotra.MoRe_elk.core.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CpSolverWrapper {

    /**
     * Set on the solver parameters before each minimize() call, so repeated runs of the same model
     * search with the same seed.
     */
    private static final int RANDOM_SEED = 42;
    private CpModel cpModel;
    private CpSolver solver;
    /**
     * Every variable made through newIntVar or newBoolVar, including the two constants, in
     * creation order until printVariables sorts it.
     */
    private List<IntVar> vars = new ArrayList<>();

    /**
     * Parallel to objectiveCoeffs: entry i of both lists forms the term coeff_i * expression_i of
     * the minimized sum.
     */
    private List<LinearArgument> objectiveExpressions = new ArrayList<>();
    private List<Long> objectiveCoeffs = new ArrayList<>();

    /**
     * Identity matters here: computeAnd, computeOr, addOr and not() use == against these two
     * instances, so a literal fixed to 1 by some other constraint is not folded.
     */
    private BoolVar trueBool;
    private BoolVar falseBool;

    private Map<Pair<Literal, Literal>, BoolVar> xors = new HashMap<>();
    private Map<Literal[], Literal> ands = new HashMap<>();
    private Map<Literal[], Literal> ors = new HashMap<>();

    public CpSolverWrapper() {
        this.cpModel = new CpModel();
        this.solver = new CpSolver();

        // Both constants are created here, before any operator call, because every folding helper
        // compares against these fields.
        trueBool = getBoolThatIsSetTo(1L);
        falseBool = getBoolThatIsSetTo(0L);
    }

    private BoolVar getBoolThatIsSetTo(long value) {
        BoolVar boolVar = newBoolVar("Bool_set_to : " + value);
        cpModel.addEquality(boolVar, value);
        return boolVar;
    }

    public BoolVar getTrue() {
        return trueBool;
    }

    public BoolVar getFalse() {
        return falseBool;
    }

    /**
     * Answers by reference only, so it is true just for the two constant instances.
     */
    public boolean isTrueOrFalse(Literal v) {
        if (v != getTrue() && v != getFalse()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Constants map to each other rather than being wrapped, which keeps negated constants
     * recognisable to the == checks in computeAnd and computeOr; a negated literal unwraps to its
     * BoolVar instead of being wrapped twice.
     */
    public Literal not(Literal l) {
        if (l == getTrue()) {
            return getFalse();
        } else if (l == getFalse()) {
            return getTrue();
        } else if (l.isNegated()) {
            return l.getBoolVar();
        } else {
            return new NotBoolVar(l.getBoolVar());
        }
    }

    public CpSolverParameters getParameters() {
        return solver.getParameters();
    }

    public Map<String, Double> getModelStats() {
        return new CpModelStatsParser(solver.modelStats(cpModel)).getResult();
    }

    /**
     * Throws IllegalStateException for any status other than OPTIMAL, so a feasible but unproven
     * result, for example one stopped by a time limit or an interrupt, is treated as failure.
     */
    public void minimize() throws InterruptedException {
        solver.getParameters().setRandomSeed(RANDOM_SEED);

        cpModel.minimize(getWeightedSumOfAllObjectives());

        // solve is passed as the work and interruptSolve as the hook that calls stopSearch on the
        // solver.
        MesUtilMethods.runAsThreadWithInterruptHandling(this::solve, this::interruptSolve);

        if (getResponseStatus() != CpSolverStatus.OPTIMAL) {
            throw new IllegalStateException("Expected solver response status OPTIMAL, but was: " + getResponseStatus());
        }
    }

    /**
     * With no objectives added, both arrays are empty and the weighted sum is built from zero
     * terms.
     */
    private LinearArgument getWeightedSumOfAllObjectives() {
        LinearArgument[] expressions = objectiveExpressions.stream().toArray(LinearArgument[]::new);
        long[] coeffs = objectiveCoeffs.stream().mapToLong(Long::longValue).toArray();
        return LinearExpr.weightedSum(expressions, coeffs);
    }

    public void solve() {
        solver.solve(cpModel);
    }

    public void interruptSolve() {
        solver.stopSearch();
    }

    public CpSolverStatus getResponseStatus() {
        return solver.response().getStatus();
    }

    /**
     * Only meaningful after a solve; reads the value from the solver's last response.
     */
    public long getValue(IntVar var) {
        return solver.value(var);
    }

    public boolean getBooleanValue(Literal bool) {
        return solver.booleanValue(bool);
    }

    /**
     * Walks expressions by index, so coeffs must have at least as many entries; a shorter list
     * makes coeffs.get throw and leaves the earlier pairs already added.
     */
    public void addObjectives(List<LinearArgument> expressions, List<Long> coeffs) {
        for (int ix = 0; ix < expressions.size(); ix++) {
            addObjective(expressions.get(ix), coeffs.get(ix));
        }
    }

    public void addObjective(LinearArgument expression, long coeff) {
        objectiveExpressions.add(expression);
        objectiveCoeffs.add(coeff);
    }

    public IntVar newIntVar(long lb, long ub, String name) {
        IntVar v = cpModel.newIntVar(lb, ub, name);
        vars.add(v);
        return v;
    }

    public BoolVar newBoolVar(String name) {
        BoolVar v = cpModel.newBoolVar(name);
        vars.add(v);
        return v;
    }

    /**
     * Looks the operand Pair up in xors before building, and only on a miss creates a new reified
     * variable via computeXor.
     */
    public BoolVar xor(Literal a, Literal b) {
        return xors.computeIfAbsent(new Pair<>(a, b), p -> computeXor(p.getFirst(), p.getSecond()));
    }

    /**
     * Two reified constraints make xOr exactly equivalent to a != b: when xOr is 1 they must
     * differ, when 0 they must match.
     */
    private BoolVar computeXor(Literal a, Literal b) {
        BoolVar xOr = newBoolVar(getVarName("xor", a, b));

        cpModel.addDifferent(a, b).onlyEnforceIf(xOr);
        cpModel.addEquality(a, b).onlyEnforceIf(not(xOr));

        return xOr;
    }

    /**
     * Builds readable names such as "and(x, y)" by joining String.valueOf of each operand with ",
     * ".
     */
    private <T> String getVarName(String operation, T... operands) {
        String commaSeparatedOperands = Arrays.stream(operands).map(String::valueOf).collect(Collectors.joining(", "));
        return operation + "(" + commaSeparatedOperands + ")";
    }

    public Literal and(Literal a, Literal b) {
        return and(new Literal[]{a, b});
    }

    public Literal and(List<Literal> literals) {
        return and(literals.toArray(new Literal[0]));
    }

    /**
     * A single literal is returned unchanged, so and of one literal creates no variable.
     */
    public Literal and(Literal[] literals) {
        if (literals.length == 1) {
            return literals[0];
        } else {
            return ands.computeIfAbsent(literals, this::computeAnd);
        }
    }

    /**
     * Folding rules, traced: {x, false} gives false; {true, true} gives true; {true, x} filters to
     * {x} and returns x; {true, x, y} filters to {x, y} and creates a new variable. An empty array
     * passes allMatch and yields true.
     */
    private Literal computeAnd(Literal[] literals) {
        if (Arrays.stream(literals).anyMatch(l -> l == falseBool)) {
            return falseBool;
        } else if (Arrays.stream(literals).allMatch(l -> l == trueBool)) {
            return trueBool;
        } else {
            Literal[] filteredLits = filterOutLiteralsEqualTo(literals, trueBool);

            if (filteredLits.length == 1) {
                return filteredLits[0];
            }

            BoolVar and = newBoolVar(getVarName("and", filteredLits));

            // The enforced AND plus the enforced OR of negations make the new variable equal to
            // the conjunction in both directions, not just imply it.
            cpModel.addAnd(filteredLits).onlyEnforceIf(and);
            cpModel.addOr(not(filteredLits)).onlyEnforceIf(not(and));

            return and;
        }
    }

    private static Literal[] filterOutLiteralsEqualTo(Literal[] literals, Literal lit) {
        return Arrays.stream(literals).filter(l -> l != lit).toArray(Literal[]::new);
    }

    private Literal[] not(Literal[] literals) {
        return Arrays.stream(literals).map(this::not).toArray(Literal[]::new);
    }

    public Literal or(List<Literal> literals) {
        return or(literals.toArray(new Literal[0]));
    }

    public Literal or(Literal a, Literal b) {
        return or(new Literal[]{a, b});
    }

    public Literal or(Literal[] literals) {
        return ors.computeIfAbsent(literals, this::computeOr);
    }

    /**
     * Mirror of computeAnd: any true gives true, all false gives false, and false operands are
     * dropped. {false, x} returns x, and an empty array yields false because allMatch holds
     * vacuously.
     */
    public Literal computeOr(Literal[] literals) {
        if (Arrays.stream(literals).anyMatch(l -> l == trueBool)) {
            return trueBool;
        } else if (Arrays.stream(literals).allMatch(l -> l == falseBool)) {
            return falseBool;
        } else {
            Literal[] filteredLits = filterOutLiteralsEqualTo(literals, falseBool);

            if (filteredLits.length == 1) {
                return filteredLits[0];
            }

            BoolVar or = newBoolVar(getVarName("or", filteredLits));

            cpModel.addOr(filteredLits).onlyEnforceIf(or);
            cpModel.addAnd(not(filteredLits)).onlyEnforceIf(not(or));
            return or;
        }
    }

    /**
     * Bounds come from the operand domains: a in [0, 10] and b in [2, 5] give m in [0 - 5, 10 - 2]
     * = [-5, 8], so m can hold every possible difference.
     */
    public IntVar minus(IntVar a, IntVar b) {
        long lowerBound = a.getDomain().min() - b.getDomain().max();
        long upperBound = a.getDomain().max() - b.getDomain().min();
        IntVar m = newIntVar(lowerBound, upperBound, a + " - " + b);
        cpModel.addEquality(m, minusFast(a, b));
        return m;
    }

    /**
     * Returns an expression with no new variable or constraint, unlike minus.
     */
    public static LinearExpr minusFast(LinearArgument a, LinearArgument b) {
        return LinearExpr.weightedSum(new LinearArgument[]{a, b}, new long[]{1, -1});
    }

    public static LinearExpr neg(LinearExpr a) {
        return LinearExpr.term(a, -1);
    }

    public void addOr(List<Literal> literals) {
        addOr(literals.toArray(new Literal[0]));
    }

    /**
     * A clause containing the true constant is already satisfied, so it is not added to the model.
     */
    public void addOr(Literal[] literals) {
        if (Arrays.stream(literals).noneMatch(l -> l == trueBool)) {
            cpModel.addOr(literals);
        }
    }

    public void addEquality(LinearArgument a, long b) {
        cpModel.addEquality(a, b);
    }

    public void addEquality(LinearArgument a, LinearArgument b) {
        cpModel.addEquality(a, b);
    }

    public void addImplication(Literal a, Literal b) {
        cpModel.addImplication(a, b);
    }

    public LinearConstraint addGreaterOrEqual(LinearArgument a, long b) {
        return cpModel.addGreaterOrEqual(a, b);
    }

    public LinearConstraint addGreaterOrEqual(LinearArgument a, LinearArgument b) {
        return cpModel.addGreaterOrEqual(a, b);
    }

    public LinearConstraint addLessOrEqual(LinearArgument a, long b) {
        return cpModel.addLessOrEqual(a, b);
    }

    /**
     * Reified both ways: isGreater is 1 exactly when a > b.
     */
    public BoolVar isGreater(IntVar a, IntVar b) {
        BoolVar isGreater = newBoolVar(a + " > " + b);
        cpModel.addGreaterThan(a, b).onlyEnforceIf(isGreater);
        cpModel.addLessOrEqual(a, b).onlyEnforceIf(not(isGreater));
        return isGreater;
    }

    public BoolVar isEqual(LinearArgument var1, LinearArgument var2) {
        BoolVar isEqual = newBoolVar(var1.toString() + " == " + var2.toString());
        cpModel.addEquality(var1, var2).onlyEnforceIf(isEqual);
        cpModel.addDifferent(var1, var2).onlyEnforceIf(not(isEqual));
        return isEqual;
    }

    /**
     * Only one direction is enforced: setting the result forces all literals equal to the first,
     * while leaving it 0 puts no constraint on them. Lists of size 0 or 1 add no constraints.
     */
    public BoolVar allEqualImplication(List<Literal> literals) {
        BoolVar isEqual = newBoolVar(getVarName("allEqualImplication", literals.toArray()));

        for (int i = 1; i < literals.size(); i++) {
            cpModel.addEquality(literals.get(0), literals.get(i)).onlyEnforceIf(isEqual);
        }
        return isEqual;
    }

    /**
     * Splits x into pos - neg with at most one side non-zero. Example: x in [-4, 7] gives both
     * bounds 7; for x = -3 the isPositive literal must be 0, so pos = 0 and neg = 3. At x = 0 both
     * parts are 0 whichever value isPositive takes.
     */
    public IntVar[] splitIntoPositiveAndNegative(IntVar x) {
        long upperBound = Math.max(Math.abs(x.getDomain().min()), Math.abs(x.getDomain().max()));

        IntVar pos = newIntVar(0, upperBound, "pos(" + x + ")");
        IntVar neg = newIntVar(0, upperBound, "neg(" + x + ")");

        cpModel.addEquality(x, minusFast(pos, neg));

        BoolVar isPositive = newBoolVar(x + " >= 0");
        cpModel.addEquality(neg, 0).onlyEnforceIf(isPositive);
        cpModel.addEquality(pos, 0).onlyEnforceIf(not(isPositive));

        return new IntVar[]{pos, neg};
    }

    /**
     * bigM must be at least the largest possible a - b, otherwise setting isGreater still cannot
     * satisfy the row and the model can become infeasible.
     */
    public BoolVar shouldBeLessOrEqualBigM(LinearArgument a, LinearArgument b, long bigM, long coeff) {
        assert coeff > 0;

        BoolVar isGreater = newBoolVar(a + " > " + b);

        // a <= b + bigM * isGreater, so a may only exceed b when isGreater is set
        LinearArgument right = LinearExpr.weightedSum(new LinearArgument[]{b, isGreater}, new long[]{1, bigM});

        cpModel.addLessOrEqual(a, right);
        // Each unit of isGreater costs coeff, so the optimum sets it only when a <= b cannot hold.
        addObjective(isGreater, coeff);
        return isGreater;
    }

    /**
     * Soft lower bound: with isLess at 0 the constraint holds; setting isLess frees it at a cost
     * of coeff in the objective.
     */
    public void shouldBeGreaterOrEqualFast(LinearArgument a, long b, long coeff) {
        assert coeff > 0;

        BoolVar isLess = newBoolVar(a + " < " + b);

        cpModel.addGreaterOrEqual(a, b).onlyEnforceIf(not(isLess));
        addObjective(isLess, coeff);
    }

    public BoolVar shouldBeLessOrEqualFast(LinearArgument a, long b, long coeff) {
        return shouldBeLessOrEqualFast(a, LinearExpr.constant(b), coeff);
    }

    /**
     * Like the big-M form but via an enforcement literal, so no bound on a - b has to be supplied.
     */
    public BoolVar shouldBeLessOrEqualFast(LinearArgument a, LinearArgument b, long coeff) {
        assert coeff > 0;

        BoolVar isGreater = newBoolVar(a + " > " + b);

        cpModel.addLessOrEqual(a, b).onlyEnforceIf(not(isGreater));
        addObjective(isGreater, coeff);

        return isGreater;
    }

    /**
     * The bound covers the largest gap either way: x in [0, 10], y in [3, 5] gives max(|10 - 3|,
     * |5 - 0|) = 7. Since p only has lower bounds, a positive coeff makes the minimizer push p
     * down to |x - y|.
     */
    public void absDiffShouldBeSmall(IntVar x, IntVar y, long coeff) {
        long max = Math.max(Math.abs(x.getDomain().max() - y.getDomain().min()), Math.abs(y.getDomain().max() - x.getDomain().min()));

        IntVar p = newIntVar(0, max, "|" + x.getName() + " - " + y.getName() + "|");

        addGreaterOrEqual(p, minusFast(x, y));
        addGreaterOrEqual(p, minusFast(y, x));

        addObjective(p, coeff);
    }

    /**
     * Sorts the shared vars list in place by name, which changes its order for later calls, and
     * then reads values, so it needs a finished solve.
     */
    public void printVariables() {
        vars.sort(Comparator.comparing(v -> v.toString()));
        vars.forEach(v -> printVariable(v));
    }

    private void printVariable(IntVar v) {
        System.out.println(String.format("%s = %s", v.toString(), solver.value(v)));
    }

}

package com.pelnotra.MoRe_elk.alg.layered.ortools;

import com.google.ortools.sat.BoolVar;
import com.google.ortools.sat.Constraint;
import com.google.ortools.sat.CpModel;
import com.google.ortools.sat.CpSolver;
import com.google.ortools.sat.CpSolverStatus;
import com.google.ortools.sat.IntVar;
import com.google.ortools.sat.LinearArgument;
import com.google.ortools.sat.LinearExpr;
import com.google.ortools.sat.Literal;
import com.google.ortools.sat.SatParameters;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.core.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An open wrapper for the {@link CpModel}. This wrapper
 *      - imports the native libraries if they were not already loaded
 *      - keeps track of the boolean constants "true" and "false"
 *      - avoids creating duplicate xors and ands
 *      - fixes the random seed at 42 for execution consistency
 *      - maintains a list of auxiliary variables to assist variable lookup
 *        (e.g. for printing debug, see {@link #printVariables()})
 *      - can wrap expressions as boolean variables (i.e. for conditionals)
 *      - asserts successful execution when minimizing the objective function
 *
 */
public class CpSolverWrapper {
    /**
     * A fixed seed makes repeated solves of the same model return the same solution.
     */
    private static final int RANDOM_SEED = 42;

    private CpModel cpModel;
    private CpSolver solver;
    private CpSolverStatus solverStatus;

    private List<IntVar> vars;
    private List<LinearArgument> objectiveFactors;
    private List<Long> objectiveCoeffs;

    private BoolVar trueBool;
    private BoolVar falseBool;

    /**
     * Keyed on the ordered pair, so xor(a, b) and xor(b, a) create two separate variables; keys
     * rely on Pair equality of the literal objects.
     */
    private Map<Pair<Literal, Literal>, BoolVar> xors;
    private Map<Pair<Literal, Literal>, Literal> ands;

    public CpSolverWrapper(){
        OrToolsLibLoader.loadLibrary();

        vars = new ArrayList<>();
        objectiveFactors = new ArrayList<>();
        objectiveCoeffs = new ArrayList<>();

        xors = new HashMap<>();
        ands = new HashMap<>();

        cpModel = new CpModel();
        solver = new CpSolver();

        // Created once per model so that identity checks against getTrue and getFalse can
        // short-circuit and, or and not.
        trueBool = getBoolThatIsSetTo(1);
        falseBool = getBoolThatIsSetTo(0);
    }

    private BoolVar getBoolThatIsSetTo(long value) {
        var boolVar = newBoolVar("Bool_set_to : " + value);
        cpModel.addEquality(boolVar, value);

        return boolVar;
    }

    public BoolVar getTrue(){
        return trueBool;
    }

    public BoolVar getFalse(){
        return falseBool;
    }

    /**
     * Compares by identity, so a separate literal fixed to 1 or 0 is not recognised.
     */
    public boolean isTrueOrFalse(Literal v){
        return v == getTrue() || v == getFalse();
    }

    /**
     * Returns the negation of this boolean expression. This implementation reuses the true and false booleans if possible.
     *
     * @return the negated boolean expression
     */
    public Literal not(Literal l) {
        // Returning the stored constants keeps identity checks elsewhere working; l.not() on them
        // would give a fresh literal that those checks miss.
        if (l == getTrue()) {
            return getFalse();
        } else if (l == getFalse()) {
            return getTrue();
        } else {
            return l.not();
        }
    }

    public SatParameters.Builder getParameters(){
        return solver.getParameters();
    }

    public Map<String, Double> getModelStats() {
        return new CpModelStatsParser(cpModel.modelStats()).getResult();
    }

    public void minimize() throws InterruptedException {
        // Set right before solving so parameter changes made by callers cannot override the seed.
        solver.getParameters().setRandomSeed(RANDOM_SEED);

        cpModel.minimize(getObjective());
        // The solve runs on its own thread; if the caller is interrupted the search is stopped and
        // InterruptedException propagates.
        MesUtilMethods.runAsThreadWithInterruptHandling(this::solve, solver::stopSearch);

        // Only checked when assertions are enabled; otherwise a FEASIBLE or INFEASIBLE result
        // passes silently.
        assert solverStatus == CpSolverStatus.OPTIMAL;
    }

    private void solve(){
        solverStatus = solver.solve(cpModel);
    }

    public CpSolverStatus getResponseStatus(){
        return solver.response().getStatus();
    }

    public long getValue(LinearArgument arg){
        return solver.value(arg);
    }

    public boolean getBooleanValue(Literal bool){
        return solver.booleanValue(bool);
    }

    private LinearArgument getObjective() {
        var factors = objectiveFactors.stream().toArray(LinearArgument[]::new);
        long[] coeffs = objectiveCoeffs.stream().mapToLong(Long::longValue).toArray();

        // Factors and coefficients are kept in two parallel lists, so index i of one always
        // belongs to index i of the other.
        return LinearExpr.weightedSum(factors, coeffs);
    }

    public void addObjectiveFactors(List<Literal> factors, List<Long> coeffs){
        // Walks factors only; coeffs must be at least as long, or get throws.
        for (int ix = 0; ix < factors.size(); ix++) {
            addObjectiveFactor(factors.get(ix), coeffs.get(ix));
        }
    }

    public void addObjectiveFactor(LinearArgument factor, long coeff){
        objectiveFactors.add(factor);
        objectiveCoeffs.add(coeff);
    }

    public void addObjective(LinearArgument expression, long coeff) {
        addObjectiveFactor(expression, coeff);
    }

    public IntVar newIntVar(long lb, long ub, String name){
        var v =  cpModel.newIntVar(lb, ub, name);
        vars.add(v);

        return v;
    }

    public BoolVar newBoolVar(String name){
        var v =  cpModel.newBoolVar(name);
        vars.add(v);

        return v;
    }

    public BoolVar xor(Literal a, Literal b) {
        return xors.computeIfAbsent(new Pair<>(a, b), p -> computeXor(p.getFirst(), p.getSecond()));
    }

    private BoolVar computeXor(Literal a, Literal b) {
        // Not added to vars, so xor results are absent from printVariables, unlike isEqual or
        // isGreater.
        BoolVar xOr = cpModel.newBoolVar(a.toString() + "_Xor_" + b.toString());

        // xOr is true => they are different
        cpModel.addDifferent(a, b).onlyEnforceIf(xOr);

        // xOr is false => they are the same
        cpModel.addEquality(a, b).onlyEnforceIf(xOr.not());

        return xOr;
    }

    public Literal and(Literal a, Literal b) {
        return ands.computeIfAbsent(new Pair<>(a, b), p -> computeAnd(p.getFirst(), p.getSecond()));
    }

    public Literal computeAnd(Literal a, Literal b) {
        String name = a.toString() + "_And_" + b.toString();
        return and(new Literal[] {a, b}, name);
    }

    /**
     * A single literal is returned as it is, without creating a variable.
     */
    public Literal and(List<Literal> literals) {
        return literals.size() == 1 ? literals.get(0) : and(literals.toArray(new Literal[0]), "And_" + literals);
    }

    /**
     * The disjunction as a literal: not(and(not(l1), ..., not(ln))).
     */
    public Literal or(List<Literal> literals) {
        if (literals.size() == 1) {
            return literals.get(0);
        }
        var negated = literals.stream().map(this::not).toArray(Literal[]::new);
        return not(and(negated, "Or_" + literals));
    }

    public BoolVar and(Literal[] literals, String name) {
        // Short-circuits to the false constant without creating a variable; a true literal is not
        // removed and still takes part.
        if (Arrays.stream(literals).anyMatch(l -> l == falseBool)) {
            return falseBool;
        }

        var and = cpModel.newBoolVar(name);
        // Together with the next constraint this makes the new variable equal to the conjunction
        // in both directions.
        cpModel.addBoolAnd(literals).onlyEnforceIf(and);

        // If it's not "and", which means we got a false on some side, then some literal is false, not all are true
        var negatedBools = Arrays.stream(literals).map(Literal::not).toArray(Literal[]::new);
        cpModel.addBoolOr(negatedBools).onlyEnforceIf(and.not());

        return and;
    }

    /**
     * Returns a - b as a variable
     */
    public IntVar minus(IntVar a, IntVar b){
        // Interval bounds of a - b; for a in [0,10] and b in [2,5] this gives [-5,8].
        long lowerBound = a.getDomain().min() - b.getDomain().max();
        long upperBound = a.getDomain().max() - b.getDomain().min();

        var m = newIntVar(lowerBound, upperBound,  a + " - " + b);
        cpModel.addEquality(m, minusFast(a, b));

        return m;
    }

    /**
     * Returns a - b as LinearExpr
     */
    public static LinearExpr minusFast(LinearArgument a, LinearArgument b){
        return LinearExpr.weightedSum(new LinearArgument[] {a, b}, new long[] {1, -1});
    }

    /**
     * Returns - a as LinearExpr
     */
    public static LinearExpr neg(LinearExpr a) {
        return LinearExpr.term(a, -1);
    }

    public void addOr(List<Literal> literals){
        addOr(literals.toArray(new Literal[0]));
    }

    public void addOr(Literal[] literals){
        // A clause containing the true constant is always satisfied, so it is skipped; a clause
        // with only false literals is still added and makes the model infeasible.
        if (Arrays.stream(literals).noneMatch(l -> l == trueBool)){
            cpModel.addBoolOr(literals);
        }
    }

    public void addEquality(Literal a, Literal b) {
        cpModel.addEquality(a, b);
    }

    public void addEquality(Literal a, long b) {
        cpModel.addEquality(a, b);
    }

    public void addEquality(LinearArgument a, LinearArgument b) {
        cpModel.addEquality(a, b);
    }

    public void addImplication(Literal a, Literal b) {
        cpModel.addImplication(a, b);
    }

    public Constraint addGreaterOrEqual(LinearArgument a, long b) {
        return cpModel.addGreaterOrEqual(a, b);
    }

    public Constraint addGreaterOrEqual(LinearArgument a, LinearArgument b) {
        return cpModel.addGreaterOrEqual(a, b);
    }

    public Constraint addLessOrEqual(LinearArgument a, long b) {
        return cpModel.addLessOrEqual(a, b);
    }

    public BoolVar isGreater(IntVar a, IntVar b){
        BoolVar isGreater = newBoolVar(a + " > " + b);

        // if true a > b else a <= b
        cpModel.addGreaterThan(a, b).onlyEnforceIf(isGreater);
        cpModel.addLessOrEqual(a, b).onlyEnforceIf(isGreater.not());

        return isGreater;
    }

    public BoolVar isEqual(LinearArgument first, LinearArgument second) {
        BoolVar isEqual = newBoolVar(first.toString() +" == " + second.toString());

        cpModel.addEquality(first, second).onlyEnforceIf(isEqual);
        cpModel.addDifferent(first, second).onlyEnforceIf(isEqual.not());

        return isEqual;
    }

    /**
     * Returns a variable that, when true, forces all literals to be equal.
     */
    public BoolVar allEqualImplication(List<Literal> literals) {
        BoolVar isEqual = newBoolVar("allEqualImplication" + literals);

        for (int i = 1; i < literals.size(); i++) {
            cpModel.addEquality(literals.get(0), literals.get(i)).onlyEnforceIf(isEqual);
        }
        return isEqual;
    }

    public IntVar[] splitIntoPositiveAndNegative(IntVar x) {
        // (0 <= pos, 0 <= neg)
        long upperBound = Math.max(Math.abs(x.getDomain().min()), Math.abs(x.getDomain().max()));
        IntVar pos = newIntVar(0, upperBound, "pos(" + x + ")");
        IntVar neg = newIntVar(0, upperBound, "neg(" + x + ")");

        // x = pos - neg
        cpModel.addEquality(x, minusFast(pos, neg));

        // If x >= 0, then neg = 0 else pos = 0
        BoolVar isPositive = newBoolVar(x + " >= 0");
        // Only forces one part to zero; isPositive is not tied to the sign of x, but with that
        // constraint pos - neg = x fixes both parts uniquely.
        cpModel.addEquality(neg, 0).onlyEnforceIf(isPositive);
        cpModel.addEquality(pos, 0).onlyEnforceIf(isPositive.not());

        return new IntVar[] {pos, neg};
    }

    /** Soft constraint {@code a <= b + bigM * isGreater}, with {@code isGreater} penalized in the objective. */
    public BoolVar shouldBeLessOrEqualBigM(LinearArgument a, LinearArgument b, long bigM, long coeff) {
        // A positive coefficient makes the minimiser prefer isGreater = 0; a non-positive one
        // would reward violating the bound.
        assert(coeff > 0);

        // isGreater must be true whenever a > b
        BoolVar isGreater = newBoolVar(a + " > " + b);

        // bigM * isGreater + b >= a
        LinearArgument right = LinearExpr.weightedSum(new LinearArgument[] {b, isGreater}, new long[] {1, bigM});
        // bigM must be at least the largest possible a - b, otherwise setting isGreater cannot
        // relax the constraint and the model may become infeasible.
        cpModel.addLessOrEqual(a, right);

        // penalize isGreater in the objective
        addObjectiveFactor(isGreater, coeff);

        return isGreater;
    }

    public void shouldBeGreaterOrEqualFast(LinearArgument a, long b, long coeff) {
        assert(coeff > 0);

        // if not isLess --> a >= b
        BoolVar isLess = newBoolVar(a + " < " + b);

        // When isLess is true nothing is enforced, so the solver pays coeff to drop the bound.
        cpModel.addGreaterOrEqual(a, b).onlyEnforceIf(isLess.not());

        // penalize isLess in the objective
        addObjectiveFactor(isLess, coeff);
    }

    /**
     * Soft constraint {@code a <= b}: the constraint is only enforced if {@code isGreater} is false.
     * Since {@code isGreater} gets a positive coefficient in the objective function, the solver
     * tries to keep it at 0, hence tries to satisfy a <= b. Only if a <= b cannot be satisfied
     * does it set isGreater to 1.
     *
     * @param a Linear expression "a"
     * @param b Constant "b"
     * @param coeff Positive coefficient
     * @return The boolean variable isGreater that relaxes the constraint
     */
    public BoolVar shouldBeLessOrEqualFast(LinearArgument a, long b, long coeff){
        return shouldBeLessOrEqualFast(a, LinearExpr.constant(b), coeff);
    }

    public BoolVar shouldBeLessOrEqualFast(LinearArgument a, LinearArgument b, long coeff){
        assert(coeff > 0);

        // if not isGreater --> a <= b
        BoolVar isGreater = newBoolVar(a + " > " + b);

        // a <= b
        cpModel.addLessOrEqual(a, b).onlyEnforceIf(isGreater.not());

        // penalize isGreater in the objective
        addObjectiveFactor(isGreater, coeff);

        return isGreater;
    }

    public void absDiffShouldBeSmall(IntVar x, IntVar y, long coeff){
        // p = |x - y|
        long max = Math.max(Math.abs(x.getDomain().max() - y.getDomain().min()),
                Math.abs(y.getDomain().max() - x.getDomain().min()));
        IntVar p = newIntVar(0, max, "|" + x.getName() + " - " + y.getName() + "|");

        // p >= x-y, p >= y-x that is p >= |x-y|.
        addGreaterOrEqual(p, minusFast(x, y));
        // Only a lower bound on p; p equals |x - y| at the optimum because p is minimised with a
        // positive coeff.
        addGreaterOrEqual(p, minusFast(y, x));

        addObjectiveFactor(p, coeff);
    }

    public void printVariables(){
        // Sorts the stored list in place, so the order of vars changes after the call.
        vars.sort(Comparator.comparing(Object::toString));
        vars.forEach(this::printVariable);
    }

    private void printVariable(LinearArgument v) {
        // Valid only after a solve that found a solution.
        System.out.println(String.format("%s = %s", v.toString(), solver.value(v)));
    }
}

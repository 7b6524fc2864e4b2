package com.pelnotra.MoRe_elk.alg.layered.ortools;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.alg.layered.ortools.jna.mpsolver.MPCoefficient;
import com.pelnotra.MoRe_elk.alg.layered.ortools.jna.mpsolver.MPConstraint;
import com.pelnotra.MoRe_elk.alg.layered.ortools.jna.mpsolver.MPModelBinarySerializer;
import com.pelnotra.MoRe_elk.alg.layered.ortools.jna.mpsolver.MPVariable;
import com.pelnotra.MoRe_elk.alg.layered.ortools.jna.mpsolver.SolverStatus;
import com.sun.jna.Memory;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Builds an integer linear model in Java lists and hands it to the native OR-Tools solver in one
 * serialized buffer; every make* helper appends its variables and constraints here, so the model
 * only grows.
 */
public class MPSolverWrapperInt {
	  
	private final List<MPConstraint> constraints = Lists.newArrayList();
	private final List<MPCoefficient> objectiveCoefficients = Lists.newArrayList();
	private final List<MPVariable> variables = Lists.newArrayList();
	
	private SolverStatus resultStatus = SolverStatus.NOT_SOLVED;
	  
	/**
	 * Runs the solve on a worker thread; an interrupt of the caller triggers interruptSolve, which
	 * asks the native search to stop.
	 */
	public void solve() throws InterruptedException {
		MesUtilMethods.runAsThreadWithInterruptHandling(() -> solveAndSaveResultStatus(),
				              () -> interruptSolve());
	}
	
	public void solveAndSaveResultStatus() {
		// The model is serialized on each call, so anything added after a solve is included in the
		// next one.
		Memory buffer = new MPModelBinarySerializer(variables, objectiveCoefficients, constraints).serialize();
		double[] solutionValues = new double[variables.size()];
		// The native side fills solutionValues by variable position, so the order of the variables
		// list must match the order the serializer writes.
		int nativeStatus = OrToolsLibrary.INSTANCE.mp_solve(buffer, solutionValues);
		resultStatus = SolverStatus.fromNative(nativeStatus);
		// Solution values are copied back even when the status is not optimal or feasible, so
		// callers should check getResultStatus first.
		updateSolutionValues(solutionValues);
	}

	private void updateSolutionValues(double[] solutionValues) {
		for (int i = 0; i < solutionValues.length; i++) {
			variables.get(i).setSolutionValue(solutionValues[i]);
		}
	}
	  
	public void interruptSolve() {
		OrToolsLibrary.INSTANCE.mp_stop_search();
	}
	  
	public SolverStatus getResultStatus() {
		return resultStatus;
	}
	  
	public void printVariables() {
		variables.stream()
		         .sorted(Comparator.comparing(MPVariable::name))
		         .forEach(v -> printVariable(v));
	}

	private void printVariable(MPVariable var) {
		System.out.println(var.name() + " = " + var.solutionValue());
	}
	  
	public void setObjectiveCoeff(MPVariable var, double coeff) {
		MPCoefficient mpCoeff = new MPCoefficient(var, coeff);
		objectiveCoefficients.add(mpCoeff);
	}
	
	public MPConstraint makeConstraint(double lb, double ub) {
		MPConstraint constraint = new MPConstraint(lb, ub);
		constraints.add(constraint);
	    return constraint;
	}
	
	public MPVariable makeIntVar(
			final double lb,
			final double ub,
			final String name) {
		MPVariable v = new MPVariable(lb, ub, name);
		variables.add(v);
		
		return v;
	}
	  
	
	public void diffHasToBe(MPVariable a, MPVariable b, double d) {
		diffHasToBeInRange(a, b, d, d);
	}
	
	public void diffHasToBeInRange(MPVariable a, MPVariable b, double lowerBound, double upperBound) {
		MPConstraint c = new MPConstraint(lowerBound, upperBound);
		c.setCoefficient(a, 1.0);
		c.setCoefficient(b, -1.0);
		constraints.add(c);
	}
	
	
	/**
	 * Creates a variable constrained to a - b.
	 */
	public MPVariable makeDiffVar(MPVariable a, MPVariable b) {
		// Interval bounds of a - b, for example a in [2,5] and b in [1,3] gives [-1,4].
		double lowerBound = a.lb() - b.ub();
		double upperBound = a.ub() - b.lb();
		MPVariable d = makeIntVar(lowerBound, upperBound, a.name() + " - " + b.name());
		
		// Encodes d - a + b = 0, that is d = a - b.
		MPConstraint c = makeConstraint(0.0, 0.0);
		c.setCoefficient(d, 1.0);
		c.setCoefficient(a, -1.0);
		c.setCoefficient(b, 1.0);
		
		return d;
	}
	
	/**
	 * Creates a variable constrained to v - c.
	 */
	public MPVariable makeDiffVar(MPVariable v, int c) {
		double lowerBound = v.lb() - (double) c;
		double upperBound = v.ub() - (double) c;
		MPVariable d = makeIntVar(lowerBound, upperBound, v.name() + " - " + c);
		
		// Encodes v - d = c, that is d = v - c.
		MPConstraint constr = makeConstraint((double) c, (double) c);
		constr.setCoefficient(v, 1.0);
		constr.setCoefficient(d, -1.0);
		
		return d;
	}
	
	public MPVariable makeSumVar(List<MPVariable> vars) {
		double lb = 0.0;
		double ub = 0.0;
		StringJoiner name = new StringJoiner(" + ");
		for (final MPVariable v : vars) {
			lb += v.lb();
			ub += v.ub();
			name.add(v.name());
		}
		
		MPVariable sum = makeIntVar(lb, ub, name.toString());
		
		// With an empty list the sum is a variable with bounds [0,0].
		MPConstraint c = makeConstraint(0.0, 0.0); // sum = a + b + c..
		
		// A variable that appears twice in vars gets coefficient 2 instead of two separate
		// entries, so duplicates are counted correctly.
		Map<MPVariable, Long> varCounts = vars
			.stream()
			.collect(Collectors.groupingBy(
						e -> e,
						Collectors.counting()));
		
		for (final MPVariable v : varCounts.keySet()) {
			c.setCoefficient(v, varCounts.get(v).longValue());
		}
		
		c.setCoefficient(sum, -1.0);
		
		return sum;
	}
	
	public MPVariable makePosVar(MPVariable v) {
		return makeAbsVarMap(v).get("vP");
	}
	
	public MPVariable makeAbsVar(MPVariable v) {
		return makeAbsVarMap(v).get("vAbs");
	}
	
	private Map<String, MPVariable> makeAbsVarMap(MPVariable v) {
		Map<String, MPVariable> varMap = new HashMap<>();
		// For v in [-3,7], maxAbs is 7, so vAbs, vP and vN all lie in [0,7]; the cast to long
		// drops any fraction.
		long maxAbs = (long) Math.max(Math.abs(v.lb()), Math.abs(v.ub()));
		MPVariable vAbs = makeIntVar(0.0, maxAbs, String.format("|%s|", v.name()));
		MPVariable vP = makeIntVar(0.0, maxAbs, String.format("(%s)+", v.name()));
		MPVariable vN = makeIntVar(0.0, maxAbs, String.format("(%s)-", v.name()));
		MPVariable vIsPositiveOrZero = makeIntVar(0.0, 1.0, v.name() + " >= 0");
		MPVariable vIsNegative = makeIntVar(0.0, 1.0, v.name() + " < 0");
		
		MPConstraint cV = makeConstraint(0.0, 0.0); // v = vP - vN
		cV.setCoefficient(v, -1.0);
		cV.setCoefficient(vP, 1.0);
		cV.setCoefficient(vN, -1.0);
		
		MPConstraint cVAbs = makeConstraint(0.0, 0.0); // vAbs = vP + vN
		cVAbs.setCoefficient(vAbs, -1.0);
		cVAbs.setCoefficient(vP, 1.0);
		cVAbs.setCoefficient(vN, 1.0);
		
		// Together with cVN, the binary vIsPositiveOrZero lets only one of vP and vN be nonzero,
		// so vAbs equals |v| and not a larger split such as vP=5, vN=2 for v=3.
		MPConstraint cVP = makeConstraint(-maxAbs, 0.0); // vP <= maxAbs * vIsPositiveOrZero
		cVP.setCoefficient(vP, 1.0);
		cVP.setCoefficient(vIsPositiveOrZero, -maxAbs);
		
		MPConstraint cVN = makeConstraint(0.0, maxAbs); // vN <= maxAbs * (1 - vIsPositiveOrZero)
		cVN.setCoefficient(vN, 1.0);
		cVN.setCoefficient(vIsPositiveOrZero, maxAbs);
		
		// vIsNegative only mirrors vIsPositiveOrZero; it is not returned.
		MPConstraint cOR = makeConstraint(1.0, 1.0); // vIsPositiveOrZero + vIsNegative = 1
		cOR.setCoefficient(vIsPositiveOrZero, 1.0);
		cOR.setCoefficient(vIsNegative, 1.0);
		
		varMap.put("vAbs", vAbs);
		varMap.put("vP", vP);
		
		return varMap;
	}
	
	public MPVariable makeAbsDiffVar(MPVariable a, MPVariable b) {
		MPVariable diff = makeDiffVar(a, b);
		return makeAbsVar(diff);
	}
	
	/**
	 * Finds the maximum in vars.
	 */
	public MPVariable makeMaxVar(Stream<MPVariable> vars, String name) {
		return makeMaxVar(vars.collect(Collectors.toList()), name);
	}
	
	public MPVariable makeMaxVar(List<MPVariable> vars, String name) {
		// An empty list falls through to the general case, where the get on an empty Optional
		// throws.
		if (vars.size() == 1) {
			return makeCopyOfIntVar(vars.get(0), name);
		} else {
			return makeMaxVarForMoreThan1Var(vars, name);
		}
	}
	
	private MPVariable makeCopyOfIntVar(MPVariable var, String name) {
		MPVariable copy = makeIntVar(var.lb(), var.ub(), name);
		
		MPConstraint c = makeConstraint(0.0, 0.0); // copy - var = 0
		c.setCoefficient(var, 1.0);
		c.setCoefficient(copy, -1.0);
		
		return copy;
	}
	
	private MPVariable makeMaxVarForMoreThan1Var(List<MPVariable> vars, String name) {
		// The max lies between the largest lower bound and the largest upper bound, for example
		// bounds [1,4] and [3,6] give [3,6].
		double lowerBoundOfMax = (double) vars.stream().map(MPVariable::lb).max(Double::compareTo).get();
		double upperBoundOfMax = (double) vars.stream().map(MPVariable::ub).max(Double::compareTo).get();
		
		MPVariable max = makeIntVar(lowerBoundOfMax, upperBoundOfMax, name);
		
		MPVariable[] isMax = makeIntVarArray(vars.size(), 0, 1);
		
		MPConstraint sumIs1 = makeConstraint(1.0, 1.0);
		for (int i = 0; i < vars.size(); i++) {
			sumIs1.setCoefficient(isMax[i], 1.0); // sum of isMax = 1
		}
		
		// Together with the loop below, which ties max to the chosen variable, this makes max
		// exactly the largest value.
		vars.forEach(v -> diffHasToBeInRange(max, v, 0.0, Integer.MAX_VALUE)); // max >= v
		
		for (int i = 0; i < vars.size(); i++) {
			MPVariable var = vars.get(i);
			// Written as max - v + MAX_VALUE * isMax[i] <= MAX_VALUE, so isMax[i] = 1 forces max
			// <= v, and with max >= v, max == v.
			MPConstraint currentConstraint = makeConstraint(); // max - v <= MAX_VALUE * (1 - isMax[i])
			currentConstraint.setUb(Integer.MAX_VALUE);
			currentConstraint.setCoefficient(max, 1.0);
			currentConstraint.setCoefficient(var, - 1.0);
			currentConstraint.setCoefficient(isMax[i], Integer.MAX_VALUE);
		}
		
		return max;
	}
	
	private MPVariable[] makeIntVarArray(int size, int lb, int ub) {
		MPVariable[] intVars = new MPVariable[size];
		for (int k = 0; k < size; k++) {
			intVars[k] = makeIntVar(lb, ub, "vArray_" + k);
		}
		return intVars;
	}
	
	private MPConstraint makeConstraint() {
		MPConstraint constraint = new MPConstraint();
		constraints.add(constraint);
		return constraint;
	}
  
	/**
	 * Finds the minimum in vars.
	 */
	public MPVariable makeMinVar(Stream<MPVariable> vars, String name) {
		return makeMinVar(vars.collect(Collectors.toList()), name);
	}
	
	public MPVariable makeMinVar(List<MPVariable> vars, String name) {
		if (vars.size() == 1) {
			return makeCopyOfIntVar(vars.get(0), name);
		} else {
			return makeMinVarForMoreThan1Var(vars, name);
		}
	}
	
	private MPVariable makeMinVarForMoreThan1Var(List<MPVariable> vars, String name) {
		// The min lies between the smallest lower bound and the smallest upper bound.
		double lowerBoundOfMin = (double) vars.stream().map(MPVariable::lb).min(Double::compareTo).get();
		double upperBoundOfMin = (double) vars.stream().map(MPVariable::ub).min(Double::compareTo).get();
		
		MPVariable min = makeIntVar(lowerBoundOfMin, upperBoundOfMin, name);
		
		MPVariable[] isMin = makeIntVarArray(vars.size(), 0, 1);
		
		MPConstraint sumIs1 = makeConstraint(1.0, 1.0);
		for (int i = 0; i < vars.size(); i++) {
			sumIs1.setCoefficient(isMin[i], 1.0); // sum of isMin = 1
		}
		
		vars.forEach(v -> diffHasToBeInRange(v, min, 0.0, Integer.MAX_VALUE)); // v >= min
		
		for (int i = 0; i < vars.size(); i++) {
			MPVariable var = vars.get(i);
			// Written as min - v - MAX_VALUE * isMin[i] >= -MAX_VALUE, so isMin[i] = 1 forces min
			// >= v, and with v >= min, min == v.
			MPConstraint currentConstraint = makeConstraint(); // v - min <= MAX_VALUE * (1 - isMin[i])
			currentConstraint.setLb(-Integer.MAX_VALUE);
			currentConstraint.setCoefficient(min, 1.0);
			currentConstraint.setCoefficient(var, - 1.0);
			currentConstraint.setCoefficient(isMin[i], -Integer.MAX_VALUE);
		}
		
		return min;
	}
	
	/**
	 * Returns a variable that is 1, if a is less than or equal to b, 0 else.
	 */
	public MPVariable makeIsLessThanOrEqualToVar(MPVariable a, MPVariable b) {
		MPVariable z = makeIntVar(0, 1.0, String.format("%s <= %s", a.name(), b.name()));
		
		// m1 is the largest possible a - b, so the c1 bound is never binding when z = 0; m2 is the
		// largest possible b - a + 1, so the c2 bound is never binding when z = 1.
		double m1 = a.ub() - b.lb();
		double m2 = b.ub() - a.lb() + 1.0;
		  
		// a - b <= (1 - z) * m1
		MPConstraint c1 = makeConstraint();
		// Written as a - b + m1 * z <= m1.
		c1.setUb(m1);
		c1.setCoefficient(a, 1.0);
		c1.setCoefficient(b, -1.0);
		c1.setCoefficient(z, m1);
		 
		// a - b >= 1 - z * m2
		MPConstraint c2 = makeConstraint();
		// Written as a - b + m2 * z >= 1.
		c2.setLb(1.0);
		c2.setCoefficient(a, 1.0);
		c2.setCoefficient(b, -1.0);
		c2.setCoefficient(z, m2);
		  
		// Fazit:
		// z = 0 <=> (a <= b) is false <=> (a - b >= 1)
		// z = 1 <=> (a <= b) true <=> (a - b <= 0)

		return z;
	}
	
	/**
	* Returns a variable that is 1, if a is less than b, 0 else.
	*/
	public MPVariable makeIsLessThanVar(MPVariable a, MPVariable b) {
		MPVariable z = makeIntVar(0.0, 1.0, String.format("%s < %s", a.name(), b.name()));
		  
		// m1 and m2 are the big-M values from the bounds, for example a in [0,5] and b in [2,4]
		// gives m1 = 4 and m2 = 4.
		double m1 = a.ub() - b.lb() + 1.0;
		double m2 = b.ub() - a.lb();
		  
		//a - b <= (1 - z) * m1 - 1 <=> a - b + z * m1 <= m1 - 1
		//Fall z = 1: a - b <= -1
		MPConstraint c1 = makeConstraint();
		c1.setUb(m1 - 1);
		c1.setCoefficient(a, 1.0);
		c1.setCoefficient(b, -1.0);
		c1.setCoefficient(z, m1);
		
		// a - b >= -z * m2 <-> a - b + z * m2 >= 0
		//Fall z= 0: a - b >= 0 <=> b <= a
		MPConstraint c2 = makeConstraint();
		c2.setLb(0.0);
		c2.setCoefficient(a, 1.0);
		c2.setCoefficient(b, -1.0);
		c2.setCoefficient(z, m2);
		  
		// Fazit:
		// z = 0 <=> (a < b) is false <=> (a - b >= 0)
		// z = 1 <=> (a < b) true <=> (a - b <= -1)
		  
		return z;
	}
	  
	/**
	* Returns a variable that is 1, if a is less than b, 0 else.
	*/
	public MPVariable makeIsLessThanVar(double a, MPVariable b) {
		MPVariable z = makeIntVar(0.0, 1.0, String.format("%s < %s", a, b.name()));
		 
		// Same encoding as the variable version, with constant a moved to the right side of each
		// bound.
		double m1 = a - b.lb() + 1.0;
		double m2 = b.ub() - a;
		 
		//a - b <= (1 - z) * m1 - 1 <=> a - b + z * m1 <= m1 - 1
		//Fall z = 1: a - b <= -1
		MPConstraint c1 = makeConstraint();
		c1.setUb(-a + m1 - 1);
		c1.setCoefficient(b, -1.0);
		c1.setCoefficient(z, m1);
		
		// a - b >= -z * m2 <-> a - b + z * m2 >= 0
		//Fall z= 0: a - b >= 0 <=> b <= a
		MPConstraint c2 = makeConstraint();
		c2.setLb(-a);
		c2.setCoefficient(b, -1.0);
		c2.setCoefficient(z, m2);
		 
		// Fazit:
		// z = 0 <=> (a < b) is false <=> (a - b >= 0)
		// z = 1 <=> (a < b) true <=> (a - b <= -1)
		 
		return z;
	}
	  
	/**
	* Returns a variable that is 1, if a is equal to b, 0 else.
	*/
	public MPVariable makeIsEqualToVar(MPVariable a, MPVariable b) {
		MPVariable z = makeIntVar(0.0, 1.0, a.name() + " == " + b.name());
		  
		// m1 and m2 make each side only binding when z = 1, so z = 1 forces a == b.
		double m1 = a.ub() - b.lb();
		
		//a - b <= m1 * (1 - z)
		//Fall z = 1: a - b <= 0 <=> a <= b
		MPConstraint cAi = makeConstraint();
		cAi.setUb(m1);
		cAi.setCoefficient(a, 1.0);
		cAi.setCoefficient(b, -1.0);
		cAi.setCoefficient(z, m1);
		
		double m2 = b.ub() - a.lb();
		
		//b - a <= m2 * (1 - z)
		//Fall z = 1: b - a <= 0 <=> b <= a
		MPConstraint cAii = makeConstraint();
		cAii.setUb(m2);
		cAii.setCoefficient(b, 1.0);
		cAii.setCoefficient(a, -1.0);
		cAii.setCoefficient(z, m2);
  
		// y picks which strict side holds when z = 0, so z = 0 is only feasible if a != b.
		MPVariable y = makeIntVar(0.0, 1.0, a.name() + " < " + b.name() + " OR " + a.name() + " > " + b.name());
		  
		double m3 = a.ub() - b.lb() + 1;
		
		//a - b + 1 <= m3 * (z + y)
		//Fall z = 0 und y = 0: a - b + 1 <= 0 <=> a < b
		MPConstraint cBi = makeConstraint();
		// Written as a - b - m3 * z - m3 * y <= -1.
		cBi.setUb(-1.0);
		cBi.setCoefficient(a, 1.0);
		cBi.setCoefficient(b, -1.0);
		cBi.setCoefficient(z, - m3);
		cBi.setCoefficient(y, - m3);
		
		double m4 = b.ub() - a.lb() + 1;
		
		//b - a <= m4 * (1 + z - y) - 1
		//Fall z = 0 und y = 1: b - a <= -1 <=> a > b
		MPConstraint cBii = makeConstraint();
		// Written as -a + b - m4 * z + m4 * y <= m4 - 1.
		cBii.setUb(m4 - 1);
		cBii.setCoefficient(a, -1.0);
		cBii.setCoefficient(b, 1.0);
		cBii.setCoefficient(z, - m4);
		cBii.setCoefficient(y, m4);
		
		// Fazit:
		// z = 0 und y = 0 => a < b, z = 0 und y = 1 => a > b
		// z = 1 <=> a = b
		
		return z;
	}
	
	/**
	* Returns a variable that is 1, if a is not equal to b, 0 else.
	*/
	public MPVariable makeIsNotEqualToVar(MPVariable a, MPVariable b) {
		// z is the OR of a < b and b < a, built from the two strict comparisons.
		MPVariable ab = makeIsLessThanVar(a, b);
		MPVariable ba = makeIsLessThanVar(b, a);
	  
		MPVariable z = makeIntVar(0.0, 1.0, String.format("%s != %s", a.name(), b.name()));
		  
		//ab = 1 => z = 1
		//z >= ab
		MPConstraint c1 = makeConstraint();
		c1.setUb(0.0);
		c1.setCoefficient(ab, 1.0);
		c1.setCoefficient(z, -1.0);
  
		//ba = 1 => z = 1
		//z >= ba
		MPConstraint c2 = makeConstraint();
		c2.setUb(0.0);
		c2.setCoefficient(ba, 1.0);
		c2.setCoefficient(z, -1.0);
		  
		//ba = 0 and ab = 0 => z = 0
		//z <= ba + ab
		MPConstraint c3 = makeConstraint();
		c3.setUb(0.0);
		c3.setCoefficient(z, 1.0);
		c3.setCoefficient(ab, -1.0);
		c3.setCoefficient(ba, -1.0);
		  
		return z;
	}

}

package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.ortools.sat.Literal;

interface IObjective {
	
	/**
	 * @return Coefficient by which the objective is increased if getLiteral
	 *  returns a literal that could be true.
	 */
	long getCoeff();
	
	/**
	 * May be null when no crossing can contribute.
	 */
	Literal getLiteral();

	boolean contributesToComplexity();
}

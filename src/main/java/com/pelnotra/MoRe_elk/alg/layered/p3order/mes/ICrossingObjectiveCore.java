/*
 * Contract for the part of a crossing objective supplying its condition literal.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.ortools.sat.Literal;

public interface ICrossingObjectiveCore {


	boolean noObjectiveNeeded();

	Literal getLiteral();

}

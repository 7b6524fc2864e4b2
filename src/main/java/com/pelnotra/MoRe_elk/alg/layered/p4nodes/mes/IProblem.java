/*
 * Contract through which a problem receives both wrappers and adds its model terms.
 */
package com.pelnotra.MoRe_elk.alg.layered.p4nodes.mes;

import com.pelnotra.MoRe_elk.alg.layered.ortools.CpSolverWrapper;

public interface IProblem {
  
  void setUp( CpSolverWrapper solverWrapper, ProblemWrapper probWrapper );

}

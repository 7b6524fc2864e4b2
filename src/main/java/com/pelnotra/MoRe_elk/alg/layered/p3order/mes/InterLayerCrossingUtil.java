/*
 * Builds solver literals that say whether two inter-layer edges cross, from the pairwise
 * below/above literals of the order problem.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.pelnotra.MoRe_elk.alg.layered.ortools.CpSolverWrapper;
import com.google.ortools.sat.Literal;

public class InterLayerCrossingUtil {
    
    private BinaryOrderProblem orderProblem;
    private CpSolverWrapper solverWrapper;
    
    public InterLayerCrossingUtil(BinaryOrderProblem orderProblem) {
        this.orderProblem = orderProblem;
        this.solverWrapper = orderProblem.getSolverWrapper();
    }
    
    /**
     * The edges cross exactly when their sources and their targets are in opposite order.
     */
    public Literal crosses(CEdge a, CEdge b) {
        return solverWrapper.xor(
                orderProblem.isBelow(a.getSource(), b.getSource()),
                orderProblem.isBelow(a.getTarget(), b.getTarget()));
    }

    /**
     * The literal is direction-specific: a starts above b and ends below it.
     */
    public Literal crossesDown(CEdge a, CEdge b) {
        return solverWrapper.and(
                orderProblem.isAbove(a.getSource(), b.getSource()),
                orderProblem.isBelow(a.getTarget(), b.getTarget()));
    }

}

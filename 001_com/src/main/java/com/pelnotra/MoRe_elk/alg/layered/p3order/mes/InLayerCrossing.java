package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.ortools.sat.Literal;
import com.pelnotra.MoRe_elk.alg.layered.ortools.CpSolverWrapper;

/** 
 * Bundles information relating to crossings within layers.
 */
public class InLayerCrossing implements ICrossingObjectiveCore {
	
	private CEdge edgeA;
	private CEdge edgeB;

	private BinaryOrderProblem orderProblem;
	
	/*
	 * The overall problem's solverWrapper.
	 */
	private CpSolverWrapper solverWrapper;
	
	
	public InLayerCrossing(CEdge edgeA, CEdge edgeB, BinaryOrderProblem orderProblem) {
		this.edgeA = edgeA;
		this.edgeB = edgeB;
		this.orderProblem = orderProblem;
		
		this.solverWrapper = orderProblem.getSolverWrapper();
	}
	
	/**
	 * @return true if the edges connect the same nodes or share a port;
	 *  then no crossing literal enters the objective function
	 */
	@Override
	public boolean noObjectiveNeeded() {
		if (edgeA.hasSameSourceAndTargetNodeAs(edgeB)
				|| edgeA.hasCommonPortWith(edgeB)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * @return literal that is true iff exactly one end of edgeA lies between the ends of edgeB,
	 *  i.e. the two in-layer edges cross
	 */
	@Override
	public Literal getLiteral() {		
		Literal sourceABelowSourceB = orderProblem.sourceOfFirstEdgeIsBelowSourceOfSecondEdge(edgeA, edgeB);
		Literal sourceABelowTargetB = orderProblem.sourceOfFirstEdgeIsBelowTargetOfSecondEdge(edgeA, edgeB);
		
		Literal targetABelowSourceB = orderProblem.targetOfFirstEdgeIsBelowSourceOfSecondEdge(edgeA, edgeB);
		Literal targetABelowTargetB = orderProblem.targetOfFirstEdgeIsBelowTargetOfSecondEdge(edgeA, edgeB);
		
		// xor of the two below-relations is true iff sourceA lies between the ends of edgeB.
		Literal sourceABetweenB = solverWrapper.xor(sourceABelowSourceB, sourceABelowTargetB);
		Literal targetABetweenB = solverWrapper.xor(targetABelowSourceB, targetABelowTargetB);
		
		// The edges cross iff exactly one end of edgeA lies between B's ends; both inside or both
		// outside means nesting or disjoint spans.
		return solverWrapper.xor(sourceABetweenB, targetABetweenB);
	}
}

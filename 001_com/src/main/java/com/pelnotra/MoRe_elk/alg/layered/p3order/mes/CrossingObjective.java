/*
 * Builds one weighted objective term for a pair of edges: a solver literal meant to be true when
 * the two edges cross, and the weight added to the objective when it is. The weight sums a base
 * crossing cost, extra penalties for certain pair situations, the lower left layer index of the
 * two edges, and a delta given by the caller. The literal is produced by the injected core, which
 * also decides whether any literal is needed. The literal is tied by equality to the core's
 * condition, and the method returns null when the literal is the solver's false literal.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.ortools.sat.Literal;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.ortools.CpSolverWrapper;

/**
 * Objective that penalizes the crossing of two edges.
 */
public class CrossingObjective implements IObjective {
	
	private CEdge edgeA;
	private CEdge edgeB;
	
	/**
	 * Supplies the condition literal for the crossing and reports whether an objective is needed;
	 * the factory passes an in-layer, inter-layer or mixed core.
	 */
	private ICrossingObjectiveCore objectiveCore;
	
	/**
	 * Added on top of the base coefficient; the factory passes 90 for the upward objective of a
	 * split/unsplit pair and 0 everywhere else.
	 */
	private long coeffDelta;
	
	private CpSolverWrapper solverWrapper;
	
	public CrossingObjective(CEdge edgeA, CEdge edgeB, ICrossingObjectiveCore objectiveCore,
			long coeffDelta, CpSolverWrapper solverWrapper) {
		super();
		this.edgeA = edgeA;
		this.edgeB = edgeB;
		this.objectiveCore = objectiveCore;
		this.coeffDelta = coeffDelta;
		this.solverWrapper = solverWrapper;
	}
	

	
	/* Implementation of IObjective
	 */

	
	/**
	 * Base coefficient of the crossing plus coeffDelta.
	 */
	@Override
	public long getCoeff() {
		return getBaseCoeff() + coeffDelta;
	}
	
	/**
	 * Returns the coefficient resulting from all coefficient "addends"
	 * without adding coeffDelta. 
	 * 
	 * @return crossing coefficient plus the gradient that prevents stairs
	 */
	private long getBaseCoeff() {
		long crossingCoeff = getCrossingCoefficient();
		long coeffGradient = getCoeffGradientToPreventStairs();
		
		return crossingCoeff + coeffGradient;
	}

	/**
	 * Per-edge part plus mutual-interaction part; the layer gradient is added later in
	 * getBaseCoeff.
	 */
	private long getCrossingCoefficient() {
		long individualAddition = getAdditionFromIndividualEdges();
		long mutualAddition = getAdditionFromMutualInteraction();
		return individualAddition + mutualAddition;
	}
	
	
	/**
	 * 10^12 exceeds the sum of every other addend in this class (at most about 6.2 * 10^9 plus
	 * delta and layer index), so such crossings outweigh all others.
	 */
	private long getAdditionFromIndividualEdges() {
		if(edgeA.isWideNodeInnerEdge() || edgeB.isWideNodeInnerEdge()) {
			return 1000000000000L;
		} else {
			return getAdditionForNormalEdge();
		}
	}

	
	/**
	 * Example: 1 and 1 parts give 10^8*2/2 = 100000000; 1 and 3 give 10^8*4/6 = 66666666 after
	 * integer division; 4 and 4 give 10^8*8/32 = 25000000. Each edge must report at least one
	 * part, or this divides by zero.
	 */
	private long getAdditionForNormalEdge() {		
		int numOutEdgesA = edgeA.getNumOfSplitEdges();
		int numOutEdgesB = edgeB.getNumOfSplitEdges();
		
		/*
		 * Crossings of edges that are split into many parts weigh less.
		 */
		return (100000000L 
				* (numOutEdgesA + numOutEdgesB)) / 
				(2 * numOutEdgesA * numOutEdgesB);
	}
	
	
	/**
	 * Each of the three addends is 0 unless its condition holds, so unrelated pairs add nothing
	 * here.
	 */
	private long getAdditionFromMutualInteraction() {
		long additionForSameTarget = getAdditionForSameTarget();
		long additionForTopPortEdgeToSameTarget = getAdditionForTopPortEdgeToSameTarget();
		long additionForCrossingOfFeedbackLoop = getAdditionForCrossingOfFeedbackLoop();
		return additionForSameTarget
				+ additionForTopPortEdgeToSameTarget
				+ additionForCrossingOfFeedbackLoop;
	}

	
	private long getAdditionForSameTarget() {
		return	(areEdgesWithSameTargetThatShouldNotCross() ?
				1000000000L :
				0);		
	}
	
	
	/**
	 * True only for two plain edges ending at one node: neither is a wide-node inner edge, neither
	 * is split, and neither is in-layer.
	 */
	private boolean areEdgesWithSameTargetThatShouldNotCross() {
		if (areEdgesWithSameTarget()) {
			if (!edgeA.isWideNodeInnerEdge() && !edgeB.isWideNodeInnerEdge()) {
				if (!edgeA.isSplit() && !edgeB.isSplit()) {
					if (!edgeA.isInLayerEdge() && !edgeB.isInLayerEdge()) {
						return true;
					}
				}
			}
		}
			return false;
	}

	
	/**
	 * Compares the nodes of the ports returned by getTargetSkippingLongEdges, not the immediate
	 * targets.
	 */
	private boolean areEdgesWithSameTarget() {
		return (edgeA.getTargetSkippingLongEdges().getNode().equals(edgeB.getTargetSkippingLongEdges().getNode()));
	}

	
	private long getAdditionForTopPortEdgeToSameTarget() {
		return	(isPairOfNormalAndTopPortEdgeToSameNode() ?
				2000000000L :
				0);
	}
	
	
	/**
	 * Both orders are tried because either edge may be the one going to the top port.
	 */
	private boolean isPairOfNormalAndTopPortEdgeToSameNode() {
		
		if (!firstGoesToTopPortOfSameBlockAsSecondGoes(edgeA, edgeB)) {
			if (!firstGoesToTopPortOfSameBlockAsSecondGoes(edgeB, edgeA)) {
				return false;
			}
		}
			
		return true;
	}
	
	
	/** 
	 * Search for self crossings
	 * 
	 * @param first
	 * @param second
	 * @return true if first goes to a top port of the same node as second goes to
	 */
	private boolean firstGoesToTopPortOfSameBlockAsSecondGoes(CEdge first, CEdge second) {
		LPort firstTargetPort = first.getTargetSkippingLongEdges();
		
		// Only a north-south dummy for a north port qualifies; the real node found through ORIGIN
		// is then matched against the other edge's target node.
		if (firstTargetPort.getNode().isNorthSouthDummyForNorthPort()) {
			// the origin of the dummy's port is the north port of the actual node
			LNode nodeOfTopPortEdge = ((LPort) firstTargetPort.getProperty(InternalProperties.ORIGIN)).getNode();
			
			LNode nodeOfSecondEdge = second.getTargetSkippingLongEdges().getNode();
			return arePartOfSameNode(nodeOfTopPortEdge, nodeOfSecondEdge);
		
		} else {
			return false;
		}
	}
	
	
	/**
	 * Counts the node's wide-node dummies as the same node, so a target on any of them matches.
	 */
	private boolean arePartOfSameNode(LNode nodeOfTopPortEdge, LNode nodeOfSecondEdge) {
		return nodeOfTopPortEdge.getWideNodeDummiesOrNodeItself().contains(nodeOfSecondEdge);
	}

	
	/**
	 * The two penalties stack, e.g. a pair in the same feedback loops that also has neither edge
	 * in-layer gets 3000000000 + 90000000 = 3090000000.
	 */
	private long getAdditionForCrossingOfFeedbackLoop() {
		long addition = 0;
		if (isSelfCrossingOfFeedbackLoop()) {
			addition += 3000000000L;
		}
		
		if (isNonInlayerCrossingOfFeedbackLoop()) {
			addition += 90000000L;
		}
		return addition;
	}
	
	
	private boolean isSelfCrossingOfFeedbackLoop() {
		return edgeA.isPartOfSameFeedbackLoopsAs(edgeB);
	}

	
	/**
	 * At least one edge must be in a feedback loop, and neither may be an in-layer edge.
	 */
	private boolean isNonInlayerCrossingOfFeedbackLoop() {
		if ((edgeA.isPartOfFeedbackLoop() || edgeB.isPartOfFeedbackLoop())
				&& !edgeA.isInLayerEdge() && !edgeB.isInLayerEdge()) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Raises the weight by the smaller left layer index, e.g. layers 2 and 5 add 2, so otherwise
	 * equal crossings further left weigh less.
	 */
	private long getCoeffGradientToPreventStairs() {
		return Math.min(edgeA.getLeftLayerIndex(), edgeB.getLeftLayerIndex());
	}


	@Override
	public Literal getLiteral() {
		// When the core needs no objective, no variable or equality constraint is created.
		return objectiveCore.noObjectiveNeeded() ? null : getCrossingLiteral();
	}

	
	
	/** 
	 * Creates the crossing literal and binds it to the crossing conditions.
	 * 
	 */
	private Literal getCrossingLiteral() {
		// The literal is made first and then forced equal to the core's condition, so a false
		// literal also forces the condition false and turns the crossing into a hard ban.
		Literal literal = getCrossingLiteralWithoutConditions(edgeA, edgeB);	
	
		Literal crossingConditions = objectiveCore.getLiteral(); 
		solverWrapper.addEquality(literal, crossingConditions);
		
		// A forbidden crossing yields null: the equality already rules it out, so it adds no term
		// to the objective.
		return isLiteralThatMayBeTrue(literal) ? 
				literal :
				null;
	}
	
	
	private Literal getCrossingLiteralWithoutConditions(CEdge a, CEdge b) {
		return crossingIsForbidden(a, b) ? 
				newCrossingLiteralThatIsSetToFalse() :
				newBlankCrossingLiteral(a, b);
	}



	/**
	 * Forbidden only when a wide-node inner edge is involved, neither target node is a north-south
	 * dummy, and neither edge is in-layer; e.g. a wide-node inner edge crossing an in-layer edge
	 * stays a 10^12 penalty instead.
	 */
	private boolean crossingIsForbidden(CEdge a, CEdge b) {
		if (isWideNodeInnerCrossing(a, b)
				&& cannotLeadToInfeasable(a, b) 
				&& cannotHinderClockWiseFeedbackLoops(a, b)) {
			return true;
		} else {
			return false;
		}
	}

	
	private boolean isWideNodeInnerCrossing(CEdge a, CEdge b) {
		if (a.isWideNodeInnerEdge() || b.isWideNodeInnerEdge()) {
			return true;
		} else {
			return false;
		}
	}

	
	private boolean cannotLeadToInfeasable(CEdge a, CEdge b) {
		if (!a.getTargetNode().isNorthSouthDummy() && !b.getTargetNode().isNorthSouthDummy()) {
			return true;
		} else {
			return false;
		}
	}

	private boolean cannotHinderClockWiseFeedbackLoops(CEdge a, CEdge b) {
		if (!a.isInLayerEdge() && !b.isInLayerEdge()) {
			return true;
		} else {
			return false;
		}
	}

	private Literal newCrossingLiteralThatIsSetToFalse() {
		return solverWrapper.getFalse();
	}


	private Literal newBlankCrossingLiteral(CEdge a, CEdge b) {
		// The variable name joins both edges' toString values around "_crosses_".
		return solverWrapper.newBoolVar(a.toString() + "_crosses_" + b.toString());
	}


	private boolean isLiteralThatMayBeTrue(Literal crossingLiteral) {
		// Reference comparison with the wrapper's false literal.
		if (crossingLiteral != solverWrapper.getFalse()) {
			return true;
		} else {
			return false;
		}
	}


	@Override
	public boolean contributesToComplexity() {
		return true;
	}
}

package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.ortools.sat.Literal;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.ortools.CpSolverWrapper;

/**
 * Objective for one pair of edges crossing; its weight grows with how undesirable that crossing
 * is, and its literal is true exactly when the crossing occurs.
 */
public class CrossingObjective implements IObjective {

	private CEdge edgeA;
	private CEdge edgeB;
	private ICrossingObjectiveCore objectiveCore;
	private long coeffDelta;
	private CpSolverWrapper solverWrapper;

	public CrossingObjective(CEdge edgeA, CEdge edgeB, ICrossingObjectiveCore objectiveCore,
			long coeffDelta, CpSolverWrapper solverWrapper) {
		this.edgeA = edgeA;
		this.edgeB = edgeB;
		this.objectiveCore = objectiveCore;
		this.coeffDelta = coeffDelta;
		this.solverWrapper = solverWrapper;
	}

	@Override
	public long getCoeff() {
		// A CEdge may consist of several combined edges, and therefore represent several crossings
		// between the original edges.
		return edgeA.getNumCombinedEdges() * edgeB.getNumCombinedEdges() * (getBaseCoeff() + coeffDelta);
	}

	private long getBaseCoeff() {
		long crossingCoeff = getCrossingCoefficient();
		long coeffGradient = getCoeffGradientToPreventStairs();
		return crossingCoeff + coeffGradient;
	}

	private long getCrossingCoefficient() {
		long individualAddition = getAdditionFromIndividualEdges();
		long mutualAddition = getAdditionFromMutualInteraction();
		return individualAddition + mutualAddition;
	}

	private long getAdditionFromIndividualEdges() {
		// Crossings involving a wide node inner edge get a very high value.
		// For other edges, the weight depends on their number of split edges.
		if (edgeA.isWideNodeInnerEdge() || edgeB.isWideNodeInnerEdge()) {
			// Dominates every other addition, so the solver accepts almost any other crossing
			// before one of these.
			return 1_000_000_000_000L;
		}
		return getAdditionForNormalEdge();
	}

	private long getAdditionForNormalEdge() {
		int numOutEdgesA = edgeA.getNumOfSplitEdges();
		int numOutEdgesB = edgeB.getNumOfSplitEdges();
		// Fewer split edges give a higher weight: 1 and 1 give 100_000_000, 2 and 2 give
		// 50_000_000, 1 and 3 give 66_666_666 after integer division. Both counts must be non-zero
		// or this divides by zero.
		return 100_000_000L * (numOutEdgesA + numOutEdgesB) / (2 * numOutEdgesA * numOutEdgesB);
	}

	private long getAdditionFromMutualInteraction() {
		long additionForSameTarget = getAdditionForSameTarget();
		long additionForTopPortEdgeToSameTarget = getAdditionForTopPortEdgeToSameTarget();
		long additionForCrossingOfFeedbackLoop = getAdditionForCrossingOfFeedbackLoop();
		return additionForSameTarget + additionForTopPortEdgeToSameTarget + additionForCrossingOfFeedbackLoop;
	}

	private long getAdditionForSameTarget() {
		// High cost addition if both edges go to the same node and neither of them is
		// a wide node inner edge, a split edge or an in-layer edge.
		return areEdgesWithSameTargetThatShouldNotCross() ? 1_000_000_000 : 0;
	}

	private boolean areEdgesWithSameTargetThatShouldNotCross() {
		if (areEdgesWithSameTarget()
				&& !edgeA.isWideNodeInnerEdge() && !edgeB.isWideNodeInnerEdge()
				&& !edgeA.isSplit() && !edgeB.isSplit()
				&& !edgeA.isInLayerEdge() && !edgeB.isInLayerEdge()) {
			return true;
		}
		return false;
	}

	private boolean areEdgesWithSameTarget() {
		return edgeA.getTargetSkippingLongEdges(true).getNode()
				.equals(edgeB.getTargetSkippingLongEdges(true).getNode());
	}

	private long getAdditionForTopPortEdgeToSameTarget() {
		// High cost addition if one edge goes to the top side of a node block
		// and the other edge goes to the same block.
		return isPairOfNormalAndTopPortEdgeToSameNode() ? 2_000_000_000 : 0;
	}

	private boolean isPairOfNormalAndTopPortEdgeToSameNode() {
		if (firstGoesToTopPortOfSameBlockAsSecondGoes(edgeA, edgeB)
				|| firstGoesToTopPortOfSameBlockAsSecondGoes(edgeB, edgeA)) {
			return true;
		}
		return false;
	}

	private boolean firstGoesToTopPortOfSameBlockAsSecondGoes(CEdge firstEdge, CEdge secondEdge) {
		LPort firstTargetPort = firstEdge.getTargetSkippingLongEdges(true);
		if (firstTargetPort.getNode().isNorthSouthDummyForNorthPort()) {
			LNode nodeOfTopPortEdge = ((LPort) firstTargetPort.getProperty(InternalProperties.ORIGIN)).getNode();
			// Unlike the first edge, this lookup passes false to the long-edge skipping.
			LNode nodeOfSecondEdge = secondEdge.getTargetSkippingLongEdges(false).getNode();
			// Parts of wide node blocks count as the same node.
			return arePartOfSameNode(nodeOfTopPortEdge, nodeOfSecondEdge);
		}
		return false;
	}

	private boolean arePartOfSameNode(LNode nodeOfTopPortEdge, LNode nodeOfSecondEdge) {
		return nodeOfTopPortEdge.getWideNodeDummiesOrNodeItself().contains(nodeOfSecondEdge);
	}

	private long getAdditionForCrossingOfFeedbackLoop() {
		long addition = 0;
		if (isSelfCrossingOfFeedbackLoop()) {
			// Highest mutual addition, above the same-target and top-port additions.
			addition += 3_000_000_000L;
		}
		if (isNonInlayerCrossingOfFeedbackLoop()) {
			addition += 90_000_000;
		}
		return addition;
	}

	private boolean isSelfCrossingOfFeedbackLoop() {
		return edgeA.isPartOfSameFeedbackLoopsAs(edgeB);
	}

	private boolean isNonInlayerCrossingOfFeedbackLoop() {
		if (!edgeA.isPartOfFeedbackLoop() && !edgeB.isPartOfFeedbackLoop()) {
			return false;
		}
		if (edgeA.isInLayerEdge() || edgeB.isInLayerEdge()) {
			return false;
		}
		return true;
	}

	private long getCoeffGradientToPreventStairs() {
		// Crossings further to the right get slightly higher coefficients.
		return Math.min(edgeA.getLeftLayerIndex(), edgeB.getLeftLayerIndex());
	}

	@Override
	public Literal getLiteral() {
		// A null literal means this pair contributes no objective.
		return objectiveCore.noObjectiveNeeded() ? null : getCrossingLiteral();
	}

	private Literal getCrossingLiteral() {
		Literal literal = getCrossingLiteralWithoutConditions(edgeA, edgeB);
		Literal crossingConditions = objectiveCore.getLiteral();
		// Ties the crossing literal to the core condition; for a forbidden crossing the literal is
		// the constant false, so the condition itself is forced false.
		solverWrapper.addEquality(literal, crossingConditions);
		// Returning null for the constant false keeps a literal that can never be true out of the
		// objective.
		return isLiteralThatMayBeTrue(literal) ? literal : null;
	}

	private Literal getCrossingLiteralWithoutConditions(CEdge a, CEdge b) {
		return crossingIsForbidden(a, b) ? newCrossingLiteralThatIsSetToFalse()
				: newBlankCrossingLiteral(a, b);
	}

	private boolean crossingIsForbidden(CEdge a, CEdge b) {
		// Crossings of wide node inner edges are forbidden, unless one of the edges goes to a
		// north/south dummy or is an in-layer edge.
		if (isWideNodeInnerCrossing(a, b) && cannotLeadToInfeasable(a, b)
				&& cannotHinderClockWiseFeedbackLoops(a, b)) {
			return true;
		}
		return false;
	}

	private boolean isWideNodeInnerCrossing(CEdge a, CEdge b) {
		if (!a.isWideNodeInnerEdge() && !b.isWideNodeInnerEdge()) {
			return false;
		}
		return true;
	}

	private boolean cannotLeadToInfeasable(CEdge a, CEdge b) {
		if (!a.getTargetNode().isNorthSouthDummy() && !b.getTargetNode().isNorthSouthDummy()) {
			return true;
		}
		return false;
	}

	private boolean cannotHinderClockWiseFeedbackLoops(CEdge a, CEdge b) {
		if (!a.isInLayerEdge() && !b.isInLayerEdge()) {
			return true;
		}
		return false;
	}

	private Literal newCrossingLiteralThatIsSetToFalse() {
		return solverWrapper.getFalse();
	}

	private Literal newBlankCrossingLiteral(CEdge a, CEdge b) {
		// The variable name is built from both edges' string forms.
		return solverWrapper.newBoolVar(a.toString() + "_crosses_" + b.toString());
	}

	private boolean isLiteralThatMayBeTrue(Literal crossingLiteral) {
		// Compared by reference, so this relies on getFalse returning the same instance each time.
		if (crossingLiteral != solverWrapper.getFalse()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean contributesToComplexity() {
		return true;
	}

}

/*
 * Builds a constraint model on the CP-SAT solver wrapper that sets vertical positions for nodes
 * and ports in a layered graph. It weighs edge bends, vertical edge length, repeated bends along
 * long-edge chains, asymmetric edge pairs and three-way branches, and it forces minimum node
 * spacing. setUp stores both wrappers and then adds terms in a fixed order. Horizontal edges are
 * handled first and fill bendMap. The multiple-bend and triple-branch steps later read bend
 * literals from that map, and the chain list they share is collected before they run. End-node
 * checks are cached in two maps, one for each direction.
 */
package com.pelnotra.MoRe_elk.alg.layered.p4nodes.mes;

import com.google.ortools.sat.BoolVar;
import com.google.ortools.sat.IntVar;
import com.google.ortools.sat.LinearArgument;
import com.google.ortools.sat.LinearExpr;
import com.google.ortools.sat.Literal;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.UpDown;
import com.pelnotra.MoRe_elk.alg.layered.ortools.CpSolverWrapper;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MinimizeBendsProblem implements IProblem {

	/**
	 * The treatment of symmetrical edges requires large coefficients for
	 * reification bools, which can cause runtime problems for large problems.
	 * Thus edge pair symmetry treatment is switched off as soon as the number
	 * of edge pairs times the number of nodes exceeds this threshold.
	 */
	public static final int THRESHOLD_FOR_SYMMETRY_TREATMENT = 800;

	/**
	 * Weights added to the solver objective. Positive values are added when the condition holds
	 * and negative values are subtracted. A bend in a non-split edge costs 4,000,000,000,000, and
	 * split-edge variants are slightly cheaper, so a split edge bends before a non-split one. A
	 * weight of 0 makes a bend free.
	 */
	private static class ObjectiveCoeffs {
		public static final long BEND_IN_NON_SPLIT_EDGE = 4000000000000l;
		public static final long BEND_IN_SPLIT_EDGE_TO_HIGHEST_PORT = 4000000000000l - 30000l;
		/**
		 * Example: 4,000,000,000,000 - 1,000,000 = 3,999,999,000,000. This is cheaper than the
		 * 3,999,999,970,000 weight of a split edge to the highest port that leads to no end node.
		 */
		public static final long BEND_IN_SPLIT_EDGE_TO_HIGHEST_PORT_TO_END_NODE = 4000000000000l - 1000000l;
		public static final long BEND_IN_SPLIT_EDGE_TO_LOWEST_OF_TWO_PORTS = 4000000000000l - 500000l;
		public static final long BEND_IN_SPLIT_EDGE_TO_LOWEST_OF_TWO_PORTS_TO_END_NODE = 4000000000000l - 1500000l;
		public static final long BEND_IN_SPLIT_EDGE_TO_MIDDLE_PORT = 0l;
		public static final long BEND_IN_SPLIT_EDGE_TO_LOWEST_OF_MORE_THAN_TWO_PORTS = 0l;
		public static final long DELTA_FOR_BEND_IN_NON_SPLIT_EDGE_FROM_HIGHEST_OUTPORT = 1000l;
		public static final long DELTA_FOR_BEND_FROM_END_NODE = -70000l;
		public static final long DELTA_FOR_BEND_DEPENDING_ON_DISTANCE_FROM_SOURCE = 2l;
		public static final long DELTA_FOR_BEND_DEPENDING_ON_LENGTH_OF_LONG_EDGE = 20l;
		public static final long DELTA_FOR_BEND_DEPENDENT_ON_IN_LAYER_INDEX = -1l;
		public static final long MORE_THAN_ONE_BEND_IN_LONG_EDGE = 200000l;
		public static final long TARGETS_OF_SPLIT_EDGE_ABOVE_SOURCE = 80000l;
		public static final long NODE_NODE_DISTANCE_IS_BELOW_PREFERRED_DISTANCE = 200000000l;
		public static final long EDGE_LENGTH_UP = 20000;
		/**
		 * A downward length step costs 20,010 and an upward one 20,000, so when the choice is
		 * otherwise equal the solver prefers an upward run.
		 */
		public static final long EDGE_LENGTH_DOWN = EDGE_LENGTH_UP + 10;
		public static final long LONG_EDGE_DUMMIES_ARE_MERGED = -1000;
		/**
		 * This is larger than one non-split bend, so keeping a pair symmetrical outweighs
		 * straightening a single edge.
		 */
		public static final long EDGE_PAIR_SYMMETRICAL_IN_Y_DIRECTION = 6000000000000l;
	}

	// each exceeded threshold of the y length of an edge adds a penalty
	private static final List<Integer> EDGE_Y_LENGTH_THRESHOLDS = Arrays.asList(0, 15, 30, 60, 110, 180, 250, 400, 550);

	private CpSolverWrapper solverWrapper;
	private ProblemWrapper problemWrapper;

	/**
	 * Up and down bend literals for each treated horizontal edge. The map is filled only in
	 * treatHorizontalEdge, including edges whose bend is free.
	 */
	private Map<LEdge, UpDown<Literal>> bendMap = new HashMap<>();

	/**
	 * Each inner list is a chain of consecutive horizontal edges, from a start edge through
	 * single-target long-edge dummies.
	 */
	private List<List<LEdge>> normalAndLongEdges;

	/**
	 * Caches for the recursive end-node check, one map per direction, so shared sub-chains are
	 * evaluated once.
	 */
	private Map<LEdge, Boolean> isEdgeToEndNode = new HashMap<>();
	private Map<LEdge, Boolean> isEdgeFromEndNode = new HashMap<>();

	@Override
	public void setUp(CpSolverWrapper solvWrapper, ProblemWrapper probWrapper) {
		// Stored before setUp() because every constraint builder reads both wrappers.
		this.solverWrapper = solvWrapper;
		this.problemWrapper = probWrapper;
		setUp();

	}

	private void setUp() {
		treatEdges();
		nodesMustHaveCorrectYOrderAndDistance();
	}

	private void treatEdges() {
		treatHorizontalEdges();
		preferLongEdgeDummiesToBeMerged();
		// Must run before the two steps below, which iterate normalAndLongEdges.
		collectNormalAndLongEdges();
		yLengthOfEdgesShouldBeShort();
		longEdgesShouldNotHaveMultipleBends();
		// Symmetry may be skipped entirely for large graphs; see THRESHOLD_FOR_SYMMETRY_TREATMENT.
		treatEdgePairsToBeSymmetricalInYDirection();
		// Runs last because it reads bend literals that treatHorizontalEdges stored.
		avoidTripleBranches();
	}

	private void treatHorizontalEdges() {
		problemWrapper.getHorizontalEdgesToTreat().forEach(e -> treatHorizontalEdge(e));
	}

	private void treatHorizontalEdge(LEdge edge) {
		edgeShouldBeStraight(edge);
		nonTopTargetOfSplitEdgeShouldNotBeAboveSource(edge);
		topPortTargetMustNotBeAboveLongEdgeSource(edge);
	}

	/**
	 * A zero weight still creates bend literals through getBend, so later lookups in bendMap find
	 * an entry, but it adds no objective term.
	 */
	private void edgeShouldBeStraight(LEdge edge) {
		long coeffForBend = getCoeffForBend(edge);
		assert coeffForBend >= 0;
		UpDown<Literal> bend = (coeffForBend == 0) ? getBend(edge) : edgeShouldBeStraight(edge, coeffForBend);
		bendMap.put(edge, bend);
	}

	private UpDown<Literal> getBend(LEdge edge) {
		IntVar sourcePortPos = problemWrapper.getSourcePos(edge);
		IntVar targetPortPos = problemWrapper.getTargetPos(edge);
		// bendUp is true when the source position exceeds the target position, and bendDown is
		// true in the reverse case. Equal positions mean a straight edge.
		BoolVar bendUp = solverWrapper.isGreater(sourcePortPos, targetPortPos);
		BoolVar bendDown = solverWrapper.isGreater(targetPortPos, sourcePortPos);
		return new UpDown<>(bendUp, bendDown);
	}

	private long getCoeffForBend(LEdge edge) {
		long baseCoeff = getBaseCoeffForBend(edge);
		// When the base weight is 0, the deltas are skipped so the result stays 0. Adding the
		// negative in-layer or end-node deltas could otherwise make it negative and fail the
		// assertion above.
		return (baseCoeff == 0) ? baseCoeff : baseCoeff + getCoeffDeltaForBend(edge);
	}

	private long getBaseCoeffForBend(LEdge edge) {
		// Counts the distinct ports in the other layer that the source port connects to. A value
		// of 1 means the edge does not split.
		long numTargetsOrSourceInNextLayer = edge.getSource().getNumberOfDistinctConnectedPortsInOtherLayer();
		if (numTargetsOrSourceInNextLayer == 1) {
			return ObjectiveCoeffs.BEND_IN_NON_SPLIT_EDGE;
		}
		return getBaseCoeffForSplitEdge(edge, numTargetsOrSourceInNextLayer);
	}

	private long getBaseCoeffForSplitEdge(LEdge edge, long numTargetsOrSourceInNextLayer) {
		if (edge.isSplitEdgeToHighestPort()) {
			return getBaseCoeffForSplitEdgeToHighestPort(edge);
		} else if (edge.isSplitEdgeToLowestPort()) {
			return getBaseCoeffForSplitEdgeToLowestPort(edge, numTargetsOrSourceInNextLayer);
		}
		return ObjectiveCoeffs.BEND_IN_SPLIT_EDGE_TO_MIDDLE_PORT;
	}

	private long getBaseCoeffForSplitEdgeToHighestPort(LEdge edge) {
		return isEdgeToEndNode(edge) ? ObjectiveCoeffs.BEND_IN_SPLIT_EDGE_TO_HIGHEST_PORT_TO_END_NODE
				: ObjectiveCoeffs.BEND_IN_SPLIT_EDGE_TO_HIGHEST_PORT;
	}

	private long getBaseCoeffForSplitEdgeToLowestPort(LEdge edge, long numTargetsOrSourceInNextLayer) {
		// Example: with exactly two targets the lowest gets 4,000,000,000,000 - 500,000. With
		// three or more it gets 0 and its bend is free.
		if (numTargetsOrSourceInNextLayer == 2) {
			return isEdgeToEndNode(edge) ? ObjectiveCoeffs.BEND_IN_SPLIT_EDGE_TO_LOWEST_OF_TWO_PORTS_TO_END_NODE
					: ObjectiveCoeffs.BEND_IN_SPLIT_EDGE_TO_LOWEST_OF_TWO_PORTS;

		}
		return ObjectiveCoeffs.BEND_IN_SPLIT_EDGE_TO_LOWEST_OF_MORE_THAN_TWO_PORTS;
	}

	private boolean isEdgeToEndNode(LEdge edge) {
		return isEdgeToOrFromEndNode(edge, true);
	}

	/**
	 * Example: a non-split edge from the highest east port, not from an end node, with a long edge
	 * spanning 3 layers, a source 1 layer after the long source and a larger in-layer index of 2.
	 * It gets 4,000,000,000,000 + 1,000 + 0 + 60 + 2 - 2 = 4,000,000,001,060.
	 */
	private long getCoeffDeltaForBend(LEdge edge) {
		return getCoeffDeltaForEdgeInNonSplitEdgeFromHighestOutport(edge)
				+ getCoeffDeltaForEdgeFromEndNode(edge)
				+ getCoeffDeltaForLengthOfEdge(edge)
				+ getCoeffDeltaForDistanceFromSourcePort(edge)
				+ getCoeffDeltaForInLayerIndex(edge);
	}

	private long getCoeffDeltaForEdgeInNonSplitEdgeFromHighestOutport(LEdge edge) {
		return isEdgeInNonSplitEdgeFromHighestOutport(edge)
				? ObjectiveCoeffs.DELTA_FOR_BEND_IN_NON_SPLIT_EDGE_FROM_HIGHEST_OUTPORT : 0;
	}

	private static boolean isEdgeInNonSplitEdgeFromHighestOutport(LEdge edge) {
		// True only when the source port reaches exactly one distinct port, lies on the east side
		// and comes first among the east ports sorted top to bottom.
		if (edge.getSource().getDistinctConnectedPortsInOtherLayer().size() == 1
				&& edge.getSource().isOnSide(PortSide.EAST)) {
			List<LPort> sourcePortsOnEastSideSortedTopToBottom = edge.getSourceNode()
					.getPortsSortedTopToBottom(PortSide.EAST);
			if (sourcePortsOnEastSideSortedTopToBottom.indexOf(edge.getSource()) == 0) {
				// we found an edge from an east port and they are sorted top to
				// bottom, so it must be the first east port that is the highest
				return true;
			}
		}
		return false;
	}

	private long getCoeffDeltaForEdgeFromEndNode(LEdge edge) {
		return isEdgeFromEndNode(edge) ? ObjectiveCoeffs.DELTA_FOR_BEND_FROM_END_NODE : 0;
	}

	private boolean isEdgeFromEndNode(LEdge edge) {
		return isEdgeToOrFromEndNode(edge, false);
	}

	/**
	 * forward true follows targets and false follows sources. The result is stored after it has
	 * been computed, so recursion through further edges fills the cache from the far end back.
	 */
	private boolean isEdgeToOrFromEndNode(LEdge edge, boolean forward) {
		Map<LEdge, Boolean> map = forward ? isEdgeToEndNode : isEdgeFromEndNode;
		if (!map.containsKey(edge)) {
			map.put(edge, computeIsEdgeToOrFromEndNode(edge, forward));
		}
		return map.get(edge);
	}

	private boolean computeIsEdgeToOrFromEndNode(LEdge edge, boolean forward) {
		// The next node counts as an end node when it has exactly one neighbour on the side the
		// edge comes from, is not separate, has every true port connected, and every further edge
		// in the same direction also leads to an end node. A node with no further edges passes
		// that last check vacuously, which ends the recursion as true.
		LNode nextNode = edge.getNode(forward);
		List<LNode> previousNodesOfNextNode = nextNode.getConnectedNodes(!forward);
		if (previousNodesOfNextNode.size() == 1 // only one node of other layer
				&& !nextNode.isSeparate() // no label dummy -> then edge can't
											// be straight
				&& nextNode.getTruePorts().stream()
						.allMatch(p -> p.hasEdges()) // no unconnected port
															// -> edge can't be
															// straight
				&& nextNode.getTrueEdges(forward).stream()
						.allMatch(e -> isEdgeToOrFromEndNode(e, forward))) { // every
																				// further
																				// edge
																				// to
																				// or
																				// from
																				// an
																				// end
																				// node
			return true;
		}
		return false;

	}

	private static long getCoeffDeltaForLengthOfEdge(LEdge edge) {
		return numLayersOfLongEdge(edge) * ObjectiveCoeffs.DELTA_FOR_BEND_DEPENDING_ON_LENGTH_OF_LONG_EDGE;
	}

	/**
	 * Example: long source in layer 2 and long target in layer 5 give 3, which adds 60 to the bend
	 * weight.
	 */
	private static int numLayersOfLongEdge(LEdge edge) {
		int layerIxTarget = getLayerIxOfLongTargetOrSplitEdge(edge);
		int layerIxSource = getLayerIxOfLongSource(edge);
		return layerIxTarget - layerIxSource;
	}

	private static int getLayerIxOfLongTargetOrSplitEdge(LEdge edge) {
		return getLongTargetOrSplitOrSourceNode(edge.getTargetNode(), true).getLayer().getIndex();
	}

	private static long getCoeffDeltaForDistanceFromSourcePort(LEdge edge) {
		return getLayerDistanceFromSourcePort(edge) * ObjectiveCoeffs.DELTA_FOR_BEND_DEPENDING_ON_DISTANCE_FROM_SOURCE;
	}

	private static int getLayerDistanceFromSourcePort(LEdge edge) {
		// How many layers this segment's source lies after the long-edge source. The first segment
		// gives 0.
		return edge.getSourceNode().getLayer().getIndex() - getLayerIxOfLongSource(edge);
	}

	private static int getLayerIxOfLongSource(LEdge edge) {
		return getLongTargetOrSplitOrSourceNode(edge.getSourceNode(), false)
				.getLastNonLabelWideNodeDummy()
				.getLayer().getIndex();
	}

	/**
	 * Walks through long-edge dummies in the given direction. It stops at a non-long-edge node, at
	 * a node with more than one neighbour in that direction (a split), or where the neighbour sits
	 * in the same layer.
	 */
	private static LNode getLongTargetOrSplitOrSourceNode(LNode currentNode, boolean forward) {
		if (!currentNode.isLongEdge()) {
			return currentNode;
		}
		List<LNode> nextNodes = currentNode.getConnectedNodes(forward);
		if (nextNodes.size() > 1) {
			return currentNode;
		}
		LNode nextNode = nextNodes.get(0);
		if (nextNode.getLayer() == currentNode.getLayer()) {
			return currentNode;
		}
		return getLongTargetOrSplitOrSourceNode(nextNode, forward);
	}

	private long getCoeffDeltaForInLayerIndex(LEdge edge) {
		// Uses the larger of the two in-layer indices, and each index step lowers the weight by 1.
		long maxSourceTargetIndex = Math.max(edge.getSourceNode().getIndex(), edge.getTargetNode().getIndex());
		return maxSourceTargetIndex * ObjectiveCoeffs.DELTA_FOR_BEND_DEPENDENT_ON_IN_LAYER_INDEX;
	}

	private UpDown<Literal> edgeShouldBeStraight(LEdge edge, long coeffForBend) {
		IntVar sourcePos = problemWrapper.getSourcePos(edge);
		IntVar targetPos = problemWrapper.getTargetPos(edge);
		BoolVar bendUp = solverWrapper.isGreater(sourcePos, targetPos);
		BoolVar bendDown = solverWrapper.isGreater(targetPos, sourcePos);
		// Both directions get the same weight, so only whether the edge bends is priced, not which
		// way.
		solverWrapper.addObjectiveFactor(bendUp, coeffForBend);
		solverWrapper.addObjectiveFactor(bendDown, coeffForBend);
		return new UpDown<>(bendUp, bendDown);
	}

	private void nonTopTargetOfSplitEdgeShouldNotBeAboveSource(LEdge edge) {
		// Soft requirement, weighted 80,000, that the source position not exceed the target
		// position for split-edge targets other than the highest.
		if (edge.isSplitEdgeToNonHighestPort()) {
			solverWrapper.shouldBeLessOrEqualFast(problemWrapper.getSourcePos(edge), problemWrapper.getTargetPos(edge),
					ObjectiveCoeffs.TARGETS_OF_SPLIT_EDGE_ABOVE_SOURCE);
		}
	}

	private void topPortTargetMustNotBeAboveLongEdgeSource(LEdge edge) {
		// a target at a north port must not be positioned above the source of
		// the long edge
		if (edge.getTargetNode().isNorthSouthDummyForNorthPort()) {
			// A hard constraint, unlike the weighted terms around it.
			solverWrapper.addGreaterOrEqual(problemWrapper.getTargetPos(edge),
					problemWrapper.getLongEdgeSourcePos(edge));

		}
	}

	private void preferLongEdgeDummiesToBeMerged() {
		// Rewards, with weight -1,000, each node allowed zero distance to its lower neighbour when
		// both have the same top position.
		problemWrapper.getGraph().getNodesFromAllLayers().stream()
				.filter(n -> n.canHaveZeroDistanceToLowerNeighbor())
				.forEach(n -> preferLongEdgeDummiesToBeMerged(n, n.getLowerNeighbor()));
	}

	private void preferLongEdgeDummiesToBeMerged(LNode upper, LNode lower) {
		IntVar upperPos = problemWrapper.getNodeTopPos(upper);
		IntVar lowerPos = problemWrapper.getNodeTopPos(lower);
		BoolVar samePos = solverWrapper.isEqual(upperPos, lowerPos);
		solverWrapper.addObjectiveFactor(samePos, ObjectiveCoeffs.LONG_EDGE_DUMMIES_ARE_MERGED);
	}

	private void collectNormalAndLongEdges() {
		normalAndLongEdges = problemWrapper.getHorizontalEdgesToTreat().stream()
				.filter(e -> isStartOfNormalOrLongEdge(e)).map(e -> getEdgesOfLongEdge(e))
				.collect(Collectors.toList());
	}

	private static boolean isStartOfNormalOrLongEdge(LEdge edge) {
		LNode sourceNode = edge.getSourceNode();
		// An edge starts a chain when its source is not a long-edge dummy, or is one with more
		// than one target. Double edges to a long-edge dummy never start a chain.
		if ((!sourceNode.isLongEdge() || (sourceNode.isLongEdge() && sourceNode.getTargetNodes().size() > 1))
				&& !edge.isDoubleEdgeToLongEdgeDummy()) {
			return true;
		}
		return false;
	}

	private static List<LEdge> getEdgesOfLongEdge(LEdge startEdge) {
		List<LEdge> edgesOfLongEdge = new ArrayList<>();
		edgesOfLongEdge.add(startEdge);
		LNode currentNode = startEdge.getTargetNode();
		// Follows single-target dummies, ignoring double edges. It stops before the first
		// non-horizontal edge, which is left out of the chain.
		while (currentNode.isLongEdge() && currentNode.getTargetNodes().size() == 1) {
			LEdge currentEdge = currentNode.getOutgoingEdgesAsList().stream()
					.filter(e -> !e.isDoubleEdgeToLongEdgeDummy()).findFirst().get();
			if (!currentEdge.isHorizontal()) {
				break;
			}
			edgesOfLongEdge.add(currentEdge);
			currentNode = currentEdge.getTargetNode();
		}
		return edgesOfLongEdge;
	}

	private void yLengthOfEdgesShouldBeShort() {
		normalAndLongEdges.forEach(e -> yLengthOfNormalOrLongEdgeShouldBeShort(e));
	}

	private void yLengthOfNormalOrLongEdgeShouldBeShort(List<LEdge> partEdges) {
		LEdge firstEdge = partEdges.get(0);
		LEdge lastEdge = partEdges.get(partEdges.size() - 1);
		// Measured from the first source port to the last target port, so a whole chain counts as
		// one vertical run.
		LinearExpr diffUp = problemWrapper.getPosDiff(firstEdge.getSource(), lastEdge.getTarget());
		LinearExpr diffDown = CpSolverWrapper.neg(diffUp);
		yLengthOfNormalOrLongEdgeShouldBeShort(diffUp, diffDown, firstEdge);
	}

	private void yLengthOfNormalOrLongEdgeShouldBeShort(LinearExpr diffUp, LinearExpr diffDown, LEdge firstEdge) {
		List<LPort> targetPortsInNextLayer = firstEdge.getSource().getDistinctConnectedPortsInOtherLayer();
		// A non-split edge is charged in both directions, a split edge to the highest port only
		// upward, and one to the lowest only downward. Middle split edges get no length term.
		if (targetPortsInNextLayer.size() == 1) {
			Literal edgeGoesUp = edgeYDiffShouldBeShort(diffUp, ObjectiveCoeffs.EDGE_LENGTH_UP);
			Literal edgeGoesDown = edgeYDiffShouldBeShort(diffDown, ObjectiveCoeffs.EDGE_LENGTH_DOWN);
			// diff can never be up and down at the same time
			solverWrapper.addImplication(edgeGoesUp, edgeGoesDown.not());
			solverWrapper.addImplication(edgeGoesDown, edgeGoesUp.not());
		} else if (firstEdge.isSplitEdgeToHighestPort()) {
			edgeYDiffShouldBeShort(diffUp, ObjectiveCoeffs.EDGE_LENGTH_UP);
		} else if (firstEdge.isSplitEdgeToLowestPort()) {
			edgeYDiffShouldBeShort(diffDown, ObjectiveCoeffs.EDGE_LENGTH_DOWN);
		}
	}

	private Literal edgeYDiffShouldBeShort(LinearExpr yDiff, long coeff) {
		// Creates one soft literal for each threshold from 0 to 550. The implications below make
		// them a monotone ladder: exceeding 60 implies exceeding 30, 15 and 0. Example: an upward
		// run of 100 exceeds 0, 15, 30 and 60, costing 4 × 20,000 = 80,000. The returned
		// threshold-0 literal marks movement in that direction at all.
		List<Literal> isLonger = EDGE_Y_LENGTH_THRESHOLDS.stream()
				.map(t -> solverWrapper.shouldBeLessOrEqualFast(yDiff, t, coeff))
				.collect(Collectors.toList());
		for (int ixLonger = 1; ixLonger < isLonger.size(); ixLonger++) {
			Literal prev = isLonger.get(ixLonger-1);
			Literal curr = isLonger.get(ixLonger);
			solverWrapper.addImplication(prev.not(), curr.not());
			solverWrapper.addImplication(curr, prev);
		}
		return isLonger.get(0);
	}

	private void longEdgesShouldNotHaveMultipleBends() {
		normalAndLongEdges.stream().forEach(e -> longEdgeShouldNotHaveMultipleBends(e));
	}

	private void longEdgeShouldNotHaveMultipleBends(List<LEdge> partEdges) {
		// Only chains of two or more segments apply. Their summed up and down literals have a soft
		// limit of 1, with weight 200,000.
		if (partEdges.size() > 1) {
			LinearArgument numBends = getNumBends(partEdges);
			solverWrapper.shouldBeLessOrEqualFast(numBends, 1, ObjectiveCoeffs.MORE_THAN_ONE_BEND_IN_LONG_EDGE);
		}
	}

	private LinearArgument getNumBends(List<LEdge> edges) {
		return LinearExpr.sum(getBendsOfEdges(edges));
	}

	/**
	 * Every edge in the chain must already have an entry in bendMap.
	 */
	private LinearArgument[] getBendsOfEdges(List<LEdge> edges) {
		List<LinearArgument> bends = new ArrayList<>();
		edges.forEach(e -> {
			bends.add(bendMap.get(e).getUp());
			bends.add(bendMap.get(e).getDown());
		});
		return bends.stream().toArray(i -> new LinearArgument[i]);
	}

	private void nodesMustHaveCorrectYOrderAndDistance() {
		problemWrapper.getNodesToKeepDistanceToLowerNeighbor()
				.forEach(n -> nodeMustKeepYDistanceToLowerNeighbor(n));
	}

	private void nodeMustKeepYDistanceToLowerNeighbor(LNode node) {
		LinearArgument topTopDistance = problemWrapper.getTopTopDistanceToLowerNeighbor(node);
		ensureMinYDistanceToLowerNeighbor(topTopDistance, node);
		nodeShouldHavePreferredYDistanceToLowerNeighbor(topTopDistance, node);
	}

	private void ensureMinYDistanceToLowerNeighbor(LinearArgument topTopDistance, LNode node) {
		double minTopTopDistance = node.getMinTopTopDistanceToLowerNeighbor();
		// A hard lower bound. The cast drops any fraction, so 12.7 becomes 12.
		solverWrapper.addGreaterOrEqual(topTopDistance, (long) minTopTopDistance);
	}

	private void nodeShouldHavePreferredYDistanceToLowerNeighbor(LinearArgument topTopDistance, LNode node) {
		long preferredTopTopDistance = (long) node.getPreferredTopTopDistanceToLowerNeighbor();
		// Soft, with weight 200,000,000, for each unit-free shortfall literal the wrapper creates.
		solverWrapper.shouldBeGreaterOrEqualFast(topTopDistance, preferredTopTopDistance,
				ObjectiveCoeffs.NODE_NODE_DISTANCE_IS_BELOW_PREFERRED_DISTANCE);
		// Some nodes can have a top top distance of 0 to their lower neighbor,
		// but most nodes should keep the preferred distance
		someNodesCanAlsoHaveNoTopTopDistanceToLowerNeighbor(topTopDistance, node);
	}

	private void someNodesCanAlsoHaveNoTopTopDistanceToLowerNeighbor(LinearArgument topTopDistance, LNode node) {
		if (node.canHaveZeroDistanceToLowerNeighbor()) {
			BoolVar noTopTopDistance = solverWrapper.isEqual(topTopDistance, LinearExpr.constant(0));
			// The negated weight balances a single shortfall penalty of the same size when the
			// distance is exactly 0.
			solverWrapper.addObjectiveFactor(noTopTopDistance, - ObjectiveCoeffs.NODE_NODE_DISTANCE_IS_BELOW_PREFERRED_DISTANCE);
		}
	}

	private void treatEdgePairsToBeSymmetricalInYDirection() {
		List<EdgePair> edgePairs = problemWrapper.getEdgePairsToBeSymmetricalInYDirection();
		if (!symmetricalEdgeTreatmentCausesRuntimeProblems(edgePairs)) {
			edgePairs.forEach(p -> edgesShouldBeSymmetricalInYDirection(p.getFirst(), p.getSecond()));
		}
	}

	private boolean symmetricalEdgeTreatmentCausesRuntimeProblems(List<EdgePair> edgePairsToBeSymmetrical) {
		double numNodes = problemWrapper.getNodesFromAllLayers().size();
		// Example: 20 pairs × 50 nodes = 1,000 > 800, so every pair is skipped. 10 pairs × 50
		// nodes = 500 keeps them.
		if (edgePairsToBeSymmetrical.size() * numNodes > THRESHOLD_FOR_SYMMETRY_TREATMENT) {
			return true;
		}
		return false;
	}

	private void edgesShouldBeSymmetricalInYDirection(PEdge upperEdge, PEdge lowerEdge) {
		LinearExpr diffDownUpperEdge = problemWrapper.getPosDiff(upperEdge.getTarget(), upperEdge.getSource());
		LinearExpr diffUpLowerEdge = problemWrapper.getPosDiff(lowerEdge.getSource(), lowerEdge.getTarget());
		// Compares how far the upper edge drops with how far the lower edge rises. Example: a drop
		// of 40 and a rise of 43 give -3, which is within tolerance.
		LinearExpr diff = CpSolverWrapper.minusFast(diffDownUpperEdge, diffUpLowerEdge);
		int tolerance = 5;
		BoolVar diffWithinTolerance = solverWrapper.newBoolVar("diffWithinTolerance");
		// Enforced in one direction only. When the flag is true, |diff| ≤ 5 must hold; when it is
		// false, nothing is required, but the 6,000,000,000,000 penalty applies.
		solverWrapper.addLessOrEqual(diff, tolerance).onlyEnforceIf(diffWithinTolerance);
		solverWrapper.addGreaterOrEqual(diff, -tolerance).onlyEnforceIf(diffWithinTolerance);
		solverWrapper.addObjectiveFactor(diffWithinTolerance.not(), ObjectiveCoeffs.EDGE_PAIR_SYMMETRICAL_IN_Y_DIRECTION);
	}

	private void avoidTripleBranches() {
		// Groups the treated horizontal edges by their source port.
		Map<LPort, List<LEdge>> edgesOfSourcePorts = problemWrapper.getHorizontalEdgesToTreat().stream()
				.collect(Collectors.groupingBy(e -> e.getSource()));
		edgesOfSourcePorts.keySet().forEach(s -> avoidTripleBranches(s, edgesOfSourcePorts.get(s)));
	}

	private void avoidTripleBranches(LPort sourcePort, List<LEdge> edges) {
		// Applies only to ports with more than two edges going to more than two distinct targets.
		// Such a port requires one split edge to the lowest port and one to the highest port.
		if (edges.size() > 2 && edges.stream().map(e -> e.getTarget()).distinct().count() > 2) {
			LEdge lowestEdge = edges.stream().filter(e -> e.isSplitEdgeToLowestPort()).findFirst().get();
			LEdge highestEdge = edges.stream().filter(e -> e.isSplitEdgeToHighestPort()).findFirst().get();
			Stream<LEdge> middleEdges = edges.stream().filter(e -> e != lowestEdge && e != highestEdge);
			middleEdges.forEach(e -> avoidTripleBranch(e, lowestEdge, highestEdge));
		}
	}

	/*
	 * drawback of the following strategy: lowestEdge and highestEdge are given
	 * a priori and thus these edge bends are not necessarily minimized as if
	 * another set of lowestEdge and highestEdge could lead to a better
	 * solution...
	 */
	private void avoidTripleBranch(LEdge middleEdge, LEdge lowestEdge, LEdge highestEdge) {
		// The clause requires at least one of these: the lowest edge does not bend down, the
		// highest does not bend up, or the middle edge bends. The middle edge cannot stay straight
		// while both outer edges bend away.
		List<Literal> waysToAvoidTripleBranch = new ArrayList<>();
		waysToAvoidTripleBranch.add(bendMap.get(lowestEdge).getDown().not());
		waysToAvoidTripleBranch.add(bendMap.get(highestEdge).getUp().not());
		waysToAvoidTripleBranch.add(bendMap.get(middleEdge).getUp());
		waysToAvoidTripleBranch.add(bendMap.get(middleEdge).getDown());
		solverWrapper.addOr(waysToAvoidTripleBranch);
	}

}

/*
 * Adds constraints and objective terms to an integer solver that fix or reward the relative layer
 * order of the given nodes, using the layer variables in nodeToLayerMap. The constructor runs
 * three passes in a fixed order. The pairwise edge pass makes one back-edge indicator per node
 * pair with horizontal edges and records it for each of those edges in isBackEdgeMap. The branch
 * pass then reads that map for ports with several outgoing edges, so it must run after the edge
 * pass. The last pass adds a small penalty when a Goto dummy is not left of its From dummy.
 */
package com.pelnotra.MoRe_elk.alg.layered.p2layers.mes;

import com.google.ortools.linearsolver.MPVariable;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.ortools.MPSolverWrapperInt;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OrderProblem {

	/**
	 * Penalty per back edge, multiplied by the number of edges between the pair and possibly by
	 * the 0.9 delay-node factor.
	 */
	private static final double COEFF_BACK_EDGE = 100;
	private static final double COEFF_BACK_EDGE_ATTENUATION_FACTOR_FOR_DELAY_NODE = 0.9;
	private static final double COEFF_ADDITIONAL_BACK_EDGE_BRANCH = 1.0;
	private static final double COEFF_GOTO_NOT_LEFT_OF_FROM = 1.0;

	private MPSolverWrapperInt solver;
	private List<LNode> nodes;
	private Map<LNode, MPVariable> nodeToLayerMap;
	/**
	 * Written by treatHorizontalEdges and read by treatBranchedEdges; all edges between one node
	 * pair in one direction share a single indicator.
	 */
	private Map<LEdge, MPVariable> isBackEdgeMap = new HashMap<>();

	public OrderProblem(final MPSolverWrapperInt solver, final List<LNode> nodes,
			final Map<LNode, MPVariable> nodeToLayerMap) {
		this.solver = solver;
		this.nodes = nodes;
		this.nodeToLayerMap = nodeToLayerMap;
		addConstraintsAndObjectivesToSolver();
	}

	private void addConstraintsAndObjectivesToSolver() {
		treatEdgesBetweenNodes();
		treatBranchedEdges();
		treatGotoFromNodes();
	}

	private void treatEdgesBetweenNodes() {
		// Each unordered pair is visited once (j > i), and the pair method handles both directions
		// itself.
		for (int i = 0; i < nodes.size(); i++) {
			for (int j = i + 1; j < nodes.size(); j++) {
				treatEdgesBetweenNodes(nodes.get(i), nodes.get(j));
			}
		}
	}

	private void treatEdgesBetweenNodes(final LNode a, final LNode b) {
		final List<LEdge> edges = a.getEdgesConnectedWith(b);
		if (!edges.isEmpty()) {
			// The branches are tried in order, so a wide-node dummy pair never reaches the
			// separate-node rules below.
			if (areDummiesOfSameWideNode(a, b)) {
				treatEdgesBetweenDummiesOfSameWideNode(a, b, edges);
			} else if (a.isLastSeparate() && b.isLastSeparate() || a.isFirstSeparate() && b.isFirstSeparate()) {
				haveToBeInSameLayer(a, b);
			} else if (a.isFirstSeparate() || b.isLastSeparate()) {
				hasToBeLeftFrom(a, b);
			} else if (b.isFirstSeparate() || a.isLastSeparate()) {
				hasToBeLeftFrom(b, a);
			} else {
				// Called twice with the roles swapped, so edges that should enter a from the left
				// and edges that should enter b from the left each get their own penalty.
				treatEdgesOnLeftSideOfFirstNode(a, b, edges);
				treatEdgesOnLeftSideOfFirstNode(b, a, edges);
			}
		}
	}

	private static boolean areDummiesOfSameWideNode(final LNode a, final LNode b) {
		if (a.isWideNode() && b.isWideNode() && a.getOriginalWideNode().equals(b.getOriginalWideNode())) {
			return true;
		}
		return false;
	}

	private void treatEdgesBetweenDummiesOfSameWideNode(final LNode a, final LNode b,
			final List<LEdge> edges) {
		// Only the first edge's direction decides which dummy comes first.
		if (edges.get(0).getTargetNode().equals(b)) {
			hasToBeDirectlyLeftFrom(a, b);
		} else {
			hasToBeDirectlyLeftFrom(b, a);
		}
	}

	private void hasToBeDirectlyLeftFrom(final LNode a, final LNode b) {
		// Same call as hasToBeLeftFrom, but with an upper bound of 1, so the gap is pinned to
		// exactly one layer.
		solver.diffHasToBeInRange(getLayer(b), getLayer(a), 1.0, 1.0);
	}

	private void haveToBeInSameLayer(final LNode a, final LNode b) {
		solver.diffHasToBe(getLayer(a), getLayer(b), 0.0);
	}

	private void hasToBeLeftFrom(final LNode a, final LNode b) {
		// The bounds run from 1 to nodes.size()-1, for example 1..4 with five nodes.
		solver.diffHasToBeInRange(getLayer(b), getLayer(a), 1.0, nodes.size()-1.0);
	}

	private MPVariable getLayer(final LNode node) {
		return nodeToLayerMap.get(node);
	}

	private void treatEdgesOnLeftSideOfFirstNode(final LNode a, final LNode b,
			final List<LEdge> edges) {
		final List<LEdge> edgesOnLeftSideOfA = edges.stream()
			.filter(e -> edgeShouldBeOnLeftSide(e, a))
			.collect(Collectors.toList());
		if (!edgesOnLeftSideOfA.isEmpty()) {
			treatHorizontalEdges(b, a, edgesOnLeftSideOfA);
		}
	}

	private static boolean edgeShouldBeOnLeftSide(final LEdge edge, final LNode node) {
		final PortSide fromSide = edge.getSourceSide();
		final PortSide toSide = edge.getTargetSide();
		// EAST→WEST counts as left-to-right and WEST→EAST as right-to-left; WEST→WEST and
		// EAST→EAST are neither, because the sides are equal.
		final boolean edgeShouldBeFromLeftToRight = toSide != PortSide.EAST && fromSide != PortSide.WEST;
		final boolean edgeShouldBeFromRightToLeft = !edgeShouldBeFromLeftToRight && fromSide != toSide;
		// True when the edge meets node on its left side: node is the target of a left-to-right
		// edge or the source of a right-to-left one.
		if (edge.getTargetNode() == node && edgeShouldBeFromLeftToRight
				|| edge.getSourceNode() == node && edgeShouldBeFromRightToLeft) {
			return true;
		}
		return false;
	}

	private void treatHorizontalEdges(final LNode left, final LNode right,
			final List<LEdge> edges) {
		// One indicator from makeIsLessThanOrEqualToVar(right, left) covers every edge of the
		// pair.
		final MPVariable isBackEdge = solver.makeIsLessThanOrEqualToVar(getLayer(right), getLayer(left));
		double delayNodeAttenuation = shouldCoeffBackEdgeBeAttenuated(left, right) ? COEFF_BACK_EDGE_ATTENUATION_FACTOR_FOR_DELAY_NODE : 1.0;
		// For example, three edges give a weight of 300, or 100 * 0.9 * 3 = 270 when attenuated.
		solver.setObjectiveCoeff(isBackEdge, COEFF_BACK_EDGE * delayNodeAttenuation * edges.size());
		edges.forEach(e -> isBackEdgeMap.put(e, isBackEdge));
	}

	
	private boolean shouldCoeffBackEdgeBeAttenuated(LNode left, LNode right) {
		if (left.isDelayNode() && !left.hasTrueNorthSouthPort() && isNoneOfTargetNodesGotoNode(left)
				&& left.isInSameFeedbackLoopAs(right)) {
			return true;
		}
		return false;
	}

	private boolean isNoneOfTargetNodesGotoNode(LNode left) {
		// The Goto literal is the receiver of equals, so a null block parameter simply fails the
		// match.
		return left.getTrueTargetNodesSkippingLongEdgeDummies().stream().noneMatch(n -> "Goto".equals(n.getMesBlockParam("BlockType")));
	}

	private void treatBranchedEdges() {
		final Stream<LPort> portsWithBranchedEdges = nodes.stream()
			.flatMap(n -> n.getPorts().stream())
			.filter(p -> p.getOutgoingEdges().size() > 1);
		portsWithBranchedEdges.forEach(p -> treatBranchedEdges(p));
	}

	private void treatBranchedEdges(LPort port) {
		// Edges without an indicator are dropped, and edges that share an indicator add it more
		// than once.
		final List<MPVariable> outgoingEdgesAreBackEdges = getOutgoingEdgesOfPortAreBackEdgesList(port);
		final MPVariable sumOfBackEdges = solver.makeSumVar(outgoingEdgesAreBackEdges);
		final MPVariable sumOfBackEdgesMinus1 = solver.makeDiffVar(sumOfBackEdges, 1);
		final MPVariable sumOfBackEdgesMinus1Pos = solver.makePosVar(sumOfBackEdgesMinus1);
		// If makePosVar gives the positive part, three back edges make sum−1 = 2, so −200 cancels
		// two of the three per-edge penalties and +2 adds 1 for each extra branch.
		solver.setObjectiveCoeff(sumOfBackEdgesMinus1Pos, -COEFF_BACK_EDGE);
		solver.setObjectiveCoeff(sumOfBackEdgesMinus1, COEFF_ADDITIONAL_BACK_EDGE_BRANCH);
	}

	private List<MPVariable> getOutgoingEdgesOfPortAreBackEdgesList(LPort port) {
		return port.getOutgoingEdges().stream().map(e -> isBackEdgeMap.get(e)).filter(v -> v != null)
				.collect(Collectors.toList());
	}

	private void treatGotoFromNodes() {
		for (int i = 0; i < nodes.size(); i++) {
			LNode node1 = nodes.get(i);
			// All ordered pairs are checked, because the Goto/From relation has a direction.
			for (int j = 0; j < nodes.size(); j++) {
				LNode node2 = nodes.get(j);
				if (node1.isLastGotoWideNodeDummyWithFirstFromWideNodeDummy(node2)) {
					gotoShouldBeLeftOfFromNode(node1, node2);
				}
			}
		}
	}

	private void gotoShouldBeLeftOfFromNode(LNode gotoNode, LNode fromNode) {
		MPVariable gotoIsNotLeftOfFrom = solver.makeIsLessThanOrEqualToVar(getLayer(fromNode), getLayer(gotoNode));
		// The weight of 1 is small next to the back-edge weight of 100, so this only breaks ties.
		solver.setObjectiveCoeff(gotoIsNotLeftOfFrom, COEFF_GOTO_NOT_LEFT_OF_FROM);
	}

}

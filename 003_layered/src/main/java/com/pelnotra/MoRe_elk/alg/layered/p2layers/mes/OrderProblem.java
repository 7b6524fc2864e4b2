package com.pelnotra.MoRe_elk.alg.layered.p2layers.mes;

import com.google.ortools.linearsolver.MPVariable;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.ortools.MPSolverWrapperInt;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Creates and adds the problem of ordering the nodes horizontally, that is assigning them to
 * layers, to the solver.
 * Connected nodes get constraints on their layers and back edges are penalized in the objective.
 */
public class OrderProblem {
	/**
	 * Objective coefficient for each back edge.
	 */
	private static final double COEFF_BACK_EDGE = 100;
	
	/**
	 * Factor to reduce {@link OrderProblem#COEFF_BACK_EDGE} when a back edge is coming from a
	 * delay node to a normal node connected to targets of the delay node.
	 */
	private static final double COEFF_BACK_EDGE_ATTENUATION_FACTOR_FOR_DELAY_NODE = 0.9;
	
	/**
	 * Coefficient for each back edge when it in branches from the same port.
	 */
	private static final double COEFF_ADDITIONAL_BACK_EDGE_BRANCH = 1.0;
	
	/**
	 * Objective coefficient when a goto node is not left of its from node.
	 */
	private static final double COEFF_GOTO_NOT_LEFT_OF_FROM = 1;
	
	
	private MPSolverWrapperInt solver;
	private List<LNode> nodes;
	
	/**
	 * Layer variable for each node
	 */
	private Map<LNode, MPVariable> nodeToLayerMap;
	
	/**
	 * Dictionary storage MPVariables that should be 1 when the corresponding edge is a back edge
	 * and 0 otherwise.
	 */
	private Map<LEdge, MPVariable> isBackEdgeMap = new HashMap<>();

	public OrderProblem(MPSolverWrapperInt solver, List<LNode> nodes,
			Map<LNode, MPVariable> nodeToLayerMap) {
		this.solver = solver;
		this.nodes = nodes;
		this.nodeToLayerMap = nodeToLayerMap;
		
		// Every constraint and objective term is added here, so the solver holds the whole
		// ordering problem as soon as the constructor returns.
		addConstraintsAndObjectivesToSolver();
	}
	
	private void addConstraintsAndObjectivesToSolver() {
		// Edge handling must run before branch handling: treatBranchedEdges reads isBackEdgeMap,
		// which only treatHorizontalEdges fills.
		treatEdgesBetweenNodes();
		treatBranchedEdges();
		treatGotoFromNodes();
	}

	/**
	 * Checks all edges between all pairs of nodes.
	 * Adds constraints and objectives for the layers of connected nodes.
	 */
	private void treatEdgesBetweenNodes() {
		// Each unordered pair is visited once (j starts at i + 1), so both edge directions are
		// handled inside one call; for n nodes that is n*(n-1)/2 pairs, for example 10 pairs for 5
		// nodes.
		for (int i = 0; i < nodes.size(); i++) {
			for (int j = i + 1; j < nodes.size(); j++) {
				treatEdgesBetweenNodes(nodes.get(i), nodes.get(j));
			}
		}
	}

	private void treatEdgesBetweenNodes(LNode first, LNode second) {
		List<LEdge> edges = first.getEdgesConnectedWith(second);
		if (!edges.isEmpty()) {
			// Dummies of one wide node are tied to adjacent layers and take no back-edge penalty,
			// so this check comes before the separate-node rules.
			if (areDummiesOfSameWideNode(first, second)) {
				treatEdgesBetweenDummiesOfSameWideNode(first, second, edges);
			} else if (first.isLastSeparate() && second.isLastSeparate()
						|| first.isFirstSeparate() && second.isFirstSeparate()) {
				haveToBeInSameLayer(first, second);
			} else if (first.isFirstSeparate() || second.isLastSeparate()) {
				// A first-separate source or a last-separate target forces first strictly left of
				// second, whichever way the edges point.
				hasToBeLeftFrom(first, second);
			} else if (second.isFirstSeparate() || first.isLastSeparate()) {
				hasToBeLeftFrom(second, first);
			} else {
				// Called in both directions because the edges between the pair may point either
				// way; each call only takes the edges that belong on the left of its first
				// argument.
				treatEdgesOnLeftSideOfFirstNode(first, second, edges);
				treatEdgesOnLeftSideOfFirstNode(second, first, edges);
			}
		}
	}
	
	private static boolean areDummiesOfSameWideNode(LNode first, LNode second) {
		if (first.isWideNode()
				&& second.isWideNode()
				&& first.getOriginalWideNode().equals(second.getOriginalWideNode())) {
			return true;
		}
		return false;
	}

	private void treatEdgesBetweenDummiesOfSameWideNode(LNode first, LNode second, List<LEdge> edges) {
		// Only the first edge is inspected, so all edges between two dummies of the same wide node
		// are taken to point the same way.
		if (edges.get(0).getTargetNode().equals(second)) {
			hasToBeDirectlyLeftFrom(first, second);
		} else {
			hasToBeDirectlyLeftFrom(second, first);
		}
	}

	/**
	 * Create constraint that `second - first == 1`
	 */
	private void hasToBeDirectlyLeftFrom(LNode first, LNode second) {
		solver.diffHasToBeInRange(getLayer(second), getLayer(first), 1, 1);
	}

	/**
	 * Create constraint that `first - second == 0`
	 */
	private void haveToBeInSameLayer(LNode first, LNode second) {
		solver.diffHasToBe(getLayer(first), getLayer(second), 0);
	}

	/**
	 * Create constraint that `second - first >= 1`
	 */
	private void hasToBeLeftFrom(LNode first, LNode second) {
		// The upper bound lets the layer gap reach nodes.size() - 1; with 4 nodes the gap may be 1
		// to 3.
		solver.diffHasToBeInRange(getLayer(second), getLayer(first), 1,
				nodes.size() - 1);  // nodes.size() - 1 is maximal possible distance on diff.value
	}

	private MPVariable getLayer(LNode node) {
		return nodeToLayerMap.get(node);
	}

	private void treatEdgesOnLeftSideOfFirstNode(LNode first, LNode second, List<LEdge> edges) {
		List<LEdge> edgesOnLeftSideOfA = edges.stream().filter(e -> edgeShouldBeOnLeftSide(e, first))
											.collect(Collectors.toList());
		if (!edgesOnLeftSideOfA.isEmpty()) {
			treatHorizontalEdges(second, first, edgesOnLeftSideOfA);
		}
	}
	
	/**
	 * Checks if the given edge should be in the left side of the node, according to the port side
	 * assignments.
	 */
	private static boolean edgeShouldBeOnLeftSide(LEdge edge, LNode node) {
		PortSide fromSide = edge.getSourceSide();
		PortSide toSide = edge.getTargetSide();
		// An edge runs left to right unless it leaves a WEST port or enters an EAST port; it runs
		// right to left only when it fails that test and the two port sides differ, so WEST to
		// WEST and EAST to EAST give neither.
		boolean edgeShouldBeFromLeftToRight = toSide != PortSide.EAST && fromSide != PortSide.WEST;
		boolean edgeShouldBeFromRightToLeft = !edgeShouldBeFromLeftToRight && fromSide != toSide;
		
		return (edge.getTargetNode() == node && edgeShouldBeFromLeftToRight)
				|| (edge.getSourceNode() == node && edgeShouldBeFromRightToLeft);
	}
	
	private void treatHorizontalEdges(LNode left, LNode right, List<LEdge> edges) {
		// The variable is 1 when right's layer is not greater than left's, which means the edges
		// point backwards or sit in the same layer.
		MPVariable isBackEdge = solver.makeIsLessThanOrEqualToVar(getLayer(right), getLayer(left));		
		double delayNodeAttenuation = shouldCoeffBackEdgeBeAttenuated(left, right) ? COEFF_BACK_EDGE_ATTENUATION_FACTOR_FOR_DELAY_NODE : 1;
		
		// All edges between the pair share one variable, so the cost grows with their count; 3
		// edges cost 300, or 270 with the delay attenuation.
		solver.setObjectiveCoeff(isBackEdge, COEFF_BACK_EDGE * delayNodeAttenuation * edges.size());
		// The variable is recorded per edge so that branch handling can find it from the port.
		edges.forEach(e -> isBackEdgeMap.put(e, isBackEdge));
	}

	/**
	 * If the given back edge should have its priority reduced with an attenuation factor.
	 */
	private boolean shouldCoeffBackEdgeBeAttenuated(LNode left, LNode right) {
		if (left.isDelayNode()
				&& !left.hasNorthSouthPort()
				&& isNoneOfTargetNodesGotoNode(left)
				&& left.getTrueNode().getProperty(InternalProperties.TARGET_NODES_IN_PATH_THAT_LOOPS_BACK_TO_DELAY_NODE)
											.contains(right.getTrueNode())) {
			return true;
		}
		return false;
	}

	private boolean isNoneOfTargetNodesGotoNode(LNode left) {
		return left.getTrueTargetNodesSkippingLongEdgeDummies().stream()
					.noneMatch(n -> n.getMesBlockParam("BlockType").equals("Goto"));
	}

	/**
	 * Edges that leaves from the same port can branch into separate paths or merge later.
	 * It does not matter if these edges cross each other since they will be merged. We do not want
	 * to have edges crossing where they merge but all these merging edges can keep in any order they
	 * like as long as they are all at the same place.
	 */
	private void treatBranchedEdges() {
		Stream<LPort> portsWithBranchedEdges = nodes.stream().flatMap(n -> n.getPorts().stream())
				.filter(p -> p.getOutgoingEdges().size() > 1);
		portsWithBranchedEdges.forEach(p -> treatBranchedEdges(p));
	}

	private void treatBranchedEdges(LPort port) {
		List<MPVariable> outgoingEdgesAreBackEdges = getOutgoingEdgesOfPortAreBackEdgesList(port);

		MPVariable sumOfBackEdges = solver.makeSumVar(outgoingEdgesAreBackEdges);
		MPVariable sumOfBackEdgesMinus1 = solver.makeDiffVar(sumOfBackEdges, 1);
		// With k back edges among the branches, sumOfBackEdgesMinus1 is k-1 and the positive part
		// is max(k-1, 0).
		MPVariable sumOfBackEdgesMinus1Pos = solver.makePosVar(sumOfBackEdgesMinus1);
		// First and most important rule is to not have more than 1 back edge in branches
		// Even if it could be without crossing other back edges
		solver.setObjectiveCoeff(sumOfBackEdgesMinus1Pos, -COEFF_BACK_EDGE);
		// But if we must have more than one back edge than the rest should be minimalized
		// to not break the priority order so much that back edges do not cross
		solver.setObjectiveCoeff(sumOfBackEdgesMinus1, COEFF_ADDITIONAL_BACK_EDGE_BRANCH);
	}

	/**
	 * Returns a list with all existing variables isBackEdge of all outgoing edges from the given port.
	 */
	private List<MPVariable> getOutgoingEdgesOfPortAreBackEdgesList(LPort port) {
		return port.getOutgoingEdges().stream()
				.map(e -> this.isBackEdgeMap.get(e))
				.filter(v -> v != null)
				.collect(Collectors.toList());
	}
	
	/**
	 * For each goto node whose last wide node dummy belongs to the first dummy of a from node,
	 * adds an objective that the goto node should be left of the from node.
	 */
	private void treatGotoFromNodes() {
		for (int i = 0; i < nodes.size(); i++) {
			LNode node1 = nodes.get(i);
			// j starts at 0 because the goto/from relation is directional, so each ordered pair
			// must be tested.
			for (int j = 0; j < nodes.size(); j++) {
				LNode node2 = nodes.get(j);
				if (node1.isLastGotoWideNodeDummyWithFirstFromWideNodeDummy(node2)) {
					gotoShouldBeLeftOfFromNode(node1, node2);
				}
			}
		}
	}
	
	/**
	 * Penalizes in the objective when the goto node is not left of the from node.
	 * 
	 * @param gotoNode The last dummy node of the wide node of the goto block
	 * @param fromNode The first dummy node of the wide node of the from block
	 */
	private void gotoShouldBeLeftOfFromNode(LNode gotoNode, LNode fromNode) {
		// This is a soft preference; unlike the separate-node rules it adds no hard constraint.
		MPVariable gotoIsNotLeftOfFrom = solver.makeIsLessThanOrEqualToVar(getLayer(fromNode), getLayer(gotoNode));
		solver.setObjectiveCoeff(gotoIsNotLeftOfFrom, COEFF_GOTO_NOT_LEFT_OF_FROM);
	}
}

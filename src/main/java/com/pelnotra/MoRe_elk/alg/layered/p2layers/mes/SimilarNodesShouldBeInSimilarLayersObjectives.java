/*
 * Builds, for every node eligible for alignment, a weighted absolute layer-difference term toward
 * its most similar later node in the list. Similarity is the product of factors computed from an
 * earlier layering (getLayerWithoutSimilarity of finalLayeringProblem), data flow, block type,
 * size, port counts and flow direction, so any zero factor rules a pair out. maxSimilarNode and
 * maxSimilarity are scratch fields that are reset for each node, so the search and the objective
 * call for one node must run back to back. All work happens in the constructor, which checks for
 * interruption before each node.
 */
package com.pelnotra.MoRe_elk.alg.layered.p2layers.mes;

import com.google.ortools.linearsolver.MPVariable;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.alg.layered.ortools.MPSolverWrapperInt;
import com.pelnotra.MoRe_elk.core.options.Alignment;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.List;
import java.util.stream.Collectors;

// For each node to align, penalizes the layer distance to its most similar remaining node,
// weighted by that similarity.
public class SimilarNodesShouldBeInSimilarLayersObjectives {

	/**
	 * Multiplied by a similarity in (0, 1]; for example, a similarity of 0.5 gives 20000 per layer
	 * of difference.
	 */
	private static final double COEFF_SIMILAR_NODES_IN_SIMILAR_LAYERS = 40000.0;

	private FinalLayeringProblem finalLayeringProblem;
	private List<LNode> nodes;
	private MPSolverWrapperInt solver;

	private LNode maxSimilarNode;
	private double maxSimilarity;

	public SimilarNodesShouldBeInSimilarLayersObjectives(FinalLayeringProblem finalLayeringProblem, List<LNode> nodes, MPSolverWrapperInt solver) throws InterruptedException {
		this.finalLayeringProblem = finalLayeringProblem;
		this.nodes = nodes;
		this.solver = solver;
		similarNodesShouldBeInSimilarLayers();
	}

	private void similarNodesShouldBeInSimilarLayers() throws InterruptedException {
		// The last node is skipped because it has no later nodes to pair with.
		for (int ixNode = 0; ixNode < nodes.size() - 1; ixNode++) {
			MesUtilMethods.checkInterrupt();
			final LNode node = nodes.get(ixNode);
			if (isNodeToAlign(node)) {
				maxSimilarRemainingNodeShouldBeInSameLayer(node, ixNode);
			}
		}
	}

	private void maxSimilarRemainingNodeShouldBeInSameLayer(final LNode node, final int ixNode) {
		determineMaxSimilarNodeInRemainingNodes(node, ixNode);
		// A zero means no later eligible node had positive similarity, so no term is added.
		if (maxSimilarity > 0) {
			MPVariable absLayerDiff = solver.makeAbsDiffVar(finalLayeringProblem.getLayer(node), finalLayeringProblem.getLayer(maxSimilarNode));
			solver.setObjectiveCoeff(absLayerDiff, COEFF_SIMILAR_NODES_IN_SIMILAR_LAYERS * maxSimilarity);
		}
	}

	private void determineMaxSimilarNodeInRemainingNodes(final LNode node, final int ixNode) {
		maxSimilarNode = null;
		maxSimilarity = 0;
		for (int ixCurrentNode = ixNode + 1; ixCurrentNode < nodes.size(); ixCurrentNode++) {
			final LNode currentNode = nodes.get(ixCurrentNode);
			if (isNodeToAlign(currentNode)) {
				final double currentSimilarity = getNodeSimilarity(node, currentNode);
				// The comparison is strict, so on ties the earliest node in the list wins.
				if (currentSimilarity > maxSimilarity) {
					maxSimilarNode = currentNode;
					maxSimilarity = currentSimilarity;
				}
			}
		}
	}

	private static boolean isNodeToAlign(final LNode node) {
		if (node.isFirstSeparate() || node.isLastSeparate()) {
			return false;
		}
		// Wide-node dummies count only as the first dummy of a left-aligned node or the last dummy
		// of a right-aligned one.
		if (node.isWideNode() && !isFirstWideNodeToAlignLeft(node) && !isLastWideNodeToAlignRight(node)) {
			return false;
		}
		return true;
	}

	private static boolean isFirstWideNodeToAlignLeft(final LNode node) {
		if (node.getProperty(LayeredOptions.ALIGNMENT).equals(Alignment.LEFT) && node.isFirstNonLabelWideNodeDummy()) {
			return true;
		}
		return false;
	}

	private static boolean isLastWideNodeToAlignRight(final LNode node) {
		if (node.getProperty(LayeredOptions.ALIGNMENT).equals(Alignment.RIGHT) && node.isLastNonLabelWideNodeDummy()) {
			return true;
		}
		return false;
	}

	private double getNodeSimilarity(final LNode a, final LNode b) {
		double similarity = 1;
		similarity *= getLayerSimilarity(a, b);
		similarity *= getDataFlowSimilarity(a, b);
		similarity *= getBlockTypeSimilarity(a, b);
		similarity *= getWidthSimilarity(a, b);
		// Height is damped by a fourth root and west ports by a square root; for example, a height
		// similarity of 0.5 contributes about 0.84.
		similarity *= Math.pow(getHeightSimilarity(a, b), 0.25);
		similarity *= Math.pow(getNumWestPortsSimilarity(a, b), 0.5);
		similarity *= getNumTopPortsSimilarity(a, b);
		similarity *= getFlippedNodeSimilarity(a, b);
		return similarity;
	}

	private double getLayerSimilarity(final LNode a, final LNode b) {
		if (areSourceEndNodesWithDifferentTargetsAndTooLittleOverlap(a, b)) {
			return 0;
		}
		return getLayerSimilarityForOtherNodes(a, b);
	}

	private boolean areSourceEndNodesWithDifferentTargetsAndTooLittleOverlap(final LNode a, final LNode b) {
		// Source end nodes with different targets whose wide spans overlap by less than 60 percent
		// get layer similarity 0.
		if (areSourceEndNodesWithDifferentTargets(a, b) && getOverlapPercentage(a, b) < 60.0) {
			return true;
		}
		return false;
	}

	private double getOverlapPercentage(final LNode a, final LNode b) {
		int leftA = getLayerWithoutSimilarity(a.getFirstWideNodeDummy());
		int rightA = getLayerWithoutSimilarity(a.getLastWideNodeDummy());
		int leftB = getLayerWithoutSimilarity(b.getFirstWideNodeDummy());
		int rightB = getLayerWithoutSimilarity(b.getLastWideNodeDummy());
		return getOverlapPercentage(leftA, rightA, leftB, rightB);
	}

	/**
	 * The overlap is measured against the shorter span; for example, A at 2..5 and B at 4..9
	 * overlap in 4..5, so 2 / 4 = 50 percent.
	 */
	private static double getOverlapPercentage(int leftA, int rightA, int leftB, int rightB) {
		final int maxLeft = Math.max(leftA, leftB);
		final int minRight = Math.min(rightA, rightB);
		if (minRight < maxLeft) {
			return 0;
		}
		final int overlapLength = minRight - maxLeft + 1;
		return overlapLength / (double) Math.min(rightA - leftA + 1, rightB - leftB + 1) * 100;
	}

	private double getLayerSimilarityForOtherNodes(final LNode a, final LNode b) {
		double relLayerDiff = getRelativeLayerDiff(a, b);
		// The value can be zero or negative after subtracting the wide-node count, and it is
		// always integral, so the checks below form an exact lookup table.
		if (relLayerDiff <= 0) {
			return 1.0;
		}
		if (relLayerDiff == 1) {
			return 0.9;
		}
		if (relLayerDiff == 2) {
			return 0.8;
		}
		if (relLayerDiff == 3) {
			return 0.6;
		}
		if (relLayerDiff == 4) {
			return 0.4;
		}
		if (relLayerDiff == 5) {
			return 0.15;
		}
		return 0.05;
	}

	private double getRelativeLayerDiff(final LNode a, final LNode b) {
		final int layerA = getLayerWithoutSimilarity(a);
		final int layerB = getLayerWithoutSimilarity(b);
		final int absLayerDiff = Math.abs(layerA - layerB);
		double relLayerDiff;
		if (areSourceEndNodesWithDifferentTargets(a, b)) {
			relLayerDiff = absLayerDiff;
		} else {
			// Wide nodes may differ by up to their dummy count minus one without penalty; for
			// example, a difference of 3 with at least 2 dummies each gives 2, then 0.8.
			final long minNumWideNodes = Math.min(a.getNumNonLabelWideNodeDummies(), b.getNumNonLabelWideNodeDummies());
			relLayerDiff = absLayerDiff - (minNumWideNodes - 1);
		}
		return relLayerDiff;
	}

	private static boolean areSourceEndNodesWithDifferentTargets(final LNode a, final LNode b) {
		// List equality depends on order, so the same targets in a different order count as
		// different.
		if (isSourceEndNode(a) && isSourceEndNode(b) && !a.getTrueTargetNodes().equals(b.getTrueTargetNodes())) {
			return true;
		}
		return false;
	}

	private static boolean isSourceEndNode(final LNode node) {
		if (!node.hasTrueSourceNodes() && node.hasTrueTargetNodes()) {
			return true;
		}
		return false;
	}

	private double getDataFlowSimilarity(final LNode a, final LNode b) {
		final List<LNode> targetNodesA = a.getTrueTargetNodes();
		final List<LNode> targetNodesB = b.getTrueTargetNodes();
		// Directly connected nodes are never aligned.
		if (targetNodesA.contains(b) || targetNodesB.contains(a)) {
			return 0.0;
		}
		// Equal targets are checked before the cascading test, so such pairs get 1.0 even though
		// they would also match the cascade test.
		if (areSourceEndNodesToAlign(a, b, targetNodesA, targetNodesB)) {
			return 1.0;
		}
		if (areSourceEndNodesConnectedToCascadingNodes(a, b, targetNodesA, targetNodesB)) {
			return 0.0;
		}
		if (areSingleFlippedNodesInFeedbackLoopsThatShouldNotBeAligned(a, b)) {
			return 0.0;
		}
		// All other pairs get 0.1, so only aligned source end nodes reach full data-flow
		// similarity.
		return 0.1;
	}

	private static boolean areSourceEndNodesToAlign(final LNode a, final LNode b, final List<LNode> targetNodesA,
			final List<LNode> targetNodesB) {
		if (isSourceEndNode(a) && isSourceEndNode(b) && targetNodesA.equals(targetNodesB)
				&& hasOutgoingEdgeLabel(a) == hasOutgoingEdgeLabel(b)) {
			return true;
		}
		return false;
	}

	private static boolean hasOutgoingEdgeLabel(final LNode node) {
		return node.getLastWideNodeDummy().getOutgoingEdgesAsList().stream().anyMatch(e -> e.getSource().labelWasRemovedByLabelMerger());
	}

	private boolean areSourceEndNodesConnectedToCascadingNodes(final LNode a, final LNode b, final List<LNode> targetNodesA,
			final List<LNode> targetNodesB) {
		if (isSourceEndNode(a) && isSourceEndNode(b)
				&& (getTrueTargetNodes(targetNodesA).containsAll(targetNodesB)
						|| getTrueTargetNodes(targetNodesB).containsAll(targetNodesA))) {
			return true;
		}
		return false;
	}

	private static List<LNode> getTrueTargetNodes(final List<LNode> nodes) {
		return nodes.stream().flatMap(n -> n.getTrueTargetNodes().stream()).collect(Collectors.toList());
	}

	private boolean areSingleFlippedNodesInFeedbackLoopsThatShouldNotBeAligned(final LNode a, final LNode b) {
		final int layerA = getLayerWithoutSimilarity(a);
		final int layerB = getLayerWithoutSimilarity(b);
		if (a.isSingleFlippedNodeInFeedbackLoop() && b.isSingleFlippedNodeInFeedbackLoop()
				&& (layerA > getMinLayerWithoutSimilarityOfSourceNodes(b) || layerB > getMinLayerWithoutSimilarityOfSourceNodes(a))) {
			return true;
		}
		return false;
	}

	private int getMinLayerWithoutSimilarityOfSourceNodes(final LNode node) {
		// getAsInt throws if the node has no true source nodes.
		return node.getTrueSourceNodes().stream().mapToInt(s -> getLayerWithoutSimilarity(s)).min().getAsInt();
	}

	public int getLayerWithoutSimilarity(final LNode node) {
		return finalLayeringProblem.getLayerWithoutSimilarity(node);
	}

	private static double getBlockTypeSimilarity(final LNode a, final LNode b) {
		final String blockTypeA = getBlockType(a);
		final String blockTypeB = getBlockType(b);
		// Types that differ keep a small nonzero factor rather than excluding the pair.
		if (!blockTypeA.equals(blockTypeB)) {
			return 0.15;
		}
		if (blockTypeA.equals("Goto") || blockTypeA.equals("From")) {
			// Goto and From blocks of the same type match fully only when they connect to the same
			// nodes.
			if (!a.getTrueConnectedNodes().equals(b.getTrueConnectedNodes())) {
				return 0.15;
			}
		}
		return 1.0;
	}

	private static String getBlockType(final LNode node) {
		final String origBlockType = node.getMesBlockParam("BlockType");
		// Missing types become "", so two untyped nodes count as the same type, and Reference is
		// treated as SubSystem.
		if (origBlockType == null) {
			return "";
		}
		if (origBlockType.equals("Reference")) {
			return "SubSystem";
		}
		return origBlockType;
	}

	private static double getWidthSimilarity(final LNode a, final LNode b) {
		final double widthA = a.getOrigin().getWidth();
		final double widthB = b.getOrigin().getWidth();
		return getSimilarity(widthA, widthB);
	}

	private static double getHeightSimilarity(final LNode a, final LNode b) {
		final double heightA = a.getOrigin().getHeight();
		final double heightB = b.getOrigin().getHeight();
		return getSimilarity(heightA, heightB);
	}

	private static double getNumWestPortsSimilarity(final LNode a, final LNode b) {
		final double numPortsA = getCountForWestPortsSimilarity(a);
		final double numPortsB = getCountForWestPortsSimilarity(b);
		return getSimilarity(numPortsA, numPortsB);
	}

	private static double getCountForWestPortsSimilarity(final LNode node) {
		double numWestPorts = node.getFirstWideNodeDummy().getNumWestPorts();
		// A node with no west ports but with north ports counts as 0.5, so it differs fully from a
		// node with no ports there (0 vs 0.5 gives 0).
		if (numWestPorts == 0 && node.hasTruePorts(PortSide.NORTH)) {
			numWestPorts += 0.5;
		}
		return numWestPorts;
	}

	private static double getSimilarity(final double a, final double b) {
		assert a >= 0;
		assert b >= 0;
		// Both zero means identical and avoids dividing by zero; otherwise, for example, 2 vs 3
		// gives 1 − 1/3 ≈ 0.67.
		if (Math.max(a, b) == 0) {
			return 1.0;
		}
		return 1.0 - Math.abs((a - b) / Math.max(a, b));
	}

	private static double getNumTopPortsSimilarity(final LNode a, final LNode b) {
		final boolean hasTopPortsA = a.hasTruePorts(PortSide.NORTH);
		final boolean hasTopPortsB = b.hasTruePorts(PortSide.NORTH);
		// The factor is halved when exactly one of the two nodes has north ports.
		if (hasTopPortsA ^ hasTopPortsB) {
			return 0.5;
		}
		return 1.0;
	}

	private static double getFlippedNodeSimilarity(final LNode a, final LNode b) {
		// A node whose flow runs west to east is never aligned with one whose flow runs east to
		// west.
		if (isLeftRightNode(a) && isRightLeftNode(b) || isRightLeftNode(a) && isLeftRightNode(b)) {
			return 0.0;
		}
		return 1.0;
	}

	private static boolean isLeftRightNode(final LNode node) {
		final List<LPort> westPorts = node.getTruePorts(PortSide.WEST);
		final List<LPort> eastPorts = node.getTruePorts(PortSide.EAST);
		// True only if some west input or east output exists, no west port has outgoing edges and
		// no east port has incoming edges.
		if ((!westPorts.stream().anyMatch(LPort::hasIncomingEdges)
				&& !eastPorts.stream().anyMatch(LPort::hasOutgoingEdges))
				|| (!westPorts.stream().noneMatch(LPort::hasOutgoingEdges)
						|| !eastPorts.stream().noneMatch(LPort::hasIncomingEdges))) {
			return false;
		}
		return true;
	}

	private static boolean isRightLeftNode(final LNode node) {
		final List<LPort> westPorts = node.getTruePorts(PortSide.WEST);
		final List<LPort> eastPorts = node.getTruePorts(PortSide.EAST);
		// Mirror of isLeftRightNode: true only if some west output or east input exists and no
		// west input or east output exists.
		if ((!westPorts.stream().anyMatch(LPort::hasOutgoingEdges)
				&& !eastPorts.stream().anyMatch(LPort::hasIncomingEdges))
				|| (!westPorts.stream().noneMatch(LPort::hasIncomingEdges)
						|| !eastPorts.stream().noneMatch(LPort::hasOutgoingEdges))) {
			return false;
		}
		return true;
	}

}

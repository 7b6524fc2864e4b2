/*
 * Collects pairs of nodes in adjacent layers that should be combined. It scans forward first (east
 * ports, successors) and then backward (west ports, predecessors). In each pass every node is
 * expanded once: its neighbours on the scanning side are sorted top to bottom, and each
 * consecutive pair is tested. A pair qualifies when both nodes hang only off that node through
 * directly stacked ports, and when, looking ahead, either their reachable regions stay separate or
 * their linear chains meet at one node with stacked ports. An accepted pair triggers further
 * scanning from both nodes and along their chains.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.core.options.PortSide;
import com.pelnotra.MoRe_elk.core.util.Pair;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;

public class NodeCombinerDetector {

	private LGraph graph;
	
	/**
	 * Accumulates over both passes, and markAsCombined skips duplicates; detect returns this same
	 * list.
	 */
	private List<Pair<LNode, LNode>> pairsToCombine = Lists.newArrayList();
	/**
	 * Direction of the current pass, which most methods read; detectCombinableNodes sets it before
	 * scanning.
	 */
	private boolean forward;
	/**
	 * Cleared at the start of each pass, so a node is expanded at most once per direction.
	 */
	private List<LNode> visited = Lists.newArrayList();
	private ReachableNodesDetector reachableNodesDetector = new ReachableNodesDetector();
	
	
	
	public NodeCombinerDetector(LGraph graph) {
		this.graph = graph;
	}
	
	public List<Pair<LNode, LNode>> detect() {
		// With one layer or none there are no adjacent layers, so the empty list is returned.
		if (graph.getLayers().size() > 1) {
			detectCombinableNodes(true);
			detectCombinableNodes(false);
		}
		
		return pairsToCombine;
	}
	
	
	private void detectCombinableNodes(boolean forward) {
		this.forward = forward;
		
		visited.clear();
		// detectFrom is also reached recursively from tryToCombineLookingForward, and the visited
		// check stops nodes reached there from being expanded a second time here.
		graph.getNodesFromAllLayers().forEach(n -> detectFrom(n));
	}

	private void detectFrom(LNode node) {
		if (markVisited(node)) {
			detectFromNewNode(node);
		}
	}
	
	private boolean markVisited(LNode node) {
		if (!visited.contains(node)) {
			visited.add(node);
			return true;
		}
		return false;
	}
	
	private void detectFromNewNode(LNode node) {
		List<LNode> connectedNodesTopToBottom = getConnectedNodesTopToBottom(node);
		MesUtilMethods.getConsecutivePairsAsStream(connectedNodesTopToBottom)
			.forEach(p -> tryToCombine(p.getFirst(), p.getSecond(), node));
	}
	
	private List<LNode> getConnectedNodesTopToBottom(LNode node) {
		// distinct keeps a node reached through several ports only once, at its first position
		// from the top.
		return node
			.getPortsSortedTopToBottom(forward ? PortSide.EAST : PortSide.WEST).stream()
			.flatMap(p -> p.getConnectedNodes(forward).stream())
			.distinct()
			.collect(Collectors.toList());
	}
	
	private void tryToCombine(LNode upperNode, LNode lowerNode, LNode previousNode) {
		if (shouldBeCombinedLookingBack(upperNode, lowerNode, previousNode)) {
			tryToCombineLookingForward(upperNode, lowerNode);
		}
	}
	
	private boolean shouldBeCombinedLookingBack(LNode upperNode, LNode lowerNode, LNode previousNode) {
		if (arePotentiallyCombinable(upperNode, lowerNode, previousNode.getLayer())
				&& shouldBeCombinedBasedOnConnectionsToSameNode(upperNode, lowerNode, previousNode)) {
			return true;
		}
		return false;
	}
	
	private boolean arePotentiallyCombinable(LNode upperNode, LNode lowerNode, Layer previousLayer) {
		if (upperNode == null || lowerNode == null) {
			return false;
		}
		if (isPotentiallyCombinable(upperNode, previousLayer) && isPotentiallyCombinable(lowerNode, previousLayer)) {
			return true;
		}
		return false;
	}
	
	private boolean isPotentiallyCombinable(LNode node, Layer previousLayer) {
		// The layer check ties the candidate to the layer that follows the previous node's layer
		// in the current direction.
		if (!node.isNorthSouthDummy()
				&& node.getLayer().equals(previousLayer.getNextLayer(forward))
				&& node.getConnectedNodes(!forward).size() == 1) {
			return true;
		}
		return false;
	}
	
	private boolean shouldBeCombinedBasedOnConnectionsToSameNode(LNode upperNode, LNode lowerNode, LNode connectedNode) {
		List<LPort> upperPortsAtConnectedNode = upperNode.getConnectedPortsAt(connectedNode);
		List<LPort> lowerPortsAtConnectedNode = lowerNode.getConnectedPortsAt(connectedNode);
		// The upper ports must lie strictly above the lower ports, and no other port on that side
		// may sit between them. Both lists are expected to be non-empty, because the min and max
		// lookups call getAsDouble.
		if (haveOneConnectedNodeEach(upperPortsAtConnectedNode)
				&& haveOneConnectedNodeEach(lowerPortsAtConnectedNode)
				&& areDirectlyAbove(upperPortsAtConnectedNode, lowerPortsAtConnectedNode)) {
			return true;
		}
		return false;
	}
	
	private static boolean haveOneConnectedNodeEach(List<LPort> ports) {
		return ports.stream().allMatch(p -> p.getConnectedNodes().size() == 1);
	}
	 
	private static boolean areDirectlyAbove(List<LPort> a, List<LPort> b) {
		if (areAbove(a, b) && noOtherPortsBetween(a, b)) {
			return true;
		}
		return false;
	}
	
	private static boolean areAbove(List<LPort> a, List<LPort> b) {
		if (getMaxPosY(a) < getMinPosY(b)) {
			return true;
		}
		return false;
	}
	
	private static double getMaxPosY(List<LPort> ports) {
		return getPosY(ports).max().getAsDouble();
	}
	
	private static double getMinPosY(List<LPort> ports) {
		return getPosY(ports).min().getAsDouble();
	}
	
	private static DoubleStream getPosY(List<LPort> ports) {
		return ports.stream().mapToDouble(p -> p.getPosition().y);
	}
	
	private static boolean noOtherPortsBetween(List<LPort> upperPorts, List<LPort> lowerPorts) {
		// Only the first upper port's node and side are consulted. With upper ports at y=10 and
		// y=20 and a lower port at y=40, any other port with y from 10 to 40 inclusive fails the
		// check.
		LNode node = upperPorts.get(0).getNode();
		double minPosYOfUpperPorts = getMinPosY(upperPorts);
		double maxPosYOfLowerPorts = getMaxPosY(lowerPorts);
		
		PortSide side = upperPorts.get(0).getSide();
		return node.getPortsAsStream(side)
				.allMatch(p -> upperPorts.contains(p)
						|| lowerPorts.contains(p)
						|| p.getPosition().y < minPosYOfUpperPorts
						|| p.getPosition().y > maxPosYOfLowerPorts);
	}
	
	
	private void tryToCombineLookingForward(LNode upperNode, LNode lowerNode) {
		if (couldOrShouldBeCombinedLookingForward(upperNode, lowerNode)) {
			// The pair is recorded before the recursion so that isCombined already sees it when
			// the chain step checks the next nodes.
			markAsCombined(upperNode, lowerNode);
			detectFrom(upperNode);
			detectFrom(lowerNode);
			tryToCombineNextNodes(upperNode, lowerNode);
		}
	}
	
	private boolean couldOrShouldBeCombinedLookingForward(LNode upperNode, LNode lowerNode) {
		if (!couldBeCombinedLookingForward(upperNode, lowerNode)
				&& !shouldBeCombinedLookingForward(upperNode, lowerNode)) {
			return false;
		}
		return true;
	}
	
	private boolean couldBeCombinedLookingForward(LNode upperNode, LNode lowerNode) {
		// Holds when, for both nodes, nothing reachable onward can be reached back from another
		// node in that node's layer. This includes the partner node, so the two regions must not
		// meet.
		if (forwardNodesHaveNoOtherBackwardNodeInLayer(upperNode)
				&& forwardNodesHaveNoOtherBackwardNodeInLayer(lowerNode)) {
			return true;
		}
		return false;
	}
	
	private boolean forwardNodesHaveNoOtherBackwardNodeInLayer(LNode node) {
		List<LNode> forwardNodes = reachableNodesDetector.detect(node, forward);
		return forwardNodes.stream().noneMatch(n -> hasOtherBackwardNodeInLayer(n, node));
	}
	
	private boolean hasOtherBackwardNodeInLayer(LNode startNode, LNode node) {
		List<LNode> backwardNodes = reachableNodesDetector.detect(startNode, !forward);
		return backwardNodes.stream().anyMatch(n -> n != node && n.getLayer() == node.getLayer());
	}
	
	private boolean shouldBeCombinedLookingForward(LNode upperNode, LNode lowerNode) {
		if (!isLinearNode(upperNode) || !isLinearNode(lowerNode)) {
			return false;
		}
		
		// isLinearNode has just ensured there is exactly one neighbour each way, so get(0) is that
		// neighbour.
		LNode nextUpperNode = upperNode.getConnectedNodes(forward).get(0);
		LNode nextLowerNode = lowerNode.getConnectedNodes(forward).get(0);
		
		// Walks both chains in step. While the next nodes differ, the walk moves on; once both
		// reach the same node, the stacked-port test is applied there. A non-linear node anywhere
		// on the way ends the walk with false.
		if (nextUpperNode == nextLowerNode) {
			return shouldBeCombinedBasedOnConnectionsToSameNode(upperNode, lowerNode, nextUpperNode);
		} else {
			return shouldBeCombinedLookingForward(nextUpperNode, nextLowerNode);
		}
	}
	
	private static boolean isLinearNode(LNode node) {
		if (node.isNorthSouthDummy() || node.hasNorthSouthPort()) {
			return false;
		}
		
		List<LNode> connectedNodesForward = node.getConnectedNodes(true);
		List<LNode> connectedNodesBackward = node.getConnectedNodes(false);
		// Uses absolute directions rather than the current pass, so a node counts as linear the
		// same way in both passes.
		if (connectedNodesForward.size() != 1 || connectedNodesBackward.size() != 1
				|| !connectedNodesForward.get(0).isOneLayerNextTo(node, true)
				|| !connectedNodesBackward.get(0).isOneLayerNextTo(node, false)) {
			return false;
		}
		return true;	
	}
	
	private void markAsCombined(LNode upperNode, LNode lowerNode) {
		Pair<LNode, LNode> newPair = new Pair<>(upperNode, lowerNode);
		if (!pairsToCombine.contains(newPair)) {
			pairsToCombine.add(newPair);
		}
	}
	
	private void tryToCombineNextNodes(LNode upperNode, LNode lowerNode) {
		// Takes the bottom-most next node of the upper node and the top-most next node of the
		// lower node, which are the two that face each other.
		LNode nextUpperNode = getNextNodeToTryToCombine(upperNode, l -> l.get(l.size() - 1));
		LNode nextLowerNode = getNextNodeToTryToCombine(lowerNode, l -> l.get(0));
		
		if (arePotentiallyCombinable(nextUpperNode, nextLowerNode, upperNode.getLayer())) {
			tryToCombineLookingForward(nextUpperNode, nextLowerNode);
		}
	}
	
	private LNode getNextNodeToTryToCombine(LNode node, Function<List<LNode>, LNode> getFirstOrLast) {
		List<LNode> nextNodes = getConnectedNodesTopToBottom(node);
		// Several next nodes are used only if every one of them is already paired; otherwise null
		// is returned, and arePotentiallyCombinable then rejects the pair.
		if (nextNodes.size() == 1) {
			return nextNodes.get(0);
		}
		if (nextNodes.size() > 1 && allCombined(nextNodes)) {
			return getFirstOrLast.apply(nextNodes);
		}
		return null;
	}
	
	private boolean allCombined(List<LNode> nodes) {
		return nodes.stream().allMatch(n -> isCombined(n));
	}
	
	private boolean isCombined(LNode node) {
		return pairsToCombine.stream().anyMatch(p -> p.getFirst().equals(node) || p.getSecond().equals(node));
	}

}

/*
 * Measures how many steps separate two nodes in a layered graph, following edges only toward
 * targets or only toward sources. The constructor indexes the graph's true nodes and builds a
 * neighbour-index set for every node. In that set, long-edge dummies, north/south dummies and
 * nodes with exactly one source and one target are replaced by their own neighbours. getDistance
 * then grows two breadth-first frontiers in lockstep, one from each node, and returns the round in
 * which one frontier touches a node the other has reached, or -1.
 */
package com.pelnotra.MoRe_elk.alg.layered.p4nodes.bk;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataFlowDistance {

	private boolean inTargetDirection;
	private List<LNode> nodes;
	private boolean[] visited;
	
	/**
	 * Parallel to nodes; a null entry means that node's set is not computed yet, which
	 * getAdjacency uses as its memo marker.
	 */
	private List<Set<Integer>> adjacencies;

	/**
	 * Current frontiers of the two searches, while the reached arrays below mark every node each
	 * search has touched in any round.
	 */
	private List<Integer> currentIndicesA;
	private List<Integer> currentIndicesB;
	private boolean[] nodesReachedByA;
	private boolean[] nodesReachedByB;
	private int counter;

	public DataFlowDistance(LGraph graph, boolean inTargetDirection) {
		this.inTargetDirection = inTargetDirection;
		initNodes(graph);
		fillAdjacencies();
	}

	/**
	 * Example with inTargetDirection true and edges A→X→B, where X has one source and one target:
	 * X is skipped, so A's set is {B}. Round 0 finds nothing, the advance puts B into A's
	 * frontier, and round 1 returns 1.
	 */
	public int getDistance(LNode nodeA, LNode nodeB) {
		initSearch(nodeA, nodeB);
		do {
			if(commonNodeFound())
				return counter;
			goToNextNodes();
		} while(!noNextNodes());
		return -1;
	}
	
	/**
	 * A negative distance marks two nodes whose searches never met.
	 */
	public static boolean isInvalid(int count) {
		return count<0? true : false;
	}


	private void initNodes(LGraph graph) {
		nodes = graph.getTrueNodesFromAllLayers();
		visited = new boolean[nodes.size()];
	}

	private void fillAdjacencies() {
		initAdjacancies();
		fillAdjacencyOfEachNode();
	}

	private void initAdjacancies() {
		adjacencies = Lists.newArrayList();
		nodes.stream().forEach(n -> adjacencies.add(null));
	}

	private void fillAdjacencyOfEachNode() {
		nodes.stream().forEach(node -> getAdjacency(node));
	}
	
	private Set<Integer> getAdjacency(LNode node) {
		// Neighbour sets are computed once per node and then reused, also when a skipped node is
		// reached again from another node.
		int ixNode = nodes.indexOf(node);
		if(adjacencies.get(ixNode) != null)
			return adjacencies.get(ixNode);
		Set<Integer> adjacency = getIndicesOfAdjacentNodes(node);
		adjacencies.set(ixNode, adjacency);
		return adjacency;
	}
	
	private Set<Integer> getIndicesOfAdjacentNodes(LNode node) {
		Set<Integer> ixAdjacentNodes = new HashSet<Integer>();
		for(LPort port : node.getTruePorts()) {
			for(LNode adjacentNode : getAdjacentNodes(port)) {
				if(!ixAdjacentNodes.contains(getIndex(adjacentNode))) {
					// a node to skip is replaced by its own adjacent nodes
					if(isNodeToSkip(adjacentNode) && (adjacencies.get(getIndex(adjacentNode)) != null || notVisited(adjacentNode))) {
						ixAdjacentNodes.addAll(getAdjacency(adjacentNode));
					} else {
						ixAdjacentNodes.add(getIndex(adjacentNode));
					}
				}
			}
		}
		// A north/south dummy left without neighbours falls back to the true node stored as its
		// ORIGIN.
		if(ixAdjacentNodes.isEmpty() && node.isNorthSouthDummy()) {
			LNode originOfNorthSouthDummy = ((LNode) node.getProperty(InternalProperties.ORIGIN)).getTrueNode();
			ixAdjacentNodes.add(getIndex(originOfNorthSouthDummy));
		}
		return ixAdjacentNodes;
	}

	private List<LNode> getAdjacentNodes(LPort port) {
		// A port whose PORT_DUMMY has edges in the search direction leads to that dummy instead of
		// to the port's own connections.
		if(isPortForNorthSouthDummy(port))
			return Arrays.asList(port.getProperty(InternalProperties.PORT_DUMMY));
		return getConnectedNodes(port, inTargetDirection);
	}
	
	private boolean isPortForNorthSouthDummy(LPort port) {
		LNode portDummy = port.getProperty(InternalProperties.PORT_DUMMY);
		if(portDummy == null || getEdges(portDummy, inTargetDirection).size() == 0)
			return false;
		return true;
	}
	
	private static List<LEdge> getEdges(LNode node, boolean inTargetDirection) {
		return inTargetDirection? node.getOutgoingEdgesAsList() : node.getIncomingEdgesAsList();
	}
	
	private static List<LNode> getConnectedNodes(LPort port, boolean inTargetDirection) {
		return inTargetDirection? port.getTrueTargetNodes() : port.getTrueSourceNodes();
	}
	
	private boolean isNodeToSkip(LNode node) {
		// A node is kept only if it is neither a long-edge nor a north/south dummy and it branches
		// or ends. Long-edge dummies are passed over when counting its sources and targets.
		if(!node.isLongEdge() && !node.isNorthSouthDummy() && isBranchingOrEnd(node))
			return false;
		return true;
	}
	
	private boolean isBranchingOrEnd(LNode node) {
		if(exactlyOneSourceNode(node) && exactlyOneTargetNode(node))
			return false;
		return true;
	}

	private boolean exactlyOneSourceNode(LNode node) {
		if(node.getTrueSourceNodesSkippingLongEdgeDummies().size() == 1)
			return true;
		return false;
	}

	private boolean exactlyOneTargetNode(LNode node) {
		if(node.getTrueTargetNodesSkippingLongEdgeDummies().size() == 1)
			return true;
		return false;
	}

	private boolean notVisited(LNode node) {
		int ixNode = getIndex(node);
		boolean wasVistedBefore = visited[ixNode];
		visited[ixNode] = true;
		return !wasVistedBefore;
	}

	private void initSearch(LNode nodeA, LNode nodeB) {
		int ixA = getIndex(nodeA);
		int ixB = getIndex(nodeB);
		currentIndicesA = Lists.newArrayList(ixA);
		currentIndicesB = Lists.newArrayList(ixB);
		nodesReachedByA = initReachedNodes(ixA);
		nodesReachedByB = initReachedNodes(ixB);
		counter = 0;
	}

	private boolean[] initReachedNodes(int ixNode) {
		boolean[] reachedNodes = new boolean[nodes.size()];
		reachedNodes[ixNode] = true;
		return reachedNodes;
	}

	private boolean commonNodeFound() {
		if(reachedNodesContainCurrentIndex(nodesReachedByB, currentIndicesA) || reachedNodesContainCurrentIndex(nodesReachedByA, currentIndicesB))
			return true;
		return false;
	}

	private boolean reachedNodesContainCurrentIndex(boolean[] nodesReached, List<Integer> currentIndices) {
		return currentIndices.stream().anyMatch(ixNode -> nodesReached[ixNode]);
	}

	private void goToNextNodes() {
		currentIndicesA = getNextIndices(currentIndicesA, nodesReachedByA);
		currentIndicesB = getNextIndices(currentIndicesB, nodesReachedByB);
		// Both searches advance together, so the count is the number of rounds until the frontiers
		// meet.
		counter++;
	}

	private List<Integer> getNextIndices(List<Integer> currentIndices, boolean[] nodesReached) {
		List<Integer> nextIndices = Lists.newArrayList();
		for(int ixCurrent : currentIndices) {
			for(int ixNext : adjacencies.get(ixCurrent)) {
				// Marking a node when it is queued keeps it from entering a frontier twice or
				// being revisited later.
				if(!nodesReached[ixNext]) {
					nextIndices.add(ixNext);
					nodesReached[ixNext] = true;
				}
			}
		}
		return nextIndices;
	}

	private boolean noNextNodes() {
		if(currentIndicesA.isEmpty() && currentIndicesB.isEmpty())
			return true;
		return false;
	}

	private int getIndex(LNode node) {
		// Mapping through getTrueNode lets callers pass a node that resolves to an indexed true
		// node.
		return nodes.indexOf(node.getTrueNode());
	}
}

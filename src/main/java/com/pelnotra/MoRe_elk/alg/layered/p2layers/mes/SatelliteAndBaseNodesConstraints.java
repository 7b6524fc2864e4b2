/*
 * Marks satellite nodes (nodes whose ports all sit on one east or west side, with one neighbour
 * and edges that reach its opposite side). It builds chains of single-in, single-out nodes that
 * lead away from satellites. Then, for each base node and side, it decides which non-satellite
 * neighbours must be kept at least one layer away and passes those pairs to
 * LayerBasedOnOrderProblem. All work runs in the constructor in a fixed order: satellite map,
 * chains, satellite bases east then west, then chain bases. Shared fields hold the current base,
 * side and candidate lists, which initForBaseAndSide resets before each side's checks.
 */
package com.pelnotra.MoRe_elk.alg.layered.p2layers.mes;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Results leave only through calls on layerBasedOnOrderProblem; the fields are working state for
 * one pass over the nodes.
 */
public class SatelliteAndBaseNodesConstraints {

	// Satellites are nodes whose ports are all on the east or all on the west side and that are connected
	// to exactly one other node.

	private static final double SATELLITE_WIDTH_THRESHOLD = 37.0;

	/**
	 * Gap assumed between vertically adjacent nodes when estimating stacked extents and free
	 * space; a stack of n nodes adds n - 1 gaps.
	 */
	private static final double MIN_VERTICAL_NODE_NODE_SPACING = 5.0;

	/**
	 * A non-satellite is distanced from a chain when its overlap height divided by the chain's
	 * total width exceeds this; e.g. overlap 12 over width 15 gives 0.8, which exceeds it.
	 */
	private static final double STACKING_HEIGHT_TO_SAT_CHAIN_WIDTH_RATIO = 0.6;

	/**
	 * Every node later looked up through isSatellite must be in this list, because the map is
	 * filled only from it.
	 */
	private List<LNode> nodes;
	private LayerBasedOnOrderProblem layerBasedOnOrderProblem;
	/**
	 * Filled for every node before any chain or base is processed.
	 */
	private Map<LNode, Boolean> isSatellite = new HashMap<>();
	/**
	 * Non-satellites on the base's satellite-facing side still awaiting a verdict; each judged
	 * group is removed, so a node is judged at most once per base side.
	 */
	private List<LNode> remainingNonSatellites;
	/**
	 * Rebuilt for each base and side; collects nodes whose gap from the satellites will be
	 * enforced.
	 */
	private List<LNode> nonSatellitesToBeDistanced = Lists.newArrayList();
	/**
	 * Never cleared, so it accumulates over all bases and sides; a later group touching one of
	 * these nodes is distanced instead of stacked.
	 */
	private List<LNode> nonSatellitesNotToBeDistanced = Lists.newArrayList();
	/**
	 * Chains found by determineSatelliteChain; a satellite whose neighbour is not a chain node
	 * gets none.
	 */
	private List<SatelliteChain> satelliteChains = Lists.newArrayList();
	private List<LNode> satellites; // satellites connected to the base on the current side
	/**
	 * Chain origins connected to the current base on the current side; set only while handling
	 * chains.
	 */
	private List<LNode> originOfSatelliteChainsOnSide;
	/**
	 * Nodes assumed to sit in the layer next to the base. It starts as the satellites and grows by
	 * each non-satellite that is not distanced. These nodes then count as occupied space in later
	 * checks.
	 */
	private List<LNode> nodesInAdjLayerOfBase = Lists.newArrayList();
	/**
	 * Base ports on the current side that carry edges, top to bottom; the port indices used
	 * throughout index this list.
	 */
	private List<LPort> portsOfBaseOnSatSide;
	/**
	 * Current base; the SatelliteChain constructor also writes it, so every pass sets it again
	 * before reading it.
	 */
	private LNode base;
	/**
	 * Side of the base facing the satellites; portSideOfSatellite is its opposite, the side of
	 * satellites and non-satellites that faces the base.
	 */
	private PortSide portSideOfBase;
	private PortSide portSideOfSatellite;
	/**
	 * Largest wide-node dummy count among the current west-side satellites; bounds the backward
	 * search depth.
	 */
	private int maxWideNodeDummiesInSatellites;
	/**
	 * Nodes reached leftward from the base within that depth; a left node with a target outside
	 * this set is distanced.
	 */
	private List<LNode> nodesLeftFromBaseInRangeOfMaxWideNodeDummies;

	
	public SatelliteAndBaseNodesConstraints(LayerBasedOnOrderProblem layerBasedOnOrderProblem, List<LNode> nodes) {
		this.layerBasedOnOrderProblem = layerBasedOnOrderProblem;
		this.nodes = nodes;
		// Everything is computed here; the instance has done all its work once the constructor
		// returns.
		setConstraintsForSatellitesAndSatelliteChainsAndNonSatellites();
	}

	private void setConstraintsForSatellitesAndSatelliteChainsAndNonSatellites() {
		// Order matters: chain detection and base detection read the isSatellite map, which must
		// be complete first.
		determineSatellites();
		determineSatelliteChain();

		// Satellite bases are handled before chain bases, and each base's east side before its
		// west side, so nonSatellitesNotToBeDistanced built earlier feeds later verdicts.
		getBaseNodesOfSatellites()
			.forEach(n -> setConstraintsForNonSatellitesToHandleSatellites(n));
		getBaseNodesOfSatelliteChains()
			.forEach(n -> setConstraintsForNonSatellitesToHandleSatelliteChains(n));
	}

	private void determineSatellites() {
		nodes.forEach(n -> isSatellite.put(n, determineSatellite(n)));
	}

	private boolean determineSatellite(LNode node) {
		// All five tests must hold, and the && chain stops at the first failure. The node has one
		// east or west port side and a single neighbour. Its connected ports sit at consecutive
		// indices. Every port's edge reaches a side other than its own, and the node is not marked
		// separate.
		if (		hasPortsOnEastXorWestSide(node)
				 && isConnectedToOnlyOneOtherNode(node)
				 && noOtherPortBetweenConnectedTargetPorts(node) 
				 && allConnectedEdgesHaveInAndOutportOnOppositeSides(node) 
				 && ! node.isSeparate()
				) {
			return true;
		}
		return false;
	}

	private static boolean hasPortsOnEastXorWestSide(LNode node) {
		if (allPortsAreOnSameSide(node) && isEastOrWestPort(node)) {
			return true;
		}
		return false;
	}
	private static boolean allPortsAreOnSameSide(LNode node) {
		// Exactly one distinct side passes, so a node with no true ports fails here and
		// isEastOrWestPort is never reached for it.
		if (node.getTruePorts().stream().map(n -> n.getSide()).distinct().count() == 1) {
			return true;
		}
		return false;
	}
	private static boolean isEastOrWestPort(LNode node) {
		// Only reached after allPortsAreOnSameSide, so the first port's side stands for all of
		// them.
		PortSide portSide = node.getTruePorts().get(0).getSide();
		return PortSide.isEastWest(portSide);
	}
	
	private static boolean isConnectedToOnlyOneOtherNode(LNode node) {
		if (node.getTrueConnectedNodes().size() == 1) {
			return true;
		}
		return false;
	}

	private boolean noOtherPortBetweenConnectedTargetPorts(LNode node) {
		// Side indices of the connected far ports, deduplicated and sorted. For example, 2, 3, 4
		// passes, while 2, 4 fails because index 3 lies between. Zero or one index passes.
		int[] ixOfConnectedPorts = node.getTrueConnectedPorts().stream()
				.mapToInt(p -> p.getTrueSideIndex())
				.distinct()
				.sorted()
				.toArray();
		for (int i = 0; i < ixOfConnectedPorts.length - 1; i++) {
			if (ixOfConnectedPorts[i+1] - ixOfConnectedPorts[i] != 1) {
				return false;
			}
		}
		return true;
	}

	private static boolean allConnectedEdgesHaveInAndOutportOnOppositeSides(LNode node) {
		PortSide portSide = node.getTruePorts().get(0).getSide();
		// allMatch also requires every port to have an edge, so an unconnected port disqualifies
		// the node.
		return node.getTruePorts().stream()
				.allMatch(p -> p.hasEdges() && ! portSide.equals(p.getFirstConnectedPort().getSide()));
	}

	private void determineSatelliteChain() {
		for (LNode n : nodes) {
			if (! isPartOfSatelliteChain(n) && isSatellite(n)) {
				createSatelliteChain(n);
			}
		}
	}

	private boolean isPartOfSatelliteChain(LNode node) {
		return satelliteChains.stream().anyMatch(chain -> chain.contains(node));
	}

	private boolean isSatellite(LNode node) {
		// Unboxes the map entry; a node not in the constructor's list has no entry and throws
		// NullPointerException here.
		return isSatellite.get(node);
	}

	private void createSatelliteChain(final LNode satellite) {
		List<LNode> followedNodes = Lists.newArrayList();
		boolean isForwardChain;
		// A satellite with no source nodes is followed forward through targets, otherwise backward
		// through sources; get(0) takes the single neighbour the satellite rule guarantees.
		if (satellite.getTrueSourceNodes().isEmpty()) {
			followForward(satellite.getTrueTargetNodes().get(0), followedNodes);
			isForwardChain = true;
		} else {
			followBackward(satellite.getTrueSourceNodes().get(0), followedNodes);
			isForwardChain = false;
		}
		// If the neighbour is not a chain node nothing was followed, and the satellite is handled
		// as a plain satellite by the base logic instead.
		if (! followedNodes.isEmpty()) {
			satelliteChains.add(new SatelliteChain(satellite, followedNodes, isForwardChain));
		}
	}
	
	/**
	 * Recurses while nodes stay chain nodes, appending each node's wide-node dummies, so the list
	 * runs outward from the satellite; the first non-chain node ends it and is not added.
	 */
	private void followForward(LNode curNode, List<LNode> followedNodes) {
		if (isChainNode(curNode)) {
			followedNodes.addAll(curNode.getWideNodeDummiesOrNodeItself());
			followForward(curNode.getTrueTargetNodes().get(0), followedNodes);
		}
	}

	/**
	 * Mirror of followForward along source edges.
	 */
	private void followBackward(LNode curNode, List<LNode> followedNodes) {
		if (isChainNode(curNode)) {
			followedNodes.addAll(curNode.getWideNodeDummiesOrNodeItself());
			followBackward(curNode.getTrueSourceNodes().get(0), followedNodes);
		}
	}

	private boolean isChainNode(LNode node) {
		// A chain node has no connected north or south port, exactly one source and one target
		// node, and no incoming edge whose source port feeds more than two edges.
		if (		   ! node.hasTrueNorthSouthPort()
				    && nodeHasOnlyOneTargetNodeAndOneSourceNode(node)
				    && ! sourcePortConnectedToMoreThanTwoNodes(node) ) {
			return true;
		}
		return false;
	}
	private boolean nodeHasOnlyOneTargetNodeAndOneSourceNode(LNode node) {
		if (node.getTrueTargetNodes().size() == 1 && node.getTrueSourceNodes().size() == 1) {
			return true;
		}
		return false;
	}

	private boolean sourcePortConnectedToMoreThanTwoNodes(LNode node) {
		// Looks at the source port of each incoming edge; a port with more than two outgoing edges
		// ends the chain at this node.
		return node.getTrueIncomingEdges().stream()
				.anyMatch(e -> e.getSource().getOutgoingEdges().size() > 2);
	}

	private Stream<LNode> getBaseNodesOfSatellites() {
		// Only the first dummy of a wide node, or a normal node, is taken as base, so a wide base
		// is handled once.
		return nodes.stream()
				.filter(n -> n.isFirstWideNodeDummyOrNonWideNode() && isConnectedToSatellite(n));
	}

	private boolean isConnectedToSatellite(LNode node) {
		// A base needs at least one satellite neighbour, on either side.
		return node.getTrueConnectedNodes().stream()
				.anyMatch(n -> isSatellite(n));						
	}

	private void setConstraintsForNonSatellitesToHandleSatellites(LNode baseNode) {
		// The side passes read base from the field, so it is set first.
		base = baseNode;
		setConstraintsForNonSatellitesOnSide(PortSide.EAST);
		setConstraintsForNonSatellitesOnSide(PortSide.WEST);
	}

	private void setConstraintsForNonSatellitesOnSide(PortSide nonSatSide) {
		// Satellites of this base lying right of it for EAST or left of it for WEST in the current
		// order. A side without satellites is skipped, so the max lookups below never run on an
		// empty list.
		satellites = getSatelliteNodesOnSide(base, nonSatSide);
		if (! satellites.isEmpty()) {
			initForBaseAndSide(nonSatSide, false);
			determineNonSatellitesToBeDistanced();
			distanceNonSatellitesFromSatellites();
		}
	}

	/**
	 * Also called with a non-satellite as baseNode to find that node's own satellites on a given
	 * side.
	 */
	public List<LNode> getSatelliteNodesOnSide(LNode baseNode, PortSide satSide) {
		return baseNode.getTrueConnectedNodes().stream()
				.filter(n -> nodeIsOnSide(n, baseNode, satSide) && isSatellite(n))
				.collect(Collectors.toList());
	}
	
	private boolean nodeIsOnSide(LNode node, LNode baseNode, PortSide portSide) {
		// WEST means node lies left of baseNode and EAST means right of it, both by
		// leftFromDueToOrder.
		if (		   portSide == PortSide.WEST && layerBasedOnOrderProblem.leftFromDueToOrder(node, baseNode)
				    || portSide == PortSide.EAST && layerBasedOnOrderProblem.leftFromDueToOrder(baseNode, node) ){
			return true;
		}
		return false;
	}

	private void initForBaseAndSide(PortSide satSide, boolean isSatelliteChain) {
		// portSideOfBase must be set first because the port list and getNonSatelliteNodes read it.
		portSideOfBase = satSide;
		portSideOfSatellite = portSideOfBase.opposed();
		portsOfBaseOnSatSide = getPortsOfBaseOnSatSideThatHasEdges();
		nonSatellitesToBeDistanced = Lists.newArrayList();
		// Chain handling uses only the side and the port list, so the satellite-specific state
		// keeps its older values.
		if (! isSatelliteChain) {
			nodesInAdjLayerOfBase = Lists.newArrayList(satellites);
			remainingNonSatellites = getNonSatelliteNodes(portSideOfBase);
			// The backward-range data is read only on the west side, by
			// treatNonSatellitesNotToBeDistanced.
			if (satSide == PortSide.WEST) {
				maxWideNodeDummiesInSatellites = getMaxWideNodeDummiesInSatellites();
				nodesLeftFromBaseInRangeOfMaxWideNodeDummies = getNodesBackward(base, maxWideNodeDummiesInSatellites);
			}
		}
	}

	private List<LPort> getPortsOfBaseOnSatSideThatHasEdges() {
		return base.getTruePortsSortedTopToBottom(portSideOfBase).stream()
				.filter(p -> p.hasEdges())
				.collect(Collectors.toList());
	}

	private List<LNode> getNonSatelliteNodes(PortSide portSide) {
		// Keeps nodes reached through the base's ports on portSide that are neither satellites nor
		// separate. Each must lie on portSideOfBase of the base dummy it attaches to and share a
		// horizontal edge with it. distinct drops nodes reached through several ports.
		return getConnectedNodesOnSide(portSide)
				.filter(n -> ! isSatellite(n) && ! n.isSeparate()
						  && nodeIsOnSide(n, getConnectedWideNodeDummyOfBase(n, portSide), portSideOfBase)
						  && areConnectedByHorizontalEdge(n, getConnectedWideNodeDummyOfBase(n, portSide)))
				.distinct()
				.collect(Collectors.toList());
	}


	private Stream<LNode> getConnectedNodesOnSide(PortSide portSide) {
		return base.getTruePorts(portSide).stream()
			.flatMap(p -> p.getConnectedNodes().stream());
	}

	/**
	 * Returns the base dummy owning the first base port on portSide that links to node; get()
	 * assumes such a port exists, which holds for nodes from getConnectedNodesOnSide.
	 */
	private LNode getConnectedWideNodeDummyOfBase(LNode node, PortSide portSide) {
		return base.getTruePorts(portSide).stream()
				.filter(p -> isConnectedToNode(p, node))
				.map(p -> p.getNode())
				.findFirst()
				.get();
	}
	private boolean isConnectedToNode(LPort port, LNode node) {
		return port.getConnectedNodes().contains(node);
	}
	
	
	private boolean areConnectedByHorizontalEdge(LNode node1, LNode node2) {
		return StreamSupport.stream(node1.getConnectedEdges().spliterator(), false)
				.anyMatch(e -> isHorizontalEdgeBetween(e, node1, node2));
	}
	
	private boolean isHorizontalEdgeBetween(LEdge edge, LNode node1, LNode node2) {
		// Either edge direction counts, but only if the problem classifies the edge as horizontal.
		if (			 (   edge.getSourceNode().equals(node1) && edge.getTargetNode().equals(node2) 
				 	      || edge.getSourceNode().equals(node2) && edge.getTargetNode().equals(node1) )
				 && LayerBasedOnOrderProblem.getEdgeDirection(edge) == LayerBasedOnOrderProblem.EdgeDirection.HORIZONTAL
				 ) {
			return true;
		}
		return false;
	}
	
	private int getMaxWideNodeDummiesInSatellites() {
		// getAsInt has a value because callers reach this only with a non-empty satellites list.
		return satellites.stream()
				.mapToInt(s -> s.getNumWideNodeDummies())
				.max()
				.getAsInt();
	}

	private List<LNode> getNodesBackward(LNode node, int maxDistance) {
		List<LNode> nodeList = Lists.newArrayList();
		addNodesBackward(nodeList, node, 0, maxDistance);
		return nodeList;
	}

	
	/**
	 * A stopDistance of 0 gives an empty list and 1 gives only the start node. Recursion follows
	 * sources that lie left and share a horizontal edge. A node reached by two paths is added
	 * twice.
	 */
	private void addNodesBackward(List<LNode> nodeList, LNode node, int distance, int stopDistance) {
		if (distance < stopDistance) {
			nodeList.add(node);
		
			node.getSourceNodes().stream()
					.filter(s -> areConnectedByHorizontalEdge(s, node) && layerBasedOnOrderProblem.leftFromDueToOrder(s, node))
					.forEach(s -> addNodesBackward(nodeList, s, distance + 1, stopDistance));
		}
	}

	
	private void determineNonSatellitesToBeDistanced() {
		// Order matters. North-connected nodes are distanced first. Then the first-port group, the
		// last-port group and the rest, port by port, are judged. Each of these later groups
		// leaves remainingNonSatellites once judged.
		checkNonSatellitesConnectedToTopPort();
		checkFirstNonSatellites();
		checkLastNonSatellites();
		checkRemainingNonSatellites();
	}

	private void checkNonSatellitesConnectedToTopPort() {
		// Non-satellites attached to the base's north ports are distanced without further tests.
		nonSatellitesToBeDistanced.addAll(getNonSatelliteNodes(PortSide.NORTH));
	}

	private void checkFirstNonSatellites() {
		List<LNode> nonSatellitesConnectedToFirstPortOfBase = getNonSatellitesConnectedToFirstOrLastBasePort(true);
		checkNonSatellites(nonSatellitesConnectedToFirstPortOfBase);
	}

	private void checkLastNonSatellites() {
		List<LNode> nonSatellitesConnectedToLastPortOfBase = getNonSatellitesConnectedToFirstOrLastBasePort(false);
		checkNonSatellites(nonSatellitesConnectedToLastPortOfBase);
		
	}

	/**
	 * Nodes still remaining that connect to the base's topmost or lowest connected port on this
	 * side.
	 */
	private List<LNode> getNonSatellitesConnectedToFirstOrLastBasePort(boolean first) {
		return remainingNonSatellites.stream()
				.filter(n -> isConnectedToFirstOrLastPortOfBase(n, first))
				.collect(Collectors.toList());
	}

	private boolean isConnectedToFirstOrLastPortOfBase(LNode nonSatellite, boolean first) {
		return getFirstOrLastConnectedPortOfBase(first).getConnectedNodes().contains(nonSatellite);
	}

	private LPort getFirstOrLastConnectedPortOfBase(boolean firstPort) {
		// Requires at least one connected base port on this side; get on an empty list throws.
		return firstPort
				? portsOfBaseOnSatSide.get(0)
				: portsOfBaseOnSatSide.get(portsOfBaseOnSatSide.size() - 1);
	}

	private void checkRemainingNonSatellites() {
		// Walks every true port of the base top to bottom, not only this side's, so nodes sharing
		// a port are judged together as one group; only nodes still remaining are picked up.
		base.getTruePortsSortedTopToBottom().forEach(p -> checkRemainingNonSatellitesConnectedTo(p));
	}

	private void checkRemainingNonSatellitesConnectedTo(LPort port) {
		List<LNode> nonSatellitesConnectedToPort = port.getConnectedNodes().stream()
				.filter(n -> remainingNonSatellites.contains(n))
				.collect(Collectors.toList());
		checkNonSatellites(nonSatellitesConnectedToPort);
	}
	
	private void checkNonSatellites(List<LNode> nonSatellites) {
		// An empty group is ignored; a judged group leaves remainingNonSatellites whatever the
		// verdict.
		if (! nonSatellites.isEmpty()) {
			checkNonEmptyNonSatellites(nonSatellites);
			remainingNonSatellites.removeAll(nonSatellites);
		}
	}

	private void checkNonEmptyNonSatellites(List<LNode> nonSatellites) {
		if (shouldNonSatellitesBeDistanced(nonSatellites)) {
			nonSatellitesToBeDistanced.addAll(nonSatellites);
		} else {
			nonSatellites.forEach(ns -> treatNonSatellitesNotToBeDistanced(ns));
		}
	}

	
	private boolean shouldNonSatellitesBeDistanced(List<LNode> nonSatellites) {
		// If any node in the group has a rotated port, the verdict is only whether every satellite
		// also has one, and no other test runs.
		if (oneOfNodesHasRotatedPort(nonSatellites))
			return allSatellitesHaveRotatedPorts();
		// Any one of these structural conditions forces distancing; only when none holds does the
		// free-space test decide.
		if (   hasConnectedTopPort(base) 
		    || hasConnectedBottomPort(base)
		    || oneOfNodesIsOnlyConnectedByTopOrBottomPort(nonSatellites) 
		    || oneOfNodesIsConnectedToOtherNodesOnBaseSide(nonSatellites) 
		    || isSatelliteConnectedInBetween(nonSatellites)
		    || oneOfNonSatOnOtherSideNotDistancedFromSatellites(nonSatellites) 
		    || oneOfNodesIsConnectedToSamePortAsSatellite(nonSatellites)
		    )
			return true;
		return ! isSpaceFor(nonSatellites);
	}

	private boolean allSatellitesHaveRotatedPorts() {
		return satellites.stream()
				.allMatch(s -> hasRotatedPort(s));
	}

	private boolean hasConnectedTopPort(LNode node) {
		return node.getTruePorts(PortSide.NORTH).stream().anyMatch(p -> p.hasEdges());
	}

	private boolean hasConnectedBottomPort(LNode node) {
		return node.getTruePorts(PortSide.SOUTH).stream().anyMatch(p -> p.hasEdges());
	}

	private boolean oneOfNodesIsOnlyConnectedByTopOrBottomPort(List<LNode> nonSatellites) {
		return nonSatellites.stream().anyMatch(n -> isOnlyConnectedByTopOrBottomPort(n));
	}

	private boolean isOnlyConnectedByTopOrBottomPort(LNode node) {
		// A node with no ports on the side facing the base reaches it only through north or south
		// ports.
		return node.getPortsAsList(portSideOfSatellite).isEmpty();
	}

	private boolean oneOfNodesHasRotatedPort(List<LNode> nonSatellites) {
		return nonSatellites.stream().anyMatch(n -> hasRotatedPort(n));
	}
	
	private static boolean hasRotatedPort(LNode node) {
		return node.getTruePorts().stream().anyMatch(p -> isRotatedPort(p));
	}

	private static boolean isRotatedPort(LPort port) {
		// A port is rotated when its edges run against left-to-right flow: incoming edges on an
		// east port, or outgoing edges on a west port.
		if (   ! port.getIncomingEdges().isEmpty() && port.getSide() == PortSide.EAST 
				|| ! port.getOutgoingEdges().isEmpty() && port.getSide() == PortSide.WEST) {
			return true;
		}
		return false;
	}
	
	private boolean oneOfNodesIsConnectedToOtherNodesOnBaseSide(List<LNode> nonSatellites) {
		return nonSatellites.stream().anyMatch(n -> isConnectedToOtherNodesOnBaseSide(n));
	}

	private boolean isConnectedToOtherNodesOnBaseSide(LNode node) {
		// True if a base-facing port leads to a node whose first wide-node dummy is not the base,
		// meaning the non-satellite also attaches to another node on that side.
		return node.getTruePorts(portSideOfSatellite).stream()
				.flatMap(p -> p.getConnectedPortsAsStream())
				.anyMatch(cp -> ! cp.getNode().getFirstWideNodeDummy().equals(base));
	}

	private boolean isSatelliteConnectedInBetween(List<LNode> nonSatellites) {
		// Indices of base ports linked to the group; e.g. indices 1 and 4 lead to checking ports 2
		// and 3 for a satellite.
		List<Integer> ixOfPortsOfBaseConnectedToNonSat = getIxOfPortsOfBaseConnectedTo(nonSatellites);
		return isSatelliteConnectedToBasePortInBetween(ixOfPortsOfBaseConnectedToNonSat);
	}

	private List<Integer> getIxOfPortsOfBaseConnectedTo(List<LNode> nonSatellites) {
		return nonSatellites.stream()
				.flatMap(n -> getIxOfPortsOfBaseConnectedToNonSat(n))
				.collect(Collectors.toList());
	}

	private Stream<Integer> getIxOfPortsOfBaseConnectedToNonSat(LNode nonSatellite) {
		Stream<LEdge> edgesFromOrToNonSat = getEdgesFromOrTo(nonSatellite);
		return getIxOfPortsOfBaseThatAreConnectedToNonSat(edgesFromOrToNonSat);
	}

	private Stream<LEdge> getEdgesFromOrTo(LNode nonSatellite) {
		return nonSatellite.getTruePorts(portSideOfSatellite).stream().flatMap(LPort::getConnectedEdgesAsStream);
	}

	private Stream<Integer> getIxOfPortsOfBaseThatAreConnectedToNonSat(Stream<LEdge> edgesFromOrToNonSat) {
		return edgesFromOrToNonSat
				.map(e -> portsOfBaseOnSatSide.indexOf(getBasePortOfEdge(e)))
				.filter(ix -> ix != -1)
				.sorted();
		// Note: Filtering skips edges whose base port is not among the connected ports of the base on this side.
	}

	private LPort getBasePortOfEdge(LEdge edge) {
		// The source counts as the base end when its node shares the base's origin, which matches
		// any of the base's wide-node dummies; otherwise the target does.
		return nodeIsOneOfWideNodeDummiesOfBase(edge.getSourceNode())
				? edge.getSource()
				: edge.getTarget();
	}

	private boolean nodeIsOneOfWideNodeDummiesOfBase(LNode node) {
		return base.getOrigin().equals(node.getOrigin());
	}

	private boolean isSatelliteConnectedToBasePortInBetween(List<Integer> ixOfPortsOfBaseConnectedToNonSat) {
		// Requires a non-empty list; the range excludes both outer indices, so equal or adjacent
		// indices give an empty range and false.
		int ixStart = ixOfPortsOfBaseConnectedToNonSat.get(0) + 1;
		int ixEndExclusive = ixOfPortsOfBaseConnectedToNonSat.get(ixOfPortsOfBaseConnectedToNonSat.size() - 1);

		return IntStream.range(ixStart, ixEndExclusive)
				.anyMatch(ix -> portsOfBaseOnSatSide.get(ix).getConnectedNodes().stream().anyMatch(n -> isSatellite(n)));
	}

	private boolean oneOfNonSatOnOtherSideNotDistancedFromSatellites(List<LNode> nonSatellites) {
		return nonSatellites.stream().anyMatch(n -> isNonSatelliteNotToBeDistanced(n));
	}

	private boolean isNonSatelliteNotToBeDistanced(LNode nonSat) {
		// Matches on any wide-node dummy of the node, since the node may have been recorded
		// through another dummy.
		return nonSat.getWideNodeDummiesOrNodeItself().stream().anyMatch(n -> nonSatellitesNotToBeDistanced.contains(n));
	}

	private boolean oneOfNodesIsConnectedToSamePortAsSatellite(List<LNode> nonSatellites) {
		return nonSatellites.stream().anyMatch(n -> isConnectedToSamePortAsSatellite(n));
	}

	private boolean isConnectedToSamePortAsSatellite(LNode nonSatellite) {
		// Base ports at the base end of the node's base-facing edges; if any of them also reaches
		// a satellite, the node shares a port with it.
		List<LPort> ports = getPortsOfBaseConnectedToNonSat(nonSatellite);
		return ports.stream().anyMatch(p -> isConnectedToSatellite(p));
	}

	private List<LPort> getPortsOfBaseConnectedToNonSat(LNode nonSatellite) {
		return getEdgesFromOrTo(nonSatellite)
				.filter(e -> e.isConnectedToAnyWideNodeDummyOrNodeItself(base))
				.map(e -> getBasePortOfEdge(e))
				.collect(Collectors.toList());
	}

	private boolean isConnectedToSatellite(LPort port) {
		return port.getConnectedPortsAsStream()
				.anyMatch(p -> isSatellite(p.getNode()));
	}


	
	private boolean isSpaceFor(List<LNode> nonSatellites) {
		// The first node decides the test. A group on the first or last port is checked against
		// its one neighbouring occupant. Any other group is checked against the space between
		// occupants above and below.
		return isConnectedToFirstOrLastPortOfBase(nonSatellites.get(0))
				? isSpaceForFirstOrLastNonSat(nonSatellites)
				: isSpaceForNonSatellitesInTheMiddle(nonSatellites);
	}

	private boolean isConnectedToFirstOrLastPortOfBase(LNode node) {
		if (		isConnectedToFirstOrLastPortOfBase(node, true)
				||  isConnectedToFirstOrLastPortOfBase(node, false) ) {
			return true;
		}
		return false;
	}

	private boolean isSpaceForFirstOrLastNonSat(List<LNode> nonSatellites) {
		// true for the first-port group; otherwise the group is taken to hang from the last port.
		boolean first = isConnectedToFirstOrLastPortOfBase(nonSatellites.get(0), true);
		// The straight-edge test is used on the east side, with satellites narrower than the
		// threshold, or when the next port holds a satellite. Only wide west-side satellites
		// without a satellite neighbour fall back to the height limit.
		boolean distanceNonSatIfStraightEdgeIsNotPossible = portSideOfBase != PortSide.WEST || getWidthOfMostWideSatellite() < SATELLITE_WIDTH_THRESHOLD 
															 || neighborIsSatellite(nonSatellites.get(0), first);
		return  distanceNonSatIfStraightEdgeIsNotPossible
				? canFirstOrLastNonSatelliteBePlacedWithStraightEdge(nonSatellites, first)
				: heightOfLeftFirstOrLastNonSatelliteIsWithinLimit(nonSatellites.get(0));
	}


	private double getWidthOfMostWideSatellite() {
		// getAsDouble has a value because satellites is non-empty on this path.
		return satellites.stream()
				.mapToDouble(n -> n.getTrueSize().x)
				.max()
				.getAsDouble();
	}

	private boolean neighborIsSatellite(LNode nonSatellite, boolean first) {
		// For the first-port group this looks at the next connected port below, for the last-port
		// group the next above, and tests the first node on it.
		List<LNode> nextLowerOrHigherConnectedNode = getNodesConnectedToNextHigherOrLowerPortOfBase(nonSatellite, first);
		return isSatellite(nextLowerOrHigherConnectedNode.get(0));
	}

	private List<LNode> getNodesConnectedToNextHigherOrLowerPortOfBase(LNode nonSatellite, boolean lower) {
		LPort nextHigherOrLowerConnectedPortOfBase = getNextHigherOrLowerConnPortOfBase(Lists.newArrayList(nonSatellite), lower);
		return nextHigherOrLowerConnectedPortOfBase.getConnectedNodes();
	}

	private LPort getNextHigherOrLowerConnPortOfBase(List<LNode> nonSatellites, boolean below) {
		// Below starts one past the largest index; above uses the smallest as an exclusive end.
		// For example, indices 2 and 3 give ports from 4 downward, or ports 0 and 1 above. With no
		// indices, below starts at 0.
		List<Integer> ixOfPortsOfBaseConnectedToNonSat = getIxOfPortsOfBaseConnectedTo(nonSatellites);
		int nextHigherOrLowerPortIndexOfBase = getPortIndexToStartFrom(ixOfPortsOfBaseConnectedToNonSat, below);
		List<LPort> connectedPorts = getConnectedPortsFromIndex(below, nextHigherOrLowerPortIndexOfBase);
		// Takes the nearest connected port: the first in the list below, or the last in the list
		// above; such a port must exist.
		return below? connectedPorts.get(0) : connectedPorts.get(connectedPorts.size() - 1);
		
	}

	private int getPortIndexToStartFrom(List<Integer> ixOfBasePortsThatAreContdToNonSat, boolean below) {
		IntStream portIndices = ixOfBasePortsThatAreContdToNonSat.stream()
				.mapToInt(i -> i);
		return below
				? portIndices.max().orElse(-1) + 1
				: portIndices.min().orElse(-1);
	}

	private List<LPort> getConnectedPortsFromIndex(boolean below, int portIxToStartFrom) {
		return getPortsBelowOrAboveStartIndex(below, portIxToStartFrom).stream()
			.filter(p -> p.hasEdges())
			.collect(Collectors.toList());
	}

	private List<LPort> getPortsBelowOrAboveStartIndex(boolean below, int portIxToStartFrom) {
		return below 
				? portsOfBaseOnSatSide.subList(portIxToStartFrom, portsOfBaseOnSatSide.size())
				: portsOfBaseOnSatSide.subList(0, portIxToStartFrom);
	}

	private boolean canFirstOrLastNonSatelliteBePlacedWithStraightEdge(List<LNode> nonSatellites, boolean first) {
		// For first, the group hangs from the top port and its bottom must stay above what lies
		// below. Otherwise its top must stay below what lies above.
		double yPositionOccupiedAboveOrBelow = getYPositionOccupiedAboveOrBelow(nonSatellites, first);
		double minOrMaxYPosThatNonSatMightOccupy = getMinOrMaxYPosThatNonSatMightOccupy(nonSatellites, first);
		// Example for first: a group bottom of 25 plus the 5 gap is 30, so the group fits only if
		// the next occupant starts below 30.
		return first
				? minOrMaxYPosThatNonSatMightOccupy + MIN_VERTICAL_NODE_NODE_SPACING < yPositionOccupiedAboveOrBelow 
				: yPositionOccupiedAboveOrBelow + MIN_VERTICAL_NODE_NODE_SPACING < minOrMaxYPosThatNonSatMightOccupy; 
	}

	private double getYPositionOccupiedAboveOrBelow(List<LNode> nonSatellites, boolean below) {
		// Uses the nearest connected port below or above. Nodes on it already counted in the
		// adjacent layer supply their top edge when below and their bottom edge when above.
		// Otherwise the port's own y is the limit.
		LPort nextHigherOrLowerConnPortOfBase = getNextHigherOrLowerConnPortOfBase(nonSatellites, below);
		List<LNode> connNodesInAdjLayerOfBase = nextHigherOrLowerConnPortOfBase.getConnectedNodes().stream()
													.filter(n -> nodesInAdjLayerOfBase.contains(n))
													.collect(Collectors.toList());
		return connNodesInAdjLayerOfBase.isEmpty()
				? nextHigherOrLowerConnPortOfBase.getPosition().y
				: getMinOrMaxYPosThatNonSatMightOccupy(connNodesInAdjLayerOfBase, ! below);
	}

	private double getMinOrMaxYPosThatNonSatMightOccupy(List<LNode> nonSatellites, boolean below) {
		// For below, the node whose bottom reaches least far is chosen, and the other nodes'
		// heights and gaps are added under it. For above, the mirror gives the top of the stacked
		// group.
		DoubleStream minOrMaxYPosStream = nonSatellites.stream()
				.mapToDouble(n -> getMinOrMaxYPosThatNonSatMightOccupy(n, below));
		
		double minOrMaxYPos = below
				? minOrMaxYPosStream.min().getAsDouble()
				: minOrMaxYPosStream.max().getAsDouble();
		// Finds the node that produced the extreme so its own height is excluded from the rest of
		// the stack.
		LNode nodeWithMinOrMaxYPos = nonSatellites.stream()
				.filter(n -> getMinOrMaxYPosThatNonSatMightOccupy(n, below) == minOrMaxYPos)
				.findFirst().get();
		// Example below with bottoms 25 and 40 and heights 10 and 20: the extreme is 25, the rest
		// add 20 - 0 + 5, giving 50.
		double yDistRemainingNonSatOccupy = nonSatellites.stream().mapToDouble(n -> n.getSize().y).sum() 
											- nodeWithMinOrMaxYPos.getSize().y 
											+ (nonSatellites.size() - 1) * MIN_VERTICAL_NODE_NODE_SPACING; //approximately
		return below 
				? minOrMaxYPos + yDistRemainingNonSatOccupy
				: minOrMaxYPos - yDistRemainingNonSatOccupy;
	}

	
	private double getMinOrMaxYPosThatNonSatMightOccupy(LNode nonSatellite, boolean max) {
        // For max, each connected port's straight-edge placement gives the node's bottom and the
        // largest is kept; for min, its top and the smallest is kept. There must be at least one
        // connected port on that side.
        Stream<LPort> connectedPortsOfNonSat = nonSatellite.getTruePortsSortedTopToBottom(portSideOfSatellite).stream()
        										.filter(p -> p.hasEdges());
		DoubleStream yPos = connectedPortsOfNonSat.mapToDouble( p -> getYPosOccupiedIfEdgeOfPortIsStraight(nonSatellite, p, max));
		OptionalDouble minOrMax = max ? yPos.max() : yPos.min();
		return minOrMax.getAsDouble();
	}

    private double getYPosOccupiedIfEdgeOfPortIsStraight(LNode nonSatellite, LPort port, boolean max) {
    	
    	// For the bottom, the port is aligned with the topmost linked base port; for the top, with
    	// the lowest. Example: base port at 10, node port at 5 and node height 20 give a bottom of
    	// 10 + 15 = 25.
    	LPort lowestOrHighestConnectedPortOfBase = getLowestOrHighestConnPortOfBase(port, max);
    	double yPosOfLowestOrHighestConnectedPortOfBase = lowestOrHighestConnectedPortOfBase.getPosition().y;
    	double yDistanceOfPortToTopOrBottomOfNode = getYDistanceOfPortToTopOrBottomOfNode(nonSatellite, max, port);
        return yPosOfLowestOrHighestConnectedPortOfBase + yDistanceOfPortToTopOrBottomOfNode;
    }

    private LPort getLowestOrHighestConnPortOfBase(LPort nonSatPort, boolean highest) {
    	List<LPort> portsOfBaseConnToNonSatPort = portsOfBaseOnSatSide.stream()
    			.filter(p -> p.getConnectedPortsAsStream().anyMatch(cp -> cp.equals(nonSatPort)))
    			.collect(Collectors.toList());
		return highest 
				? portsOfBaseConnToNonSatPort.get(0)
				: portsOfBaseConnToNonSatPort.get(portsOfBaseConnToNonSatPort.size() - 1);
	}

	private double getYDistanceOfPortToTopOrBottomOfNode(LNode nonSatellite, boolean start, LPort nonSatPort) {
		// start gives the span from the port down to the node's bottom, otherwise the negative
		// span up to its top.
		return start 
				? nonSatellite.getSize().y - nonSatPort.getPosition().y
				: - nonSatPort.getPosition().y;
	}

		private boolean heightOfLeftFirstOrLastNonSatelliteIsWithinLimit(LNode nonSatellite) {
		// The limit is twice the base height minus what the adjacent layer already holds; e.g.
		// base 40 and occupants 50 leave 30, so a 25-high node passes.
		double totalHeightOfNodesConnectedToBaseInAdjLayer = nodesInAdjLayerOfBase.stream()
				.mapToDouble(n -> n.getSize().y)
				.sum();
		double maxAllowedTotalHeightOfNonSatellites = base.getSize().y * 2 - totalHeightOfNodesConnectedToBaseInAdjLayer;
		
		if (nonSatellite.getSize().y < maxAllowedTotalHeightOfNonSatellites) { 
			return true;
		}
		return false;
	}

	private boolean isSpaceForNonSatellitesInTheMiddle(List<LNode> nonSatellites) {
		// The group's total height plus a gap on each side must fit; e.g. bounds at 20 and 80 give
		// 60, so a total just under 50 fits.
		double availableSpace = getAvailableSpace(nonSatellites);
		double totalHeightOfNonSatellites = nonSatellites.stream()
				.mapToDouble(n -> n.getSize().y)
				.sum();
		if (totalHeightOfNonSatellites < availableSpace - MIN_VERTICAL_NODE_NODE_SPACING * 2) {
			return true;
		} else {
			return false;
		}
	}

	private double getAvailableSpace(List<LNode> nonSatellites) {
		// The upper bound comes from the next connected port above the group and the lower from
		// the next below; both must exist.
		double allowedHeightUpperBoundary = getYPositionOccupiedAboveOrBelow(nonSatellites, false);
		double allowedHeightLowerBoundary = getYPositionOccupiedAboveOrBelow(nonSatellites, true);
		return allowedHeightLowerBoundary - allowedHeightUpperBoundary;
	}

	private void treatNonSatellitesNotToBeDistanced(LNode nonSat) {
		// Recorded as occupying the adjacent layer, so later space checks on this side count it.
		nodesInAdjLayerOfBase.add(nonSat);
		nonSatellitesNotToBeDistanced.add(nonSat);
		// The backward-range state it needs is built by initForBaseAndSide only for the west side.
		if (portSideOfBase == PortSide.WEST) {
			distanceNodesDirectlyOrIndirectlyConnectedToNodeOtherThanBase(nonSat);
		}
	}
	
	private void distanceNodesDirectlyOrIndirectlyConnectedToNodeOtherThanBase(LNode nonSatellite) {
		List<LNode> nodesThatShouldKeepDistance = getLeftNodesWithTargetNotDirectlyOrIndirectlyConnectedToBase(nonSatellite);
		if (! nodesThatShouldKeepDistance.isEmpty()) {
			nonSatellitesToBeDistanced.addAll(nodesThatShouldKeepDistance);
		}
	}

	private List<LNode> getLeftNodesWithTargetNotDirectlyOrIndirectlyConnectedToBase(LNode nonSat) {
		// Nodes within the same backward depth from the non-satellite; any of them with a target
		// outside the base's backward range is distanced.
		List<LNode> nodesToCheck = getNodesBackward(nonSat, maxWideNodeDummiesInSatellites);
		return nodesToCheck.stream()
				.filter(n -> n.getTargetNodes().stream().anyMatch(t -> ! nodesLeftFromBaseInRangeOfMaxWideNodeDummies.contains(t))).collect(Collectors.toList());
	}

	private void distanceNonSatellitesFromSatellites() {
		if (! nonSatellitesToBeDistanced.isEmpty()) {
			// Each collected node is swapped for its own base-facing satellites when it has any,
			// then all are constrained against this side's satellites in one call.
			List<LNode> nodesToBeDistanced = getNodesToBeDistancedFromSatellites();
			distanceNodesFromSatellites(nodesToBeDistanced, satellites);
		}
	}
	
	private List<LNode> getNodesToBeDistancedFromSatellites() {
		return nonSatellitesToBeDistanced.stream()
				.flatMap(n -> getNodesToBeDistancedFromSatellites(n).stream())
				.collect(Collectors.toList());
	}
	
	private List<LNode> getNodesToBeDistancedFromSatellites(LNode nonSatellite) {
		// getSatelliteNodesOnSide with portSideOfSatellite finds the node's satellites on the side
		// that faces the base.
		return hasSatelliteOnBaseSide(nonSatellite)
				? getSatelliteNodesOnSide(nonSatellite, portSideOfSatellite)
				: Lists.newArrayList(nonSatellite);
	}

	private boolean hasSatelliteOnBaseSide(LNode node) {
		return node.getTruePorts(portSideOfSatellite).stream()
				.anyMatch(p -> isConnectedToSatellite(p));
	}

	private void distanceNodesFromSatellites(List<LNode> nodesToBeDistanced, List<LNode> nodesToBeDistancedFrom) {
		// The argument order flips with the side. On the west, the nodes to distance come first
		// and the satellites second. On the east, the satellites come first.
		if (portSideOfBase == PortSide.WEST) {
			layerBasedOnOrderProblem.setLayeringConstraintToKeepAtLeastOneLayerGap(nodesToBeDistanced, nodesToBeDistancedFrom);
		} else {
			layerBasedOnOrderProblem.setLayeringConstraintToKeepAtLeastOneLayerGap(nodesToBeDistancedFrom, nodesToBeDistanced);
		}
	}

	private Stream<LNode> getBaseNodesOfSatelliteChains() {
		// Chain bases are first dummies or normal nodes that are not inside a chain and are next
		// to some chain's first node.
		return nodes.stream()
				.filter(n -> n.isFirstWideNodeDummyOrNonWideNode() && ! isPartOfSatelliteChain(n) && isConnectedToFirstTrueNodeInSatelliteChain(n));
	}


	private boolean isConnectedToFirstTrueNodeInSatelliteChain(LNode node) {
		return node.getTrueConnectedNodes().stream()
				.anyMatch(n -> isFirstNodeInSatelliteChain(n));
	}

	private boolean isFirstNodeInSatelliteChain(LNode node) {
		SatelliteChain satelliteChain = getSatelliteChainThatContains(node);
		if (satelliteChain == null) {
			return false;
		}
		return satelliteChain.isFirstTrueNode(node);
	}

	private void setConstraintsForNonSatellitesToHandleSatelliteChains(LNode baseNode) {
		// East uses the base's last wide-node dummy and west its first, the dummies at each end of
		// a wide base.
		setConstraintsForNonSatellitesOnSideWithRespectToSatelliteChains(PortSide.EAST, baseNode.getLastWideNodeDummy());
		setConstraintsForNonSatellitesOnSideWithRespectToSatelliteChains(PortSide.WEST, baseNode.getFirstWideNodeDummy());
	}

	private void setConstraintsForNonSatellitesOnSideWithRespectToSatelliteChains(PortSide side, LNode baseNode) {
		base = baseNode;
		// base is set before the lookup because getOriginOfSatelliteChains reads it.
		originOfSatelliteChainsOnSide = getOriginOfSatelliteChains(side);
		if (! originOfSatelliteChainsOnSide.isEmpty()) {
			setConstraintsForNonSatellitesOnSideWithRespectToSatelliteChains(side);
		}
	}

	private List<LNode> getOriginOfSatelliteChains(PortSide side) {
		return base.getTrueConnectedNodes().stream()
				.filter(n -> nodeIsOnSide(n, base, side) && isFirstNodeInSatelliteChain(n))
				.collect(Collectors.toList());

	}

	private void setConstraintsForNonSatellitesOnSideWithRespectToSatelliteChains(PortSide side) {
		// Resets only side and port list; the satellite-specific fields are not read on this path.
		initForBaseAndSide(side, true);
		List<LNode> nonSatsToBeDistanced = getNonSatsToBeDistanced(side);
		if (! nonSatsToBeDistanced.isEmpty()) {
			// Distanced nodes are constrained against each chain's end node, the satellite end,
			// not its origin.
			distanceNodesFromSatellites(nonSatsToBeDistanced, getEndNodeInSatelliteChains());
		}
	}

	private List<LNode> getNonSatsToBeDistanced(PortSide side) {
		// Non-satellites on this side other than chain origins, kept only if they stack too high
		// against a neighbouring chain.
		return getNonSatellitesOnSideWithRespectToSatelliteChains(side)
				.filter(this::cuasesTooHighStacking)
				.collect(Collectors.toList());
	}

	private Stream<LNode> getNonSatellitesOnSideWithRespectToSatelliteChains(PortSide side) {
		return getNonSatelliteNodes(side).stream()
				.filter(n -> ! originOfSatelliteChainsOnSide.contains(n));
	}


	private boolean cuasesTooHighStacking(LNode nonSatellite) {
		return nonSatellite.getTruePortsSortedTopToBottom(portSideOfSatellite).stream()
				.anyMatch(p -> isStackingHeightTooHighForSatChainContcdToBasePortThatAreNeighborOf(p));
	}

	private boolean isStackingHeightTooHighForSatChainContcdToBasePortThatAreNeighborOf(LPort nonSatPort) {
		// For each base port linked to this non-satellite port, the larger of the below and above
		// ratios is compared with the threshold.
		return nonSatPort.getConnectedPorts(portSideOfBase, base).stream()
				.anyMatch(p ->
					 getMaxStackingHeightToSatChainWidthRatio(nonSatPort, p) > STACKING_HEIGHT_TO_SAT_CHAIN_WIDTH_RATIO);
	}
	private double getMaxStackingHeightToSatChainWidthRatio(LPort nonSatPort, LPort basePort) {
		return Math.max( getStackingHeightBelowToSatChainWidthRatio(nonSatPort, basePort)
					   , getStackingHeightAboveToSatChainWidthRatio(nonSatPort, basePort));
	}
	private double getStackingHeightBelowToSatChainWidthRatio(LPort nonSatPort, LPort basePort) {
		LPort basePortOrNextPortBelowConctdToSatChain =	getBasePortOrNextPortBelowConctdToSatChain(basePort);
		// No chain port at or below means no stacking below, so the ratio is 0.
		if (basePortOrNextPortBelowConctdToSatChain == null) {
			return 0;
		}
		return getStackingHeightToSatChainWidthRatioForPortBelow(nonSatPort, basePort, basePortOrNextPortBelowConctdToSatChain);
	}

	private double getStackingHeightToSatChainWidthRatioForPortBelow(LPort nonSatPort, LPort basePort, LPort basePortOrNextPortBelowConctdToSatChain) {
		double stackingHeightBelow = getStackingHeightBelow(nonSatPort, basePort, basePortOrNextPortBelowConctdToSatChain);
		double widthOfSatChain = getWidthOfSatChainConnectedToPort(basePortOrNextPortBelowConctdToSatChain);
		// A negative overlap gives a negative ratio, which never exceeds the threshold.
		return stackingHeightBelow / widthOfSatChain;
	}

	private double getStackingHeightBelow(LPort nonSatPort, LPort basePort, LPort basePortOrNextPortBelowConctdToSatChain) {
		// Part of the node below its port minus the drop from the base port to the chain port. For
		// example, a 30-high node with its port at 10 leaves 20, and a chain port 8 lower gives
		// 12.
		double bottomOfNodeToPortHeight = nonSatPort.getNode().getSize().y - nonSatPort.getPosition().y;
		double portContdToNonSatToPortContdToSatChainHeight = basePortOrNextPortBelowConctdToSatChain.getPosition().y - basePort.getPosition().y;
		return bottomOfNodeToPortHeight - portContdToNonSatToPortContdToSatChainHeight;
	}

	private LPort getBasePortOrNextPortBelowConctdToSatChain(LPort basePort) {
		// findFirst on the top-to-bottom list picks the nearest chain port at or below, possibly
		// basePort itself.
		return getPortAndPortsBelow(basePort)
				.filter(p -> isPortConnectedToSatChain(p))
				.findFirst()
				.orElse(null);
	}

	private Stream<LPort> getPortAndPortsBelow(LPort basePort) {
		return base.getPortsSortedTopToBottom(portSideOfBase).stream()
				.filter(p -> p.getPosition().y >= basePort.getPosition().y);
	}

	private boolean isPortConnectedToSatChain(LPort port) {
		return port.getConnectedNodes().stream()
				.anyMatch(n -> originOfSatelliteChainsOnSide.contains(n));
	}

	private double getWidthOfSatChainConnectedToPort(LPort port) {
		// The port was chosen for linking to a chain origin, so a node is found; the width sums
		// every node of that chain.
		return getTotalWidthOfSatelliteChain(
					port.getConnectedNodes().stream()
						.filter(n -> originOfSatelliteChainsOnSide.contains(n))
						.findFirst()
						.orElse(null)
				);
	}

	private double getTotalWidthOfSatelliteChain(LNode nodeInSatChain) {
		return getSatelliteChainThatContains(nodeInSatChain).getTotalWidth();
	}

	private SatelliteChain getSatelliteChainThatContains(LNode node) {
		// Returns null when no chain holds the node; isFirstNodeInSatelliteChain checks for that.
		return satelliteChains.stream()
				.filter(chain -> chain.contains(node))
				.findFirst()
				.orElse(null);
	}

	private double getStackingHeightAboveToSatChainWidthRatio(LPort nonSatPort, LPort basePort) {
		LPort basePortOrNextPortAboveConctdToSatChain = getBasePortOrNextPortAboveConctdToSatChain(basePort);
		if (basePortOrNextPortAboveConctdToSatChain == null) {
			return 0;
		}
		return getStackingHeightToSatChainWidthRatioForPortAbove(nonSatPort, basePort, basePortOrNextPortAboveConctdToSatChain);
	}

	private double getStackingHeightToSatChainWidthRatioForPortAbove(LPort nonSatPort, LPort basePort, LPort basePortOrNextPortAboveConctdToSatChain) {
		double stackingHeightAbove = getStackingHeightAbove(nonSatPort, basePort, basePortOrNextPortAboveConctdToSatChain);
		double widthOfSatChain = getWidthOfSatChainConnectedToPort(basePortOrNextPortAboveConctdToSatChain);
		return stackingHeightAbove / widthOfSatChain;
	}

	private double getStackingHeightAbove(LPort nonSatPort, LPort basePort, LPort basePortOrNextPortAboveConctdToSatChain) {
		// Part of the node above its port minus the rise from the chain port up to the base port.
		double portToTopOfNodeHeight = nonSatPort.getPosition().y;
		double portContdToSatChainToPortContdToNonSatHeight = basePort.getPosition().y - basePortOrNextPortAboveConctdToSatChain.getPosition().y;
		return portToTopOfNodeHeight - portContdToSatChainToPortContdToNonSatHeight;
	}

	private LPort getBasePortOrNextPortAboveConctdToSatChain(LPort basePort) {
		// With ports in top-to-bottom order, findFirst yields the topmost qualifying port at or
		// above basePort.
		return base.getPortsSortedTopToBottom(portSideOfBase).stream()
				.filter(p -> p.getPosition().y <= basePort.getPosition().y && isPortConnectedToSatChain(p))
				.findFirst()
				.orElse(null);
	}

	private List<LNode> getEndNodeInSatelliteChains() {
		return originOfSatelliteChainsOnSide.stream()
				.map(n -> getEndNodeInSatelliteChain(n))
				.collect(Collectors.toList());
	}

	private LNode getEndNodeInSatelliteChain(LNode firstNodeInSatelliteChain) {
		return getSatelliteChainThatContains(firstNodeInSatelliteChain).getEndNode();
	}

	/**
	 * Ordered from the origin, the node farthest from the satellite, to the satellite's own
	 * dummies at the end.
	 */
	private class SatelliteChain {
		
		private List<LNode> nodesInSatelliteChain;

		SatelliteChain(LNode satellite, List<LNode> furtherNodesInSatelliteChain, boolean isForwardChain) {
			// Reverses the followed nodes so the farthest comes first, then appends the
			// satellite's dummies.
			nodesInSatelliteChain = Lists.reverse(furtherNodesInSatelliteChain);
			nodesInSatelliteChain.addAll(getSatelliteWideNodeDummiesOrItself(satellite, isForwardChain));
			// Writes the outer base field; every later pass that uses base sets it again before
			// reading it.
			base = getSatelliteChainOrigin().getTrueConnectedNodes(isForwardChain).get(0);
		}
		
		List<LNode> getSatelliteWideNodeDummiesOrItself(LNode satellite, boolean isForwardChain) {
			// For a forward chain the satellite's dummy list is reversed before being appended.
			if (isForwardChain) {
				return Lists.reverse(satellite.getWideNodeDummiesOrNodeItself());
			}
			return satellite.getWideNodeDummiesOrNodeItself();
		}
		
		LNode getSatelliteChainOrigin() {
			return nodesInSatelliteChain.get(0);
		}

		LNode getEndNode() {
			return nodesInSatelliteChain.get(nodesInSatelliteChain.size() - 1);
		}

		boolean contains(LNode node) {
			return nodesInSatelliteChain.contains(node);
		}

		double getTotalWidth() {
			// Sums the widths of every node and dummy in the chain, the satellite included.
			return nodesInSatelliteChain.stream()
					.mapToDouble(n -> n.getSize().x)
					.sum();
		}

		boolean isFirstTrueNode(LNode node) {
			// Compares true nodes, so any wide-node dummy of the origin counts as the first node.
			return getSatelliteChainOrigin().getTrueNode().equals(node.getTrueNode());
		}

	}
}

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
 * Computes layering constraints in the constructor, per base node and per side. Most fields are
 * working state for the side being processed and are overwritten by init().
 */
public class SatelliteAndBaseNodesConstraints {

    private static final double SATELLITE_WIDTH_THRESHOLD = 37;
    private static final double MIN_VERTICAL_NODE_NODE_SPACING = 5;

    // Input
    private List<LNode> nodes;
    private LayerBasedOnOrderProblem layerBasedOnOrderProblem;

    /**
     * Filled for every node in nodes before any lookup. isSatellite(LNode) unboxes the value, so
     * looking up a node outside nodes throws a NullPointerException.
     */
    private Map<LNode, Boolean> isSatellite = new HashMap<LNode, Boolean>();
    private List<LNode> remainingNonSatellites;
    private List<LNode> nonSatellitesToBeDistanced = Lists.newArrayList();
    /**
     * Never reset between sides or base nodes. Because EAST is processed before WEST, decisions
     * made on the east side can influence the west side through
     * oneOfNonSatOnOtherSideNotDistancedFromSatellites.
     */
    private List<LNode> nonSatellitesNotToBeDistanced = Lists.newArrayList();

    private List<LNode> satellites;
    private List<LNode> nodesInAdjLayerOfBase = Lists.newArrayList();
    private List<LPort> portsOfBaseOnSatSide;

    private LNode base;
    private PortSide portSideOfBase;
    private PortSide portSideOfSatellite;

    // Information for base in x-dimension
    private int maxWideNodeDummiesInSatellites;
    private List<LNode> nodesLeftFromBaseInRangeOfMaxWideNodeDummies;

    /*
     * Set MES constraints for satellite and base nodes.
     */
    public SatelliteAndBaseNodesConstraints(LayerBasedOnOrderProblem layerBasedOnOrderProblem, List<LNode> nodes) {
        this.layerBasedOnOrderProblem = layerBasedOnOrderProblem;
        this.nodes = nodes;
        // All work is done here; the object holds no further results once constructed.
        setConstraintsForSatellitesAndNonSatellites();
    }

    private void setConstraintsForSatellitesAndNonSatellites() {
        determineSatellites();
        // determineSatellites() must run first, because the base-node filter reads the isSatellite
        // map.
        getBaseNodes().forEach(n -> setConstraintsForNonSatellites(n));
    }

    /*
     * Determine for each node whether it is a satellite and store the result in the isSatellite map.
     */
    private void determineSatellites() {
        nodes.forEach(n -> isSatellite.put(n, determineSatellite(n)));
    }

    /*
     * A node is determined to be a satellite if all its ports are on the east or on the west side, it is connected to
     * exactly one other node, its connected ports are adjacent, each of its ports is connected to a port on the
     * opposite side and it is not separate.
     */
    private boolean determineSatellite(LNode node) {
        if (hasPortsOnEastXorWestSide(node) && isConnectedToOnlyOneOtherNode(node)
                && noOtherPortBetweenConnectedTargetPorts(node)
                && allConnectedEdgesHaveInAndOutportOnOppositeSides(node) && !node.isSeparate()) {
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
        // A node without true ports gives count 0 and is rejected. That short-circuit keeps
        // isEastOrWestPort from reaching get(0) on an empty list.
        if (node.getTruePorts().stream().map(n -> n.getSide()).distinct().count() == 1) {
            return true;
        }
        return false;
    }

    private static boolean isEastOrWestPort(LNode node) {
        PortSide portSide = node.getTruePorts().get(0).getSide();
        return PortSide.isEastWest(portSide);
    }

    private static boolean isConnectedToOnlyOneOtherNode(LNode node) {
        if (node.getTrueConnectedNodes().size() == 1) {
            return true;
        }
        return false;
    }

    /*
     * This criterion allows ports of the node to be unconnected.
     */
    private boolean noOtherPortBetweenConnectedTargetPorts(LNode node) {
        // Duplicate indices are dropped, so several edges on one port count once. With zero or one
        // connected port the loop does not run and the result is true.
        int[] ixOfConnectedPorts =
                node.getTrueConnectedPorts().stream().mapToInt(p -> p.getTrueSideIndex()).distinct().sorted().toArray();
        for (int i = 0; i < ixOfConnectedPorts.length - 1; i++) {
            // For example, indices [2,3,4] pass, while [2,4] fails because port 3 lies between
            // them.
            if (ixOfConnectedPorts[i + 1] - ixOfConnectedPorts[i] != 1) {
                return false;
            }
        }
        return true;
    }

    private static boolean allConnectedEdgesHaveInAndOutportOnOppositeSides(LNode node) {
        // Only reached after hasPortsOnEastXorWestSide succeeded, so at least one port exists and
        // all ports share this side.
        PortSide portSide = node.getTruePorts().get(0).getSide();
        // Every true port must have an edge, and the first port each one connects to must be on a
        // different side.
        return node.getTruePorts().stream()
                .allMatch(p -> p.hasEdges() && !portSide.equals(p.getFirstConnectedPort().getSide()));
    }

    /*
     *1) first dummy of a node with wide node dummies or non wide node, and 2) connected to satellite
     * are the characteristics of a base node.
     */
    private Stream<LNode> getBaseNodes() {
        return nodes.stream().filter(n -> n.isFirstWideNodeDummyOrNonWideNode() && isConnectedToSatellite(n));
    }

    private boolean isConnectedToSatellite(LNode node) {
        return node.getTrueConnectedNodes().stream().anyMatch(n -> isSatellite(n));
    }

    private boolean isSatellite(LNode node) {
        return isSatellite.get(node);
    }

    private void setConstraintsForNonSatellites(LNode baseNode) {
        base = baseNode;
        // EAST must come before WEST; see nonSatellitesNotToBeDistanced.
        setConstraintsForNonSatellitesOnSide(PortSide.EAST);
        setConstraintsForNonSatellitesOnSide(PortSide.WEST);
    }

    /*
     * Set layering constraints to non satellites connected to a base node on the given side.
     */
    private void setConstraintsForNonSatellitesOnSide(PortSide nonSatSide) {
        satellites = getSatelliteNodesOnSide(base, nonSatSide);
        // Every later step assumes a non-empty satellites list, for example the getAsInt and
        // getAsDouble calls on its maximum.
        if (!satellites.isEmpty()) {
            init(nonSatSide);
            determineNonSatellitesToBeDistanced();
            distanceNonSatellitesFromSatellites();
        }
    }

    public List<LNode> getSatelliteNodesOnSide(LNode baseNode, PortSide satSide) {
        List<LNode> connectedNodesOnSide = baseNode.getTrueConnectedNodes();
        return connectedNodesOnSide.stream().filter(n -> nodeIsOnSide(n, baseNode, satSide) && isSatellite(n))
                .collect(Collectors.toList());
    }

    private boolean nodeIsOnSide(LNode node, LNode baseNode, PortSide portSide) {
        // WEST means the node is ordered left of the base; EAST means the base is ordered left of
        // the node.
        if ((portSide == PortSide.WEST && layerBasedOnOrderProblem.leftFromDueToOrder(node, baseNode))
                || portSide == PortSide.EAST && layerBasedOnOrderProblem.leftFromDueToOrder(baseNode, node)) {
            return true;
        }
        return false;
    }

    /*
     * Init class properties which are needed for deciding whether given non satellites should either be
     * 1) added to nonSatellitesToBeDistanced or placed straight next to satellites, or
     * 2) given priority such that other satellite nodes can be placed where the given non satellites are placed.
     * 
     * Based on this decision, set layering constraint in distanceNonSatellitesFromSatellites() method.
     */
    private void init(PortSide satSide) {
        portSideOfBase = satSide;
        portSideOfSatellite = portSideOfBase.opposed();
        portsOfBaseOnSatSide = getConnectedPortsOfBaseOnSatSide();
        // Starts with the satellites. Non-satellites that are placed straight next to the base are
        // appended in treatNonSatellitesNotToBeDistanced.
        nodesInAdjLayerOfBase = Lists.newArrayList(satellites);
        remainingNonSatellites = getNonSatelliteNodes(portSideOfBase);
        nonSatellitesToBeDistanced = Lists.newArrayList();

        // maxWideNodeDummiesInSatellites and nodesLeftFromBaseInRangeOfMaxWideNodeDummies are only
        // refreshed for WEST. They are only read on the WEST path, in
        // treatNonSatellitesNotToBeDistanced.
        if (satSide == PortSide.WEST) {
            // collect node dummies and nodes within range equal to wider wide nodes of satellites
            maxWideNodeDummiesInSatellites = getMaxWideNodeDummiesInSatellites();
            nodesLeftFromBaseInRangeOfMaxWideNodeDummies = getNodesBackward(base, maxWideNodeDummiesInSatellites);
        }
    }

    private List<LPort> getConnectedPortsOfBaseOnSatSide() {
        return base.getTruePortsSortedTopToBottom(portSideOfBase).stream().filter(p -> p.hasEdges())
                .collect(Collectors.toList());
    }

    /*
     * Returns non satellite, non separate nodes that are connected to the base on the given side via a straight
     * (horizontal) edge.
     */
    private List<LNode> getNonSatelliteNodes(PortSide portSide) {
        return getConnectedNodesOnSide(portSide)
                .filter(n -> !isSatellite(n) && !n.isSeparate()
                        && nodeIsOnSide(n, getConnectedWideNodeDummyOfBase(n, portSide), portSideOfBase)
                        && areConnectedByHorizontalEdge(n, getConnectedWideNodeDummyOfBase(n, portSide)))
                .distinct().collect(Collectors.toList());
    }

    private Stream<LNode> getConnectedNodesOnSide(PortSide portSide) {
        return base.getTruePorts(portSide).stream().flatMap(p -> p.getConnectedNodes().stream());
    }

    private LNode getConnectedWideNodeDummyOfBase(LNode node, PortSide portSide) {
        // get() requires that some port of base on portSide reaches node. This holds for nodes
        // taken from getConnectedNodesOnSide with the same side.
        return base.getTruePorts(portSide).stream().filter(p -> isConnectedToNode(p, node)).map(p -> p.getNode())
                .findFirst().get();
    }

    private boolean isConnectedToNode(LPort port, LNode node) {
        return port.getConnectedNodes().contains(node);
    }

    private boolean areConnectedByHorizontalEdge(LNode node1, LNode node2) {
        return StreamSupport.stream(node1.getConnectedEdges().spliterator(), false)
                .anyMatch(e -> isHorizontalEdgeBetween(e, node1, node2));
    }

    private boolean isHorizontalEdgeBetween(LEdge edge, LNode node1, LNode node2) {
        if (((edge.getSourceNode().equals(node1) && edge.getTargetNode().equals(node2))
                || (edge.getSourceNode().equals(node2) && edge.getTargetNode().equals(node1)))
                && LayerBasedOnOrderProblem.getEdgeDirection(edge) == LayerBasedOnOrderProblem.EdgeDirection.HORIZONTAL) {
            return true;
        }
        return false;
    }

    private int getMaxWideNodeDummiesInSatellites() {
        return satellites.stream().mapToInt(s -> s.getNumWideNodeDummies()).max().getAsInt();
    }

    private List<LNode> getNodesBackward(LNode node, int maxDistance) {
        List<LNode> nodeList = Lists.newArrayList();
        addNodesBackward(nodeList, node, 0, maxDistance);
        return nodeList;
    }

    private void addNodesBackward(List<LNode> nodeList, LNode node, int distance, int stopDistance) {
        // The base node counts as distance 0, so stopDistance 0 yields an empty list. With
        // stopDistance 2 the list holds the node and its horizontally connected sources that are
        // ordered left of it. A node reachable by two paths is added twice.
        if (distance < stopDistance) {
            nodeList.add(node);
            node.getSourceNodes().stream()
                    .filter(s -> areConnectedByHorizontalEdge(s, node) && layerBasedOnOrderProblem.leftFromDueToOrder(s, node))
                    .forEach(s -> addNodesBackward(nodeList, s, distance + 1, stopDistance));
        }
    }

    /*
     * Remaining non satellites can be given priority such that other satellite nodes can be placed where the
     * non satellites are placed.
     */
    private void determineNonSatellitesToBeDistanced() {
        // Each check removes the nodes it judged from remainingNonSatellites, so a node is decided
        // once. Nodes at the first and last base ports are decided before the middle ones.
        checkNonSatellitesConnectedToTopPort();
        checkFirstNonSatellites();
        checkLastNonSatellites();
        checkRemainingNonSatellites();
    }

    private void checkNonSatellitesConnectedToTopPort() {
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

    private List<LNode> getNonSatellitesConnectedToFirstOrLastBasePort(boolean first) {
        return remainingNonSatellites.stream().filter(n -> isConnectedToFirstOrLastPortOfBase(n, first))
                .collect(Collectors.toList());
    }

    private boolean isConnectedToFirstOrLastPortOfBase(LNode nonSatellite, boolean first) {
        return getFirstOrLastConnectedPortOfBase(first).getConnectedNodes().contains(nonSatellite);
    }

    private LPort getFirstOrLastConnectedPortOfBase(boolean firstPort) {
        // Requires portsOfBaseOnSatSide to be non-empty; index 0 is the topmost connected port.
        return firstPort ? portsOfBaseOnSatSide.get(0) : portsOfBaseOnSatSide.get(portsOfBaseOnSatSide.size() - 1);
    }

    private void checkRemainingNonSatellites() {
        // Walks all true ports of base from top to bottom. Only nodes still in
        // remainingNonSatellites are checked, so groups are formed per port in that order.
        base.getTruePortsSortedTopToBottom().forEach(p -> checkRemainingNonSatellitesConnectedTo(p));
    }

    private void checkRemainingNonSatellitesConnectedTo(LPort port) {
        List<LNode> nonSatellitesConnectedToPort =
                port.getConnectedNodes().stream().filter(n -> remainingNonSatellites.contains(n))
                        .collect(Collectors.toList());
        checkNonSatellites(nonSatellitesConnectedToPort);
    }

    private void checkNonSatellites(List<LNode> nonSatellites) {
        if (!nonSatellites.isEmpty()) {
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
        // A group containing a rotated port is distanced only if every satellite also has a
        // rotated port.
        if (oneOfNodesHasRotatedPort(nonSatellites)) {
            return allSatellitesHaveRotatedPorts();
        }
        // Any one of these conditions forces distancing. Only when none holds does the available
        // space decide.
        if (!hasConnectedTopPort(base) && !hasConnectedBottomPort(base)
                && !oneOfNodesIsOnlyConnectedByTopOrBottomPort(nonSatellites)
                && !oneOfNodesIsConnectedToOtherNodesOnBaseSide(nonSatellites)
                && !isSatelliteConnectedInBetween(nonSatellites)
                && !oneOfNonSatOnOtherSideNotDistancedFromSatellites(nonSatellites)
                && !oneOfNodesIsConnectedToSamePortAsSatellite(nonSatellites)) {
            return !isSpaceFor(nonSatellites);
        }
        return true;
    }

    private boolean allSatellitesHaveRotatedPorts() {
        return satellites.stream().allMatch(s -> hasRotatedPort(s));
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
        return node.getPortsAsList(portSideOfSatellite).isEmpty();
    }

    private boolean oneOfNodesHasRotatedPort(List<LNode> nonSatellites) {
        return nonSatellites.stream().anyMatch(n -> hasRotatedPort(n));
    }

    private static boolean hasRotatedPort(LNode node) {
        return node.getTruePorts().stream().anyMatch(p -> isRotatedPort(p));
    }

    private static boolean isRotatedPort(LPort port) {
        // A port is rotated if it has incoming edges on EAST or outgoing edges on WEST, which runs
        // against left-to-right flow.
        if ((!port.getIncomingEdges().isEmpty() && port.getSide() == PortSide.EAST)
                || (!port.getOutgoingEdges().isEmpty() && port.getSide() == PortSide.WEST)) {
            return true;
        }
        return false;
    }

    private boolean oneOfNodesIsConnectedToOtherNodesOnBaseSide(List<LNode> nonSatellites) {
        return nonSatellites.stream().anyMatch(n -> isConnectedToOtherNodesOnBaseSide(n));
    }

    private boolean isConnectedToOtherNodesOnBaseSide(LNode node) {
        return node.getTruePorts(portSideOfSatellite).stream().flatMap(p -> p.getConnectedPortsAsStream())
                .anyMatch(cp -> !cp.getNode().getFirstWideNodeDummy().equals(base));
    }

    private boolean isSatelliteConnectedInBetween(List<LNode> nonSatellites) {
        List<Integer> ixOfPortsOfBaseConnectedToNonSat = getIxOfPortsOfBaseConnectedTo(nonSatellites);
        return isSatelliteConnectedToBasePortInBetween(ixOfPortsOfBaseConnectedToNonSat);
    }

    private List<Integer> getIxOfPortsOfBaseConnectedTo(List<LNode> nonSatellites) {
        return nonSatellites.stream().flatMap(n -> getIxOfPortsOfBaseConnectedToNonSat(n)).collect(Collectors.toList());
    }

    private Stream<Integer> getIxOfPortsOfBaseConnectedToNonSat(LNode nonSatellite) {
        Stream<LEdge> edgesFromOrToNonSat = getEdgesFromOrTo(nonSatellite);
        return getIxOfPortsOfBaseThatAreConnectedToNonSat(edgesFromOrToNonSat);
    }

    private Stream<LEdge> getEdgesFromOrTo(LNode nonSatellite) {
        return nonSatellite.getTruePorts(portSideOfSatellite).stream().flatMap(LPort::getConnectedEdgesAsStream);
    }

    private Stream<Integer> getIxOfPortsOfBaseThatAreConnectedToNonSat(Stream<LEdge> edgesFromOrToNonSat) {
        // indexOf returns -1 for edges whose base-side port is not a connected port on the
        // satellite side; those edges are dropped. The indices are returned in ascending order.
        return edgesFromOrToNonSat.map(e -> portsOfBaseOnSatSide.indexOf(getBasePortOfEdge(e)))
                .filter(ix -> ix != -1).sorted();
    }

    private LPort getBasePortOfEdge(LEdge edge) {
        return (nodeIsOneOfWideNodeDummiesOfBase(edge.getSourceNode())) ? edge.getSource() : edge.getTarget();
    }

    private boolean nodeIsOneOfWideNodeDummiesOfBase(LNode node) {
        // Equal origins identify the wide-node dummies that belong to the same node as base.
        return base.getOrigin().equals(node.getOrigin());
    }

    private boolean isSatelliteConnectedToBasePortInBetween(List<Integer> ixOfPortsOfBaseConnectedToNonSat) {
        // Requires at least one index. With indices [1,4] ports 2 and 3 are tested. A single index
        // gives an empty range, so the result is false.
        int ixStart = ixOfPortsOfBaseConnectedToNonSat.get(0) + 1;
        int ixEndExclusive = ixOfPortsOfBaseConnectedToNonSat.get(ixOfPortsOfBaseConnectedToNonSat.size() - 1);

        return IntStream.range(ixStart, ixEndExclusive).anyMatch(
                ix -> portsOfBaseOnSatSide.get(ix).getConnectedNodes().stream().anyMatch(n -> isSatellite(n)));
    }

    /*
     * Can prevent non satellites in AdjLayerOfBase property from being distanced from satellites if this returns false
     */
    private boolean oneOfNonSatOnOtherSideNotDistancedFromSatellites(List<LNode> nonSatellites) {
        return nonSatellites.stream().anyMatch(n -> isNonSatelliteNotToBeDistanced(n));
    }

    private boolean isNonSatelliteNotToBeDistanced(LNode nonSat) {
        return nonSat.getWideNodeDummiesOrNodeItself().stream().anyMatch(n -> nonSatellitesNotToBeDistanced.contains(n));
    }

    /*
     * Non satellites might be prevented from being distanced from satellites if this returns false
     */
    private boolean oneOfNodesIsConnectedToSamePortAsSatellite(List<LNode> nonSatellites) {
        return nonSatellites.stream().anyMatch(n -> isConnectedToSamePortAsSatellite(n));
    }

    private boolean isConnectedToSamePortAsSatellite(LNode nonSatellite) {
        List<LPort> ports = getPortsOfBaseConnectedToNonSat(nonSatellite);
        return ports.stream().anyMatch(p -> isConnectedToSatellite(p));
    }

    private List<LPort> getPortsOfBaseConnectedToNonSat(LNode nonSatellite) {
        return getEdgesFromOrTo(nonSatellite).map(e -> getBasePortOfEdge(e)).collect(Collectors.toList());
    }

    private boolean isConnectedToSatellite(LPort port) {
        return port.getConnectedPortsAsStream().anyMatch(p -> isSatellite(p.getNode()));
    }

    /*
     * This returns whether there is enough space to layer non satellites at the given port.
     */
    private boolean isSpaceFor(List<LNode> nonSatellites) {
        // The whole group is classified by its first node only.
        return isConnectedToFirstOrLastPortOfBase(nonSatellites.get(0)) ? isSpaceForFirstOrLastNonSat(nonSatellites)
                                                                        : isSpaceForNonSatellitesInTheMiddle(nonSatellites);
    }

    private boolean isConnectedToFirstOrLastPortOfBase(LNode node) {
        if (!isConnectedToFirstOrLastPortOfBase(node, true) && !isConnectedToFirstOrLastPortOfBase(node, false)) {
            return false;
        }
        return true;
    }

    /*
     * This returns true if space is available either next to first port of base node going from bottom to top or next
     * to last port of base node going from top to bottom.
     */
    private boolean isSpaceForFirstOrLastNonSat(List<LNode> nonSatellites) {
        // if first non satellite is connected to first port of base going from up to down or connected to last port of
        // base going from top to bottom
        boolean first = isConnectedToFirstOrLastPortOfBase(nonSatellites.get(0), true);

        // check if a satellite node does not overhang another satellite and similar cases
        boolean distanceNonSatIfStraightEdgeIsNotPossible =
                portSideOfBase != PortSide.WEST || getWidthOfMostWideSatellite() < SATELLITE_WIDTH_THRESHOLD
                        || neighborIsSatellite(nonSatellites.get(0), first);

        return distanceNonSatIfStraightEdgeIsNotPossible
                ? canFirstOrLastNonSatelliteBePlacedWithStraightEdge(nonSatellites, first)
                : heightOfLeftFirstOrLastNonSatelliteIsWithinLimit(nonSatellites.get(0));
    }

    private double getWidthOfMostWideSatellite() {
        return satellites.stream().mapToDouble(n -> n.getTrueSize().x).max().getAsDouble();
    }

    private boolean neighborIsSatellite(LNode nonSatellite, boolean first) {
        List<LNode> nextLowerOrHigherConnectedNode = getNodesConnectedToNextHigherOrLowerPortOfBase(nonSatellite, first);
        // Only the first node connected to the neighbouring port is inspected.
        return isSatellite(nextLowerOrHigherConnectedNode.get(0));
    }

    private List<LNode> getNodesConnectedToNextHigherOrLowerPortOfBase(LNode nonSatellite, boolean lower) {
        LPort nextHigherOrLowerConnectedPortOfBase =
                getNextHigherOrLowerConnPortOfBase(Lists.newArrayList(nonSatellite), lower);
        return nextHigherOrLowerConnectedPortOfBase.getConnectedNodes();
    }

    private LPort getNextHigherOrLowerConnPortOfBase(List<LNode> nonSatellites, boolean below) {
        List<Integer> ixOfPortsOfBaseConnectedToNonSat = getIxOfPortsOfBaseConnectedTo(nonSatellites);
        int nextHigherOrLowerPortIndexOfBase = getPortIndexToStartFrom(ixOfPortsOfBaseConnectedToNonSat, below);
        List<LPort> connectedPorts = getConnectedPortsFromIndex(below, nextHigherOrLowerPortIndexOfBase);

        // The port list must be non-empty. Below, the first entry is the nearest port under the
        // group; above, the last entry is the nearest port over it.
        return below ? connectedPorts.get(0) : connectedPorts.get(connectedPorts.size() - 1);
    }

    private int getPortIndexToStartFrom(List<Integer> ixOfBasePortsThatAreContdToNonSat, boolean below) {
        IntStream portIndices = ixOfBasePortsThatAreContdToNonSat.stream().mapToInt(i -> i);
        // For indices [2,3], "below" starts at 4 and "above" covers the sublist 0 to 2, exclusive.
        // Without indices, "below" starts at 0 and "above" is empty.
        return below ? portIndices.max().orElse(-1) + 1 : portIndices.min().orElse(-1);
    }

    private List<LPort> getConnectedPortsFromIndex(boolean below, int portIxToStartFrom) {
        return getPortsBelowOrAboveStartIndex(below, portIxToStartFrom).stream().filter(p -> p.hasEdges())
                .collect(Collectors.toList());
    }

    private List<LPort> getPortsBelowOrAboveStartIndex(boolean below, int portIxToStartFrom) {
        return below ? portsOfBaseOnSatSide.subList(portIxToStartFrom, portsOfBaseOnSatSide.size())
                : portsOfBaseOnSatSide.subList(0, portIxToStartFrom);
    }

    /*
     * determine whether first non satellite can be placed straight next to its connected satellite without causing
     * overlaps
     */
    private boolean canFirstOrLastNonSatelliteBePlacedWithStraightEdge(List<LNode> nonSatellites, boolean first) {
        double yPositionOccupiedAboveOrBelow = getYPositionOccupiedAboveOrBelow(nonSatellites, first);
        double minOrMaxYPosThatNonSatMightOccupy = getMinOrMaxYPosThatNonSatMightOccupy(nonSatellites, first);

        // Room must be left for MIN_VERTICAL_NODE_NODE_SPACING. For example, an extent ending at
        // 40 fits under an occupied position of 50, because 40 + 5 < 50. An extent ending at 46
        // does not fit.
        return first ? minOrMaxYPosThatNonSatMightOccupy + MIN_VERTICAL_NODE_NODE_SPACING < yPositionOccupiedAboveOrBelow
                : yPositionOccupiedAboveOrBelow + MIN_VERTICAL_NODE_NODE_SPACING < minOrMaxYPosThatNonSatMightOccupy;
    }

    /*
     * If there is no node above or below (depending on value of the second parameter) in the adjacent layer, return
     * lower or higher y position which is the first port of base or the last port of base.
     * 
     * If there is a node in the adjacent layer, giving higher (param value is true ) y position of the given nodes
     * results in lower y position.
     */
    private double getYPositionOccupiedAboveOrBelow(List<LNode> nonSatellites, boolean below) {
        LPort nextHigherOrLowerConnPortOfBase = getNextHigherOrLowerConnPortOfBase(nonSatellites, below);
        List<LNode> connNodesInAdjLayerOfBase = nextHigherOrLowerConnPortOfBase.getConnectedNodes().stream()
                .filter(n -> nodesInAdjLayerOfBase.contains(n)).collect(Collectors.toList());

        // If no adjacent-layer node is at that port, the port's own y position is the boundary.
        // Otherwise the opposite extent of those nodes is the boundary.
        return connNodesInAdjLayerOfBase.isEmpty() ? nextHigherOrLowerConnPortOfBase.getPosition().y
                                                   : getMinOrMaxYPosThatNonSatMightOccupy(connNodesInAdjLayerOfBase,
                                                        !below);
    }

    private double getMinOrMaxYPosThatNonSatMightOccupy(List<LNode> nonSatellites, boolean below) {
        DoubleStream minOrMaxYPosStream =
                nonSatellites.stream().mapToDouble(n -> getMinOrMaxYPosThatNonSatMightOccupy(n, below));

        double minOrMaxYPos = below ? minOrMaxYPosStream.min().getAsDouble() : minOrMaxYPosStream.max().getAsDouble();
        LNode nodeWithMinYPos = nonSatellites.stream()
                .filter(n -> getMinOrMaxYPosThatNonSatMightOccupy(n, below) == minOrMaxYPos).findFirst().get();
        // Adds the heights of the other nodes plus one spacing per gap. Heights 20, 30 and 10 with
        // the extreme node 30 give 60 - 30 + 2 * 5 = 40.
        double yDistRemainingNonSatOccupy =
                nonSatellites.stream().mapToDouble(n -> n.getSize().y).sum() - nodeWithMinYPos.getSize().y
                        + (nonSatellites.size() - 1) * MIN_VERTICAL_NODE_NODE_SPACING;
        return below ? minOrMaxYPos + yDistRemainingNonSatOccupy : minOrMaxYPos - yDistRemainingNonSatOccupy;
    }

    private double getMinOrMaxYPosThatNonSatMightOccupy(LNode nonSatellite, boolean max) {
        Stream<LPort> connectedPortsOfNonSat = nonSatellite.getTruePortsSortedTopToBottom(portSideOfSatellite).stream()
                .filter(p -> p.hasEdges());
        DoubleStream yPos = connectedPortsOfNonSat
                .mapToDouble(p -> getYPosOccupiedIfEdgeOfPortIsStraight(nonSatellite, p, max));
        OptionalDouble minOrMax = max ? yPos.max() : yPos.min();
        // Requires the non-satellite to have at least one connected port on the satellite side.
        return minOrMax.getAsDouble();
    }

    private double getYPosOccupiedIfEdgeOfPortIsStraight(LNode nonSatellite, LPort port, boolean max) {
        LPort lowestOrHighestConnectedPortOfBase = getLowestOrHighestConnPortOfBase(port, max);
        double yPosOfLowestOrHighestConnectedPortOfBase = lowestOrHighestConnectedPortOfBase.getPosition().y;
        double yDistanceOfPortToTopOrBottomOfNode = getYDistanceOfPortToTopOrBottomOfNode(nonSatellite, max, port);

        return yPosOfLowestOrHighestConnectedPortOfBase + yDistanceOfPortToTopOrBottomOfNode;
    }

    private LPort getLowestOrHighestConnPortOfBase(LPort nonSatPort, boolean highest) {
        List<LPort> portsOfBaseConnToNonSatPort = portsOfBaseOnSatSide.stream()
                .filter(p -> p.getConnectedPortsAsStream().anyMatch(cp -> cp.equals(nonSatPort)))
                .collect(Collectors.toList());
        // Ports are ordered top to bottom, so index 0 is the highest base port connected to
        // nonSatPort. An empty match throws.
        return highest ? portsOfBaseConnToNonSatPort.get(0)
                       : portsOfBaseConnToNonSatPort.get(portsOfBaseConnToNonSatPort.size() - 1);
    }

    /*
     * If start is true, calculate the distance from the node port position to the bottom of the node. Else, calculate
     * the (negative) distance from the node port position to the top of the node.
     */
    private double getYDistanceOfPortToTopOrBottomOfNode(LNode nonSatellite, boolean start, LPort nonSatPort) {
        // For a node of height 40 with its port at y 10, this gives 30 when start is true and -10
        // otherwise.
        return start ? nonSatellite.getSize().y - nonSatPort.getPosition().y : -(nonSatPort.getPosition().y);
    }

    /*
     * if total node height of nodes in AdjLayerOfBase plus the total height of the node called by this method is less
     * than twice the height of the base node, return true.
     */
    private boolean heightOfLeftFirstOrLastNonSatelliteIsWithinLimit(LNode nonSatellite) {
        double totalHeightOfNodesConnectedToBaseInAdjLayer =
                nodesInAdjLayerOfBase.stream().mapToDouble(n -> n.getSize().y).sum();
        // For example, a base of height 100 with 120 already in the adjacent layer allows a node
        // height below 80.
        double maxAllowedTotalHeightOfNonSatellites = base.getSize().y * 2 - totalHeightOfNodesConnectedToBaseInAdjLayer;
        if (nonSatellite.getSize().y < maxAllowedTotalHeightOfNonSatellites) {
            return true;
        }
        return false;
    }

    /*
     * TODO: Change approximation with a model that can test between two heights of the given node list.
     */
    private boolean isSpaceForNonSatellitesInTheMiddle(List<LNode> nonSatellites) {
        double availableSpace = getAvailableSpace(nonSatellites);
        double totalHeightOfNonSatellites = nonSatellites.stream().mapToDouble(n -> n.getSize().y).sum();
        // The extra 10 is a margin on top of the measured gap.
        if (totalHeightOfNonSatellites < availableSpace - 10) {
            return true;
        }
        return false;
    }

    private double getAvailableSpace(List<LNode> nonSatellites) {
        double allowedHeightUpperBoundary = getYPositionOccupiedAboveOrBelow(nonSatellites, false);
        double allowedHeightLowerBoundary = getYPositionOccupiedAboveOrBelow(nonSatellites, true);

        // This is the gap between the nearest occupied position above the group and the one below
        // it. It can be negative if those positions overlap.
        return allowedHeightLowerBoundary - allowedHeightUpperBoundary;
    }

    private void treatNonSatellitesNotToBeDistanced(LNode nonSat) {
        nodesInAdjLayerOfBase.add(nonSat);
        nonSatellitesNotToBeDistanced.add(nonSat);

        if (portSideOfBase == PortSide.WEST) {
            // Only the west side looks back along left-running chains, using the range computed in
            // init().
            distanceNodesDirectlyOrIndirectlyConnectedToNodeOtherThanBase(nonSat);
        }
    }

    /*
     * Collect the nodes left of the given non satellite within the range of the widest satellite that have a target
     * which is not among the nodes left of the base in that range, and add them to nonSatellitesToBeDistanced list.
     */
    private void distanceNodesDirectlyOrIndirectlyConnectedToNodeOtherThanBase(LNode nonSatellite) {
        List<LNode> nodesThatShouldKeepDistance = getLeftNodesWithTargetNotDirectlyOrIndirectlyConnectedToBase(nonSatellite);
        if (!nodesThatShouldKeepDistance.isEmpty()) {
            nonSatellitesToBeDistanced.addAll(nodesThatShouldKeepDistance);
        }
    }

    private List<LNode> getLeftNodesWithTargetNotDirectlyOrIndirectlyConnectedToBase(LNode nonSat) {
        List<LNode> nodesToCheck = getNodesBackward(nonSat, maxWideNodeDummiesInSatellites);

        return nodesToCheck.stream()
                .filter(n -> n.getTargetNodes().stream()
                        .anyMatch(t -> !nodesLeftFromBaseInRangeOfMaxWideNodeDummies.contains(t)))
                .collect(Collectors.toList());
    }

    /*
     * Set layering constraints so that the non satellites to be distanced (or the satellites connected to them on the
     * base side) keep at least one layer distance from the satellites.
     */
    private void distanceNonSatellitesFromSatellites() {
        if (!nonSatellitesToBeDistanced.isEmpty()) {
            List<LNode> nodesToBeDistanced = getNodesToBeDistancedFromSatellites();
            // add layering constraint
            distanceNodesFromSatellites(nodesToBeDistanced);
        }
    }

    private List<LNode> getNodesToBeDistancedFromSatellites() {
        return nonSatellitesToBeDistanced.stream().flatMap(n -> getNodesToBeDistancedFromSatellites(n).stream())
                .collect(Collectors.toList());
    }

    private List<LNode> getNodesToBeDistancedFromSatellites(LNode nonSatellite) {
        // A non-satellite with satellites on its base-facing side is replaced by those satellites,
        // so the satellites keep the gap instead.
        return hasSatelliteOnBaseSide(nonSatellite) ? getSatelliteNodesOnSide(nonSatellite, portSideOfSatellite)
                                                    : Lists.newArrayList(nonSatellite);
    }

    private boolean hasSatelliteOnBaseSide(LNode node) {
        return node.getTruePorts(portSideOfSatellite).stream().anyMatch(p -> isConnectedToSatellite(p));
    }

    private void distanceNodesFromSatellites(List<LNode> nodesToBeDistanced) {
        // On WEST the distanced nodes lie left of the base, so they are passed first. On EAST the
        // satellites are passed first, mirroring that order.
        if (portSideOfBase == PortSide.WEST) {
            layerBasedOnOrderProblem.setLayeringConstraintToKeepAtLeastOneLayerGap(nodesToBeDistanced, satellites);
        } else {
            layerBasedOnOrderProblem.setLayeringConstraintToKeepAtLeastOneLayerGap(satellites, nodesToBeDistanced);
        }
    }

}

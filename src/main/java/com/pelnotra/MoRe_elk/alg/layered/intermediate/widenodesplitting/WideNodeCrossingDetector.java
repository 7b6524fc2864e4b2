/*
 * Finds whether an edge joining two dummy nodes of the same wide node crosses any other edge
 * between two adjacent layers. detect walks each pair of neighbouring layers that both hold wide
 * nodes and flattens the left layer's east ports and the right layer's west ports into
 * top-to-bottom lists. It then records the edges as Connection objects that hold list positions.
 * Each wide-node connection is checked against every other record by comparing those positions.
 * Results live in fields, so getSourceWideNodeDummyOfCrossing is only meaningful after detect has
 * run.
 */
package com.pelnotra.MoRe_elk.alg.layered.intermediate.widenodesplitting;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.List;
import java.util.stream.Collectors;

public class WideNodeCrossingDetector {
    private List<Layer> layers;
    private LNode sourceWideNodeDummyOfCrossing;

    public boolean detect(LGraph lGraph) {
        // Cleared first so that a run finding nothing leaves null, not the dummy from an earlier
        // run.
        sourceWideNodeDummyOfCrossing = null;
        layers = lGraph.getLayers();
        // Stops one short of the end because each step reads layerIx and layerIx + 1. With zero or
        // one layer the loop doesn't run and detect returns false. The search ends at the first
        // crossing, so later layer pairs are not examined.
        for (int layerIx = 0; layerIx < layers.size() - 1; layerIx++) {
            if (detectBetweenGivenAndFollowingLayer(layerIx)) return true;
        }
        return false;
    }

    public LNode getSourceWideNodeDummyOfCrossing() {
        return sourceWideNodeDummyOfCrossing;
    }

    private boolean detectBetweenGivenAndFollowingLayer(int layerIx) {
        Layer leftLayer = layers.get(layerIx);
        Layer rightLayer = layers.get(layerIx + 1);
        // A wide-node connection needs wide-node dummies at both ends, so a pair lacking a wide
        // node on either side can't contain one and is skipped.
        if (containsWideNode(leftLayer) && containsWideNode(rightLayer)) {
            if (detectBetween(leftLayer, rightLayer)) return true;
        }
        return false;
    }

    private boolean containsWideNode(Layer layer) {
        return layer.getNodes().stream().anyMatch(n -> n.isWideNode());
    }

    private boolean detectBetween(Layer leftLayer, Layer rightLayer)
    {
        List<LPort> leftLayerEastPorts = getPortsSortedTopToBottom(leftLayer, PortSide.EAST);
        List<LPort> rightLayerWestPorts = getPortsSortedTopToBottom(rightLayer, PortSide.WEST);
        return detectBetween(leftLayerEastPorts, rightLayerWestPorts);
    }

    private  List<LPort> getPortsSortedTopToBottom(Layer layer, PortSide portSide) {
        // Ports keep node order within the layer and each node's own top-to-bottom order, so a
        // list index works as a vertical position for the crossing tests.
        return layer.getNodes().stream()
                .flatMap(n -> n.getPortsSortedTopToBottom(portSide).stream())
                .collect(Collectors.toList());
    }

    /**
     * Rebuilt for every layer pair in detectBetween and read by detectCrossings. Its indices refer
     * to the two port lists of the pair being checked.
     */
    private List<Connection> connections;

    private boolean detectBetween(List<LPort> leftLayerEastPorts, List<LPort> rightLayerWestPorts)
    {
        connections = Lists.newArrayList();
        addConnections(leftLayerEastPorts, rightLayerWestPorts);
        // anyMatch stops at the first wide-node connection that crosses something, so only that
        // connection's source dummy is recorded.
        return connections.stream()
                .filter(c -> c.isWideNodeConnection())
                .anyMatch(c -> detectCrossings(c));
    }
    private void addConnections(List<LPort> leftLayerEastPorts, List<LPort> rightLayerWestPorts) {
        addConnectionsBetweenLayers(leftLayerEastPorts, rightLayerWestPorts);
        // Added second, so the duplicate check in addWideNodeConnection sees only between-layer
        // connections.
        addInLayerConnections(leftLayerEastPorts, rightLayerWestPorts);
    }

    private void addConnectionsBetweenLayers(List<LPort> leftLayerEastPorts, List<LPort> rightLayerWestPorts) {
        // ixSrcPort advances once per source port, not once per edge, so every edge from one port
        // shares that port's index.
        int ixSrcPort = 0;
        for (LPort srcPort : leftLayerEastPorts) {
            for (LPort dstPort : srcPort.getConnectedPorts()) {
                // Ports outside the right layer's west list give -1, and their edges are skipped.
                int ixDstPort = rightLayerWestPorts.indexOf(dstPort);
                if (ixDstPort >= 0) {
                    // both ends belong to dummies of the same original wide node
                    if (srcPort.getNode().isWideNode() && dstPort.getNode().isWideNode() && srcPort.getNode().getOriginalWideNode() == dstPort.getNode().getOriginalWideNode())
                        addWideNodeConnection(ixSrcPort, ixDstPort, srcPort);
                    else connections.add(new Connection(ixSrcPort, ixDstPort, srcPort, ConnectionType.NORMAL));
                }
            }
            ixSrcPort++;
        }
    }

    // only one connection is recorded per source node
    private void addWideNodeConnection(int ixSrcPort, int ixDstPort, LPort srcPort) {
        // The check matches any connection already recorded from the same node, normal ones
        // included. A dummy that already has one gets no wide-node record, and with several ports
        // into the next dummy only the first is kept.
        if (connections.stream().noneMatch(c -> c.sourcePort.getNode() == srcPort.getNode()))
        connections.add(new Connection(ixSrcPort, ixDstPort, srcPort, ConnectionType.WIDENODE));
    }

    private void addInLayerConnections(List<LPort> leftLayerEastPorts, List<LPort> rightLayerWestPorts) {
        addInLayerConnections(leftLayerEastPorts, ConnectionType.LEFTLAYER);
        addInLayerConnections(rightLayerWestPorts, ConnectionType.RIGHTLAYER);
    }

    private void addInLayerConnections(List<LPort> layerPortsOnOneSide, ConnectionType connectionType) {
        int ixSrcPort = 0;
        for (LPort port : layerPortsOnOneSide) {
            // Only successor ports found in the same list count. An in-layer connection therefore
            // joins two east ports of the left layer or two west ports of the right layer, and
            // both indices come from that one list.
            for (LPort dstPort : port.getSuccessorPorts()) {
                int ixDstPort = layerPortsOnOneSide.indexOf(dstPort);
                if (ixDstPort >= 0)
                    connections.add(new Connection(ixSrcPort, ixDstPort, port, connectionType));
            }
            ixSrcPort++;
        }
    }

    private boolean detectCrossings(Connection wideNodeConnection) {
        // Every other record is tested, including other wide-node connections, which fall to the
        // normal comparison in connectionsCross.
        return connections.stream()
                .anyMatch(c -> c != wideNodeConnection && detectBetween(wideNodeConnection, c));
    }

    private boolean detectBetween(Connection wideNodeConnection, Connection connection) {
        if (connectionsCross(wideNodeConnection, connection)) {
            // The dummy stored is in the left layer, because a wide-node connection's source port
            // comes from the left layer's east ports.
            sourceWideNodeDummyOfCrossing = wideNodeConnection.sourcePort.getNode();
            return true;
        }
        return false;
    }

    private boolean connectionsCross(Connection wideNodeConnection, Connection connection) {
        switch (connection.connectionType) {
            case LEFTLAYER: return wideNodeConnectionCrossesLeftInLayerConnection(wideNodeConnection, connection);
            case RIGHTLAYER: return wideNodeConnectionCrossesRightInLayerConnection(wideNodeConnection, connection);
            // Handles both NORMAL and WIDENODE records.
            default: return wideNodeConnectionCrossesNormalConnection(wideNodeConnection, connection);
        }
    }

    // a crossing exists when exactly one end lies below the wide node connection
    private boolean wideNodeConnectionCrossesLeftInLayerConnection(Connection wideNodeConnection, Connection inLayerConnection) {
        // Both ends of a left in-layer edge are positions in the left list, so both are compared
        // with the wide connection's source index. With wide source 2, edge 0→4 gives false ^
        // true, a crossing, while 3→4 gives true ^ true, none.
        boolean sourceBelowSourceWideNode = inLayerConnection.ixSourcePort > wideNodeConnection.ixSourcePort;
        boolean targetBelowSourceWideNode = inLayerConnection.ixTargetPort > wideNodeConnection.ixSourcePort;
        return sourceBelowSourceWideNode ^ targetBelowSourceWideNode;
    }

    private boolean wideNodeConnectionCrossesRightInLayerConnection(Connection wideNodeConnection, Connection inLayerConnection) {
        // Same test on the right list, using the wide connection's target index. An end equal to
        // that index counts as not below.
        boolean sourceBelowSourceWideNode = inLayerConnection.ixSourcePort > wideNodeConnection.ixTargetPort;
        boolean targetBelowSourceWideNode = inLayerConnection.ixTargetPort > wideNodeConnection.ixTargetPort;
        return sourceBelowSourceWideNode ^ targetBelowSourceWideNode;
    }

    private boolean wideNodeConnectionCrossesNormalConnection(Connection wideNodeConnection, Connection normalConnection) {
        // Wide connection 2→3 and normal connection 1→5 give 1>2 false and 5>3 true, so they
        // cross. Connection 4→5 gives true and true, so it does not.
        boolean sourceBelowSourceWideNode = normalConnection.ixSourcePort > wideNodeConnection.ixSourcePort;
        boolean targetBelowTargetWideNode = normalConnection.ixTargetPort > wideNodeConnection.ixTargetPort;
        return sourceBelowSourceWideNode ^ targetBelowTargetWideNode;
    }

    private enum ConnectionType { NORMAL, WIDENODE, LEFTLAYER,RIGHTLAYER}

    /**
     * Describes an edge by the positions of its ends in the current pair's sorted port lists. Only
     * the source port is kept as an object, so its node can be looked up.
     */
    private class Connection {
        private int ixSourcePort;
        private int ixTargetPort;
        private LPort sourcePort;
        private ConnectionType connectionType;

        Connection(int ixSourcePort, int ixTargetPort, LPort sourcePort, ConnectionType connectionType) {
            this.ixSourcePort = ixSourcePort;
            this.ixTargetPort = ixTargetPort;
            this.sourcePort = sourcePort;
            this.connectionType = connectionType;
        }
        boolean isWideNodeConnection() {return connectionType.equals(ConnectionType.WIDENODE);}
    }
}

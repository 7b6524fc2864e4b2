package com.pelnotra.MoRe_elk.alg.layered.intermediate.widenodesplitting;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.options.LayerConstraint;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.options.CoreOptions;
import com.pelnotra.MoRe_elk.core.options.PortConstraints;
import com.pelnotra.MoRe_elk.core.options.PortSide;
import com.pelnotra.MoRe_elk.core.options.SizeConstraint;
import com.pelnotra.MoRe_elk.core.util.Pair;

import java.util.EnumSet;
import java.util.List;

/**
 * Splits nodes that are wider than the dummy node width plus the node spacing
 * between layers into a chain of wide node dummy nodes. The dummy nodes are
 * connected to each other by edges, the western ports of the wide node go to the
 * first dummy node, the eastern ports to the last one and the northern ports to
 * the dummy node covering their x position.
 * <p>
 * The cases in which a node is not split are listed in
 * {@link WideNodeSplitter#isSplittableWideNode(LNode wideNodeToSplit)}.
 */
public final class WideNodeSplitter {

    /**
     * Width of the first and intermediate dummies. The threshold adds the between-layer spacing to
     * it, so each dummy stands for threshold-wide slices of the original.
     */
    private final double dummyNodeWidth = 30.0;

    private final double thresholdWidthForWideNode;

    private final LGraph lGraph;

    private final List<LNode> addedDummyNodes;

    public WideNodeSplitter(LGraph layeredGraph) {
        addedDummyNodes = Lists.newArrayList();
        lGraph = layeredGraph;
        // For example, a spacing of 20 gives a threshold of 50.
        thresholdWidthForWideNode = dummyNodeWidth + lGraph.getProperty(LayeredOptions.SPACING_NODE_NODE_BETWEEN_LAYERS);
    }

    /**
     * Split all layerless nodes of the graph whose width exceeds
     * thresholdWidthForWideNode and which are splittable.
     */
    public void splitNodes() {
        // The list is copied first, because splitNode adds to and removes from the layerless node
        // list while this loop runs.
        List<LNode> nodes = Lists.newArrayList(lGraph.getLayerlessNodes());
        nodes.forEach(node -> splitNode(node));
    }

    /**
     * Split a node if its width exceeds thresholdWidthForWideNode and it is
     * splittable.
     * 
     * @param wideNodeToSplit The wide node to split
     */
    public void splitNode(LNode wideNodeToSplit) {
        // The dummy list is per split. Without clearing it, dummies from the previous node would
        // be added again and receive its properties.
        addedDummyNodes.clear();

        if (isSplittableWideNode(wideNodeToSplit)) {
            // The original node is recorded before it is removed from the layerless nodes, so it
            // can be found again when the node is joined.
            lGraph.getOriginalWideNodes().add(wideNodeToSplit);
            splitNodeIntoDummies(wideNodeToSplit);

            // Add all dummy nodes to the graph
            lGraph.getLayerlessNodes().addAll(addedDummyNodes);

            // Remove the wide node from the graph
            lGraph.getLayerlessNodes().remove(wideNodeToSplit);
        }
    }

    /**
     * Check whether a node is wider than thresholdWidthForWideNode and has none of
     * the characteristics that prevent a split.
     * 
     * @param wideNodeToSplit the node to check
     * @return true if the node can be split
     */
    public boolean isSplittableWideNode(LNode wideNodeToSplit) {

        // no ports on the southern side
        boolean hasNoBottomPorts = !wideNodeToSplit.getPorts(PortSide.SOUTH).iterator().hasNext();

        // northern ports must not have outgoing edges
        boolean hasNoTopPortsWithOutgoingEdges = wideNodeToSplit.getPortsAsList(PortSide.NORTH).stream()
                .allMatch(p -> p.getOutgoingEdges().isEmpty());

        // no port is connected to a port of the same node
        boolean hasNoSelfLoops = wideNodeToSplit.getPorts().stream()
                .noneMatch(p -> p.getConnectedPortsAsList().stream().anyMatch(cp -> cp.getNode() == p.getNode()));

        // Any layer constraint at all, even one that looks harmless, prevents splitting.
        boolean hasNoLayerConstraints = wideNodeToSplit.getProperty(LayeredOptions.LAYERING_LAYER_CONSTRAINT) == LayerConstraint.NONE;

        // if there are northern ports, the node's port constraints must be FIXED_POS
        boolean hasNoTopPortsWithUnfixedPos = wideNodeToSplit.getPortsAsList(PortSide.NORTH).stream()
                .noneMatch(p -> p.getNode().getProperty(LayeredOptions.PORT_CONSTRAINTS) != PortConstraints.FIXED_POS);

        // Nodes that carry a model order are never split.
        boolean hasNoModelOrder = !wideNodeToSplit.hasProperty(InternalProperties.MODEL_ORDER);

        EnumSet<SizeConstraint> sizeConstraint = wideNodeToSplit.getProperty(CoreOptions.NODE_SIZE_CONSTRAINTS);
        // only no size constraints or just PORT_LABELS are allowed
        boolean sizeConstraintsFixed = sizeConstraint.isEmpty()
                || sizeConstraint.equals(EnumSet.of(SizeConstraint.PORT_LABELS));

        // neither a comment box nor a node with attached comments
        boolean isCommentBox = wideNodeToSplit.getProperty(LayeredOptions.COMMENT_BOX);
        // Comment attachments are checked by null only, so an empty list still prevents splitting.
        boolean containsTopComment = wideNodeToSplit.getProperty(InternalProperties.TOP_COMMENTS) != null;
        boolean containsBottomComment = wideNodeToSplit.getProperty(InternalProperties.BOTTOM_COMMENTS) != null;

        boolean hasNoComment = !isCommentBox && !containsTopComment && !containsBottomComment;

        // The width test is strict, so a node exactly as wide as the threshold is not split.
        if (wideNodeToSplit.getSize().x > thresholdWidthForWideNode && hasNoBottomPorts
                && hasNoTopPortsWithUnfixedPos && hasNoTopPortsWithOutgoingEdges && hasNoSelfLoops
                && hasNoLayerConstraints && hasNoModelOrder && sizeConstraintsFixed && hasNoComment) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Split a node into a chain of connected wide node dummy nodes and move its
     * ports to them.
     * 
     * @param wideNodeToSplit the node to be split
     */
    private void splitNodeIntoDummies(LNode wideNodeToSplit) {
        // number of dummy nodes the node is split into
        int numNodes = (int) Math.ceil(wideNodeToSplit.getSize().x / thresholdWidthForWideNode);

        // The first dummy must exist before the loop, because each later dummy connects to the
        // last entry of addedDummyNodes.
        addFirstDummyNode(wideNodeToSplit);

        // at least 10 connections, or one more than the node has ports
        int minimumNumberOfConnectionsBetweenDummyNodes = 10;
        // Using more parallel edges than the node has ports means the chain edges outweigh the
        // real edges when nodes are ordered. For example, 3 ports gives 10 edges and 14 ports
        // gives 15.
        int numberOfConnectionsBetweenDummyNodes = Math.max(minimumNumberOfConnectionsBetweenDummyNodes,
                wideNodeToSplit.getPorts().size() + 1);

        // The first and the last dummy node are added separately.
        for (int idx = 1; idx < numNodes - 1; idx++) {
            // For example, a width of 130 with a threshold of 50 gives 3 nodes: the first, one
            // intermediate, and the last.
            addIntermediateDummyNode(wideNodeToSplit, numberOfConnectionsBetweenDummyNodes);
        }

        // For example, 130 - 2 * 50 = 30 is the width of the last dummy. The first and
        // intermediate dummies are only 30 wide, yet each covers one threshold of the original
        // width.
        double remainingWideNodeWidth = wideNodeToSplit.getSize().x - (numNodes - 1) * thresholdWidthForWideNode;

        addLastDummyNode(wideNodeToSplit, remainingWideNodeWidth, numberOfConnectionsBetweenDummyNodes);

        // Top ports are moved only after all dummies exist, because their index depends on the
        // complete list.
        transferTopPorts(wideNodeToSplit);

        setProperties(wideNodeToSplit);
    }

    /**
     * Add the first dummy node and move the western ports of the wide node to it.
     * 
     * @param wideNodeToSplit the node to be split
     */
    private void addFirstDummyNode(LNode wideNodeToSplit) {
        // The first dummy has no incoming chain edges; it only holds the western ports.
        LNode dummyNode = createWideNodeDummyNodeOfWidth(wideNodeToSplit, dummyNodeWidth);

        transferPortsOnSide(wideNodeToSplit, dummyNode, PortSide.WEST);

        addedDummyNodes.add(dummyNode);
    }

    /**
     * Add an intermediate dummy node and connect it with the previously added dummy
     * node.
     * 
     * @param wideNodeToSplit                       the node to be split
     * @param numberOfConnectionsBetweenDummyNodes  the number of edges connecting
     *                                              the two dummy nodes
     */
    private void addIntermediateDummyNode(LNode wideNodeToSplit, int numberOfConnectionsBetweenDummyNodes) {
        LNode dummyNode = createWideNodeDummyNodeOfWidth(wideNodeToSplit, dummyNodeWidth);

        connectToPreviouslyAddedDummyNode(dummyNode, numberOfConnectionsBetweenDummyNodes);

        addedDummyNodes.add(dummyNode);
    }

    /**
     * Add the last dummy node, connect it with the previously added dummy node and
     * move the eastern ports of the wide node to it.
     * 
     * @param wideNodeToSplit                       the node to be split
     * @param remainingWideNodeWidth                the remaining width
     * @param numberOfConnectionsBetweenDummyNodes  the number of edges connecting
     *                                              the two dummy nodes
     */
    private void addLastDummyNode(LNode wideNodeToSplit, double remainingWideNodeWidth,
            int numberOfConnectionsBetweenDummyNodes) {
        // The last dummy's width is the remaining width, which is in the range (0, threshold].
        LNode dummyNode = createWideNodeDummyNodeOfWidth(wideNodeToSplit, remainingWideNodeWidth);

        connectToPreviouslyAddedDummyNode(dummyNode, numberOfConnectionsBetweenDummyNodes);

        // This must follow createWideNodeDummyNodeOfWidth, because transferPortOnSide reads the
        // dummy's width to shift eastern ports.
        transferPortsOnSide(wideNodeToSplit, dummyNode, PortSide.EAST);

        addedDummyNodes.add(dummyNode);
    }

    /**
     * Create a new wide node dummy node with the given width and the height of
     * <code>wideNodeToSplit</code>.
     * 
     * @param wideNodeToSplit the node to be split
     * @param width the width of the new wide node dummy node
     * @return a new wide node dummy node
     */
    private LNode createWideNodeDummyNodeOfWidth(LNode wideNodeToSplit, double width) {
        LNode wideNodeDummyNode = new LNode(lGraph);
        // Marking the dummy as WIDE_NODE is what WideNodePostProcessor checks to make sure no
        // dummies remain after joining.
        wideNodeDummyNode.setType(LNode.NodeType.WIDE_NODE);
        wideNodeDummyNode.setOriginalWideNode(wideNodeToSplit);

        wideNodeDummyNode.getSize().x = width;
        wideNodeDummyNode.getSize().y = wideNodeToSplit.getSize().y;

        return wideNodeDummyNode;
    }

    /**
     * Transfer ports of a wide node to a wide node dummy node
     * 
     * @param wideNodeToSplit the node to be split
     * @param dummyNode The dummy node to transfer the ports to
     * @param portSide The side of the ports which should be transfered.
     */
    private void transferPortsOnSide(LNode wideNodeToSplit, LNode dummyNode, PortSide portSide) {
        wideNodeToSplit.getPortsAsList(portSide).forEach(p -> transferPortOnSide(p, dummyNode));
    }

    /**
     * Transfer port to a node while adjusting its position accordingly
     * 
     * @param port      the port
     * @param dummyNode the node to transfer the port to
     */
    private void transferPortOnSide(LPort port, LNode dummyNode) {
        double xPosition = port.getPosition().x;
        // eastern ports keep their distance to the right border; ports at x = 0 are left as they are
        if (port.getSide() == PortSide.EAST && !(xPosition == 0)) {
            // The port keeps its distance from the right border. For example, x = 190 on a
            // 200-wide node and a 30-wide dummy gives 190 - 200 + 30 = 20.
            xPosition = xPosition - port.getNode().getSize().x + dummyNode.getSize().x;
        }

        // The port still belongs to the wide node when its size is read above, so that read must
        // come before setNode.
        port.setNode(dummyNode);
        port.getPosition().x = xPosition;
    }

    /**
     * Create ports on the given dummy node and on the latest added dummy node and
     * connect them by edges.
     * 
     * @param dummyNode                             the dummy node to add the ports
     *                                              to
     * @param numberOfConnectionsBetweenDummyNodes  the number of edges connecting
     *                                              the two dummy nodes
     */
    private void connectToPreviouslyAddedDummyNode(LNode dummyNode, int numberOfConnectionsBetweenDummyNodes) {
        // The previous dummy must already be in addedDummyNodes; callers add the new dummy only
        // after connecting it.
        LNode previouslyAddedDummyNode = addedDummyNodes.get(addedDummyNodes.size() - 1);

        List<LPort> srcPorts = addPortsForConnections(previouslyAddedDummyNode, numberOfConnectionsBetweenDummyNodes);
        List<LPort> dstPorts = addPortsForConnections(dummyNode, numberOfConnectionsBetweenDummyNodes);

        addEdgesBetweenPorts(srcPorts, dstPorts);
    }

    /**
     * Add ports to the dummy node that will be the endpoints of the new edges.
     * The ports are marked as wide node inner ports.
     * 
     * @param dummyNode                             the dummy node to add the
     *                                              ports to
     * @param numberOfConnectionsBetweenDummyNodes  the number of ports to add
     * @return a list of new ports
     */
    private List<LPort> addPortsForConnections(LNode dummyNode, int numberOfConnectionsBetweenDummyNodes) {
        List<LPort> lPorts = Lists.newArrayList();
        for (int ix = 0; ix < numberOfConnectionsBetweenDummyNodes; ix++) {

            // For each new edge create a new port
            LPort newPort = new LPort();

            // mark the port as inner port of a wide node
            newPort.setProperty(InternalProperties.WIDE_NODE_INNER_PORT, true);

            // The inner-port mark is set before the port is attached, so it is never on a node
            // unmarked.
            newPort.setNode(dummyNode);

            lPorts.add(newPort);
        }
        return lPorts;
    }

    /**
     * Add the new edges to connect two dummy nodes with each other. The order of
     * the target ports is reversed.
     * 
     * @param srcPorts the first set of ports which should be connected to the
     *                 second set of ports
     * @param dstPorts the second set of ports which should be connected to the
     *                 first set of ports
     */
    private static void addEdgesBetweenPorts(List<LPort> srcPorts, List<LPort> dstPorts) {
        int numOfPorts = srcPorts.size();
        for (int ix = 0; ix < numOfPorts; ix++) {

            // Create an edge between the two ports
            LEdge edge = new LEdge();

            edge.setSource(srcPorts.get(ix));
            // Target ports are paired in reverse order. With 10 edges, source 0 connects to target
            // 9.
            edge.setTarget(dstPorts.get(numOfPorts - ix - 1));
        }
    }

    /**
     * Transfer each top port to the dummy node whose index is the number of
     * complete thresholdWidthForWideNode widths left of the port's x coordinate.
     * 
     * @param wideNodeToSplit the node to be split
     */
    private void transferTopPorts(LNode wideNodeToSplit) {
        wideNodeToSplit.getPortsAsList(PortSide.NORTH)
                .forEach(p -> transferTopPort(p, addedDummyNodes, new KVector(p.getPosition()),
                        thresholdWidthForWideNode));
    }

    /**
     * Transfer a top port to the dummy node covering its x position and store its
     * previous position as {@link InternalProperties#ORIGINAL_PORT_POSITION}.
     *
     * @param topPort the port to be transfered to a node dummy
     * @param dummyNodes the dummy nodes of the split node
     * @param posOfTopPort The position of the top port before it is transfered
     * @param effDummyWidth the width each dummy node covers of the original node
     * @return the dummy node the top port was transfered to
     */
    public static LNode transferTopPort(LPort topPort, List<LNode> dummyNodes, KVector posOfTopPort, double effDummyWidth ){

        Pair<LNode, Double> newNodeAndXPosForTopPort = getDummyNodeForTopPort(dummyNodes, topPort,
                posOfTopPort.x, effDummyWidth);

        // The copy taken before the move is stored, so the position before the split stays
        // available later.
        topPort.setProperty(InternalProperties.ORIGINAL_PORT_POSITION, posOfTopPort);

        setTopPortToNode(topPort, posOfTopPort.y, newNodeAndXPosForTopPort);

        // return the used dummy node
        return newNodeAndXPosForTopPort.getFirst();
    }

    /**
     * Get the dummy node covering the x position of a top port and the port's x
     * position relative to that dummy node.
     * 
     * @param dummyNodes a list of the dummy nodes one top port should be moved to
     * @param topPort a top port of type portside NORTH
     * @param xPosOfTopPort the X position of a top port
     * @param effDummyWidth the width each dummy node covers of the original node
     * @return a pair of a dummy node and the x position corrected for the dummy
     */
    private static Pair<LNode, Double> getDummyNodeForTopPort(List<LNode> dummyNodes, LPort topPort,
            double xPosOfTopPort, double effDummyWidth) {
        double widthOfDummyNodes = effDummyWidth;
        int dummyNodeIx = 0;

        // A port exactly on a boundary goes to the next dummy. For example, with a width of 50, x
        // = 50 gives index 1 and a relative x of 0.
        while (widthOfDummyNodes <= xPosOfTopPort) {
            widthOfDummyNodes += effDummyWidth;
            dummyNodeIx++;
        }
        // A position past the covered width would give an index beyond the list. The width check
        // in isSplittableWideNode does not cover this.
        return Pair.of(dummyNodes.get(dummyNodeIx), xPosOfTopPort - (widthOfDummyNodes - effDummyWidth));
    }

    /**
     * Transfer a top port to a node and adjust its position
     * 
     * @param topPort                  The port
     * @param yPosTopPort              The yPosition of the port
     * @param newNodeAndXPosForTopPort the pair with a new node and the x position
     *                                 of the top port relative to the new node
     */
    private static void setTopPortToNode(LPort topPort, double yPosTopPort, Pair<LNode, Double> newNodeAndXPosForTopPort) {
        topPort.setNode(newNodeAndXPosForTopPort.getFirst());
        topPort.getPosition().set(new KVector(newNodeAndXPosForTopPort.getSecond(), yPosTopPort));
    }

    /**
     * Copy all properties of the original node into the new dummy nodes and store
     * the dummy nodes at the original node.
     * 
     * @param wideNodeToSplit the node we split
     */
    private void setProperties(LNode wideNodeToSplit) {
        for (LNode dummyNode : addedDummyNodes) {
            // Properties are copied after all ports are moved. Port constraints are set again so
            // each dummy ends up with the original's value.
            dummyNode.copyProperties(wideNodeToSplit);
            dummyNode.setProperty(CoreOptions.PORT_CONSTRAINTS,
                    wideNodeToSplit.getProperty(CoreOptions.PORT_CONSTRAINTS));
        }
        // A copy is stored, because addedDummyNodes is cleared by the next splitNode call.
        wideNodeToSplit.setWideNodeDummies(Lists.newArrayList(addedDummyNodes));
    }

}

/*
 * Merges each wide node that was split into a row of dummy nodes back into its original node, then
 * places it. For each original node, joinNode moves the first dummy's west ports, the last dummy's
 * east ports and every dummy's north ports onto the original. It then positions the original from
 * either the dummies' non-label parts or its last top port, and puts it into the first dummy's
 * layer, or the layerless list, in place of the dummies. Nodes whose top ports only receive edges
 * are queued with a left-aligned position. After all joins, a second pass collects node rectangles
 * and edge segments as obstacles, moves queued nodes whose port approach stays clear, and
 * straightens bend and junction points at their top ports.
 */
package com.pelnotra.MoRe_elk.alg.layered.intermediate.widenodesplitting;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.core.math.ElkMath;
import com.pelnotra.MoRe_elk.core.math.ElkRectangle;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.math.KVectorChain;
import com.pelnotra.MoRe_elk.core.options.Alignment;
import com.pelnotra.MoRe_elk.core.options.CoreOptions;
import com.pelnotra.MoRe_elk.core.options.PortSide;
import com.pelnotra.MoRe_elk.core.util.Pair;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class WideNodeJoiner {

    private LGraph lgraph;
    // absolute position of the most recently transferred top port
    private KVector absoluteTopPortPosition;
    /**
     * Bounding boxes of every node in all layers, widened to the outermost west and east port
     * anchors; filled only in the second pass, so they include the already joined original nodes.
     */
    private List<ElkRectangle> allNodeRectangles = Lists.newArrayList();
    /**
     * Edge segments whose end points differ in y, each paired with the target node of its edge, so
     * that segments of edges into a given node can be skipped when checking around that node.
     */
    private List<Pair<LNode, KVectorChain>> allVerticalEdgeSegments = Lists.newArrayList();
    /**
     * Segments whose end points differ in x, paired the same way; a diagonal segment appears here
     * and in the vertical list.
     */
    private List<Pair<LNode, KVectorChain>> allHorizontalEdgeSegments = Lists.newArrayList();
    /**
     * Original nodes with a top port that receives edges and sends none, each with the position it
     * would get from its non-label part; applied only after every node is joined.
     */
    private List<Pair<LNode, KVector>> nodesWithTopPortWithLeftAlignmentPos = Lists.newArrayList();

    public WideNodeJoiner(LGraph layeredGraph) {
        lgraph = layeredGraph;
    }

    public void joinNodes() {
        // Every node is joined before the second pass, because that pass reads obstacles from the
        // nodes in all layers of the final graph.
        lgraph.getOriginalWideNodes().forEach(n -> joinNode(n));
        positionOriginalNodesWithTopPortAccordingToLeftAlignment();
    }

    private void joinNode(LNode originalWideNode) {
        // The first dummy supplies the west ports and the layer, the last one the east ports.
        LNode firstDummyNode = originalWideNode.getWideNodeDummies().get(0);
        LNode lastDummyNode = originalWideNode.getWideNodeDummies().get(originalWideNode.getWideNodeDummies().size() -1);
        List<LPort> topPorts = getTopPorts(originalWideNode.getWideNodeDummies());
        List<LPort> westPortsOfFirstWideNode = firstDummyNode.getPortsAsList(PortSide.WEST);
        List<LPort> eastPortsOfLastWideNode = lastDummyNode.getPortsAsList(PortSide.EAST);
        // Ports must be moved before positioning, because placement by top port reads
        // absoluteTopPortPosition, which the transfer writes.
        transferPorts(westPortsOfFirstWideNode, eastPortsOfLastWideNode, topPorts, originalWideNode, lastDummyNode);
        positionOriginalWideNodeAccordingToPorts(originalWideNode, topPorts);
        restoreOriginalNodeInGraph(originalWideNode, firstDummyNode);
    }
    
    private List<LPort> getTopPorts(List<LNode> wideNodeDummys) {
        List<LPort> topPorts = Lists.newArrayList();
        // Ports keep the dummy order, so the last element is also the last one transferred.
        topPorts.addAll(wideNodeDummys.stream().map(n -> n.getPortsAsList(PortSide.NORTH)).flatMap(Collection::stream).collect(Collectors.toList()));
        return topPorts;
    }

    private void transferPorts(List<LPort> westPorts, List<LPort> eastPorts, List<LPort> topPorts, LNode originalWideNode, LNode lastDummyNode) {
        westPorts.forEach(port -> port.setNode(originalWideNode));
        eastPorts.forEach(port -> port.setNode(originalWideNode));
        // East ports keep their distance to the right border: a port at x 40 on a last dummy of
        // width 40 ends up at 40 - 40 + 120 = 120 on an original of width 120.
        eastPorts.forEach(port -> port.getPosition().x = port.getPosition().x - lastDummyNode.getSize().x + originalWideNode.getSize().x);
        topPorts.forEach(topPort -> transferTopPort(topPort, originalWideNode));
    }

    private void transferTopPort(LPort topPort, LNode originalWideNode) {
        // Computed before setNode, while the port is still relative to its dummy; each call
        // overwrites the field, so after the loop it holds the last top port's absolute position.
        absoluteTopPortPosition = new KVector(topPort.getPosition().x + topPort.getNode().getPosition().x, topPort.getPosition().y + topPort.getNode().getPosition().y);
        topPort.setNode(originalWideNode);
        // The port's position is then reset to its ORIGINAL_PORT_POSITION relative to the original
        // node.
        topPort.getPosition().set(topPort.getProperty(InternalProperties.ORIGINAL_PORT_POSITION));
    }

    private void positionOriginalWideNodeAccordingToPorts(LNode originalWideNode, List<LPort> topPorts) {
        LNode firstNode = originalWideNode.getWideNodeDummies().get(0);
        // The y coordinate always comes from the first dummy; x is replaced below.
        KVector posForOriginalNode = firstNode.getPosition().clone();
        // Right alignment is used only when there are no top ports; every other case aligns by the
        // left side.
        if (originalWideNode.getProperty(LayeredOptions.ALIGNMENT) == Alignment.RIGHT && topPorts.isEmpty()) {
            LNode lastNodeWithNonLabelPart = originalWideNode.getWideNodeDummies().get(0).getLastNonLabelWideNodeDummy();
            // Example: last non-label dummy at x 200, width 50, right label width 10, original
            // width 100, right label margin 10 give 200 - 100 + 10 + 50 - 10 = 150, so the
            // original's right border at 250 lies one margin past the dummy's non-label end at
            // 240.
            posForOriginalNode.x = lastNodeWithNonLabelPart.getPosition().x - originalWideNode.getSize().x + originalWideNode.getLabelMargin().right 
            + lastNodeWithNonLabelPart.getSize().x - lastNodeWithNonLabelPart.getRightLabelWidth();
        } else {
            LNode firstNodeWithNonLabelPart = originalWideNode.getWideNodeDummies().get(0).getFirstNonLabelOfWideNodes();
            // Puts the original's non-label left edge where the first non-label dummy's non-label
            // part begins; e.g. dummy x 30, left label width 20 and left margin 20 give x 30.
            posForOriginalNode.x = firstNodeWithNonLabelPart.getPosition().x + firstNodeWithNonLabelPart.getLeftLabelWidth() - originalWideNode.getLabelMargin().left;
        }
        if (topPorts.isEmpty()) {
            originalWideNode.getPosition().set(posForOriginalNode);
        } else {
            // remember the left aligned position, it is applied later if there is enough space
            if (topPortsHaveSuitableConnection(topPorts)) {
                nodesWithTopPortWithLeftAlignmentPos.add(Pair.of(originalWideNode, posForOriginalNode));
            }
            // Queued nodes are also placed by their top port first; the left-aligned position
            // replaces this only if the space check later passes.
            positionWideNodeAccordingToTopPort(originalWideNode, topPorts);
        }
    }
    
    private boolean topPortsHaveSuitableConnection(List<LPort> topPorts) {
        // A port with no edges, or with any outgoing edge, does not qualify.
        return topPorts.stream().anyMatch(p -> !p.hasOutgoingEdges() && p.hasIncomingEdges());
    }

    private void positionWideNodeAccordingToTopPort(LNode originalWideNode, List<LPort> topPorts) {
        // The last top port keeps its absolute position and the node is placed around it; e.g.
        // recorded (300, 80) and original port position (60, 0) give node position (240, 80).
        KVector newPos = absoluteTopPortPosition.sub(topPorts.get(topPorts.size() - 1).getPosition());
        originalWideNode.getPosition().set(newPos);
    }

    private void restoreOriginalNodeInGraph(LNode originalNode, LNode firstWideNode) {
        // A null layer means the dummies were never layered, so the swap is done in the graph's
        // layerless list.
        if (firstWideNode.getLayer() == null) {
            firstWideNode.getGraph().getLayerlessNodes().add(originalNode);
            firstWideNode.getGraph().getLayerlessNodes().removeAll(originalNode.getWideNodeDummies());
        } else {
            originalNode.setLayer(firstWideNode.getLayer());
            // Only the first dummy's layer receives the original; every dummy is taken out of its
            // layer by clearing it.
            originalNode.getWideNodeDummies().forEach(node -> node.setLayer(null));
        }
    }

    private void positionOriginalNodesWithTopPortAccordingToLeftAlignment() {
        // Obstacles are gathered once for all queued nodes, so a move made for one queued node is
        // not reflected when checking the next.
        if (!nodesWithTopPortWithLeftAlignmentPos.isEmpty()) {
            setAllNodeRectanglesAndEdgeSegments();
            nodesWithTopPortWithLeftAlignmentPos.forEach(n -> positionOriginalNodeWithTopPortAccordingToLeftAlignment(n));
        }
    }
    
    private void setAllNodeRectanglesAndEdgeSegments() {
        List<LNode> nodes = lgraph.getNodesFromAllLayers();
        nodes.forEach(n -> setNodeRectanglesAndEdgeSegments(n));
    }

    private void setNodeRectanglesAndEdgeSegments(LNode n) {
        // The x span runs from the leftmost west anchor to the rightmost east anchor; the y span
        // covers the node body only.
        allNodeRectangles.add(
                new ElkRectangle(
                        getLeftBorderOfNodeIncludingPorts(n), 
                        n.getPosition().y, 
                        getRightBorderOfNodeIncludingPorts(n) - getLeftBorderOfNodeIncludingPorts(n), 
                        n.getSize().y
                )
        );
        setEdgeSegments(n);
    }
    
    private double getLeftBorderOfNodeIncludingPorts(LNode node) {
        double leftBorderX = node.getPosition().x;
        for (LPort port : node.getPorts(PortSide.WEST)) {
            leftBorderX = Math.min(port.getAbsoluteAnchor().x, leftBorderX);
        }
        return leftBorderX;
    }
    
    private double getRightBorderOfNodeIncludingPorts(LNode node) {
        double rightBorderX = node.getPosition().x + node.getSize().x;
        for (LPort port : node.getPorts(PortSide.EAST)) {
            rightBorderX = Math.max(port.getAbsoluteAnchor().x, rightBorderX);
        }
        return rightBorderX;
    }

    private void setEdgeSegments(LNode n) {
        for (LEdge e : n.getOutgoingEdges()) {
            // A new chain, so adding the end points leaves the edge's own bend point list
            // unchanged.
            KVectorChain edgePoints =  new KVectorChain(e.getBendPoints());
            // Port ends are port position plus node position, without the anchor offset.
            KVector edgeSrcPortAbsPos = KVector.sum(e.getSource().getPosition(), e.getSourceNode().getPosition());
            KVector edgeTrgPortAbsPos = KVector.sum(e.getTarget().getPosition(), e.getTargetNode().getPosition());
            edgePoints.addFirst(edgeSrcPortAbsPos);
            edgePoints.addLast(edgeTrgPortAbsPos);
            int numOfEdgePoints = edgePoints.size();
            for (int i = 0; i < numOfEdgePoints - 1; i++) {
                KVector p1 = edgePoints.get(i);
                KVector p2 = edgePoints.get(i + 1);
                // Example: (10, 0) to (10, 50) goes into the vertical list only, (10, 0) to (40,
                // 50) into both.
                if (p1.y != p2.y) {
                    allVerticalEdgeSegments.add(Pair.of(e.getTargetNode(), new KVectorChain(p1, p2)));
                }
                if (p1.x != p2.x) {
                    allHorizontalEdgeSegments.add(Pair.of(e.getTargetNode(), new KVectorChain(p1, p2)));
                }
            }
        }
    }

    private void positionOriginalNodeWithTopPortAccordingToLeftAlignment(Pair<LNode, KVector> nodeWithTopPortWithLeftAlignmentPos) {
        LNode node = nodeWithTopPortWithLeftAlignmentPos.getFirst();
        List<LPort> topPorts = node.getPortsAsList(PortSide.NORTH);
        KVector posAccordingToLeftAlignment = nodeWithTopPortWithLeftAlignmentPos.getSecond();
        // Without enough space the node stays at its top-port position; edges are corrected in
        // either case.
        if (isSpaceAvailableToMoveNode(topPorts, posAccordingToLeftAlignment)) {
            node.getPosition().set(posAccordingToLeftAlignment);
        }
        // Runs after any move, so the ports' new x positions are used.
        correctEdgeRoutingOfTopPorts(topPorts);
    }

    private boolean isSpaceAvailableToMoveNode(List<LPort> topPorts, KVector posAccordingToLeftAlignment) {
        // Only a top port fed by an edge has a vertical stretch that could come too close.
        List<LPort> fedTopPorts = topPorts.stream().filter(LPort::hasIncomingEdges).collect(Collectors.toList());
        // fedTopPorts is not empty here, since queued nodes passed topPortsHaveSuitableConnection;
        // both checks read its first port or that port's incoming edge.
        if (!topPortIncomingEdgeWouldBeTooCloseToOtherNode(fedTopPorts, posAccordingToLeftAlignment)
                && !topPortIncomingEdgeWouldBeTooCloseToOtherEdge(fedTopPorts, posAccordingToLeftAlignment)) {
            return true;
        }
        return false;
    }
    
    private boolean topPortIncomingEdgeWouldBeTooCloseToOtherNode(List<LPort> topPorts, KVector posAccordingToLeftAlignment) {
        ElkRectangle rectangleToCheckForIntersection = new ElkRectangle();
        // Uses the option's default spacing, not a value set on the graph.
        double margin = CoreOptions.SPACING_EDGE_NODE.getDefault();
        for (LPort p: topPorts) {
            // Only each port's first incoming edge counts; the corridor runs from its last bend
            // point to the port's y after the move. Example: position (100, 200), port (20, 0),
            // margin 10 and last bend y 50 give x 110, y 50, width 20, height 150.
            LEdge incomingEdge = p.getIncomingEdges().get(0);
            double x = posAccordingToLeftAlignment.x + p.getPosition().x - margin;
            double y = incomingEdge.getBendPoints().getLast().y;
            double w = 2 * margin;
            double h = posAccordingToLeftAlignment.y + p.getPosition().y - y;
            // Width zero marks the rectangle as not yet set; later ports extend it by union, so
            // one box covers all corridors and the gaps between them.
            if (rectangleToCheckForIntersection.width == 0) {
                rectangleToCheckForIntersection.setRect(x, y, w, h);
            } else {
                rectangleToCheckForIntersection.union(new ElkRectangle(x, y, w, h));
            }
        }
        if (rectangleToCheckForIntersection.width != 0) {
            return allNodeRectangles.stream().anyMatch(r -> r.intersects(rectangleToCheckForIntersection));
        }
        return false;
    }
    
    private boolean topPortIncomingEdgeWouldBeTooCloseToOtherEdge(List<LPort> topPorts, KVector posAccordingToLeftAlignment) {
        double margin = CoreOptions.SPACING_EDGE_EDGE.getDefault();
        // Segments of edges ending at this node are ignored, so the node's own incoming edges are
        // not treated as obstacles.
        LNode topPortNode = topPorts.get(0).getNode();
        for (LPort p: topPorts) {
            LEdge incomingEdge = p.getIncomingEdges().get(0);
            double startXPos = p.getPosition().x + posAccordingToLeftAlignment.x;
            double startYPos = incomingEdge.getBendPoints().getLast().y;
            double endYPos = p.getPosition().y + posAccordingToLeftAlignment.y;
            ElkRectangle edgeRectangleAfterLeftAlignment = new ElkRectangle(startXPos - margin, startYPos, 2 * margin, endYPos - startYPos);
            // Unlike the node check, each port's corridor is tested on its own and the first hit
            // ends the search.
            if (allVerticalEdgeSegments.stream().anyMatch(s -> 
                    !topPortNode.equals(s.getFirst()) 
                    && ElkMath.intersects(edgeRectangleAfterLeftAlignment, s.getSecond()))) {
                return true;
            }
        }
        return false;
    }

    private void correctEdgeRoutingOfTopPorts(List<LPort> topPorts) {
        for (LPort topPort: topPorts) {
            // Absolute x of the port anchor after any move.
            double newXPos = topPort.getPosition().x + topPort.getNode().getPosition().x + topPort.getAnchor().x;
            // An edge counts as incoming when this port is its target; every other connected edge
            // is treated as leaving it.
            topPort.getConnectedEdges().forEach(e -> correctBendPoint(e, newXPos, e.getTarget() == topPort, topPort));
        }
    }

    private void correctBendPoint(LEdge edge, double newXPos, boolean isIncomingEdge, LPort topPort) {
        KVectorChain bendPoints = edge.getBendPoints();
        if (!bendPoints.isEmpty()) {
            // An edge leaving the top port starts there, so its first bend point is moved; an
            // incoming edge ends there, so its last.
            KVector bendPointToCorrect = !isIncomingEdge ? bendPoints.getFirst() : bendPoints.getLast();
            bendPointToCorrect.x = newXPos;
        }
        if (isIncomingEdge) {
            // Only incoming edges are simplified further.
            correctJunctionAndBendPoints(edge, newXPos, topPort);
        }
    }

    private void correctJunctionAndBendPoints(LEdge edge, double topPortAbsXPos, LPort topPort) {
        KVectorChain bendPoints = edge.getBendPoints();
        List<KVector> junctionPoints = edge.getProperty(LayeredOptions.JUNCTION_POINTS);
        // This spacing is read from the graph, unlike the option defaults used when moving nodes.
        double edgeEdgeSpacing = lgraph.getProperty(LayeredOptions.SPACING_EDGE_EDGE_OR_EDGE_NODE_BETWEEN_LAYERS_ADAPTIVE_LOWER_BOUND);
        final int numOfBendPointsToCheck = 3;
        // Edges with junction points are simplified by moving a junction; others by cutting a
        // three-bend detour.
        if (!junctionPoints.isEmpty()) {
            correctBendAndJunctionPointsOfJunctions(edge, topPortAbsXPos, topPort, bendPoints, junctionPoints, edgeEdgeSpacing, numOfBendPointsToCheck);
        } else {
            correctBendPointsOfSimpleEdge(edge, bendPoints, edgeEdgeSpacing, numOfBendPointsToCheck);
        }
    }

    private void correctBendAndJunctionPointsOfJunctions(LEdge edge, double topPortAbsXPos, LPort topPort, KVectorChain bendPoints, List<KVector> junctionPoints, double edgeEdgeSpacing, int numOfBendPointsToCheck) {
        // null when fewer than three bend points exist or no junction point equals the third-last
        // bend point.
        KVector correctableJunctionPoint = getCorrectableJunctionPoint(bendPoints, junctionPoints);
        if (correctableJunctionPoint != null) {
            // Copying from index size - 3 yields the last three bend points in order, the first
            // being the junction.
            KVector[] lastThreeBendPoints = bendPoints.toArray(bendPoints.size() - numOfBendPointsToCheck);
            ElkRectangle edgeRectangleAfterBendPointCorrection = getRectangleAfterBendPointCorrection(lastThreeBendPoints, topPortAbsXPos, edgeEdgeSpacing);
            if (!rectIntersectsOtherNodesOrIsTooCloseToOtherParallelEdgeSections(topPort, edgeRectangleAfterBendPointCorrection, allVerticalEdgeSegments)) {
                // Example: junction (50, 100), bends (50, 150) and (120, 150), port x 120: the
                // junction moves to (120, 100) and the edge drops straight down, provided another
                // branch from the same port already passes within one unit of (120, 100).
                if (newJunctionPointLiesOnOneOfEdgeBranchesFromSameSource(edge, topPortAbsXPos, correctableJunctionPoint.y)) {
                    if (minDistanceBetweenBendPointsOnEdgesConnectedToSameSourceIsMaintained(lastThreeBendPoints[0], topPortAbsXPos, edge)){
                        // move the junction straight above the top port and drop the now redundant bend points
                        lastThreeBendPoints[0].x = topPortAbsXPos;
                        // The junction entry was found by value equality, not identity, so it is
                        // set as well as the bend point.
                        correctableJunctionPoint.x = topPortAbsXPos;
                        bendPoints.remove(lastThreeBendPoints[1]);
                        bendPoints.remove(lastThreeBendPoints[2]);
                    }
                }
            }
        }
    }

    private ElkRectangle getRectangleAfterBendPointCorrection(KVector[] lastThreeBendPoints, double topPortAbsXPos, double edgeEdgeSpacing) {
        double startXPos = topPortAbsXPos;
        double startYPos = lastThreeBendPoints[0].y;
        double endYPos = lastThreeBendPoints[1].y;
        // Example: spacing 10, port x 120, bend y values 100 and 150 give (110, 100, 20, 50).
        double yPosOfBendPointCorrectionRect = startYPos < endYPos ? startYPos : endYPos;
        double heightOfBendPointCorrectionRect = Math.abs(endYPos - startYPos);
        return new ElkRectangle(startXPos - edgeEdgeSpacing, yPosOfBendPointCorrectionRect, 2 * edgeEdgeSpacing, heightOfBendPointCorrectionRect);
    }

    private KVector getCorrectableJunctionPoint(KVectorChain bendPoints, List<KVector> junctionPoints) {
        KVector correctableJunctionPoint = null;
        final int numOfBendPointsToCheck = 3;
        if (bendPoints.size() >= numOfBendPointsToCheck) {
            KVector thirdLastBendPoint = bendPoints.get(bendPoints.size() - numOfBendPointsToCheck);
            List<KVector> correctableJunctionPoints = junctionPoints.stream().filter(p -> p.equals(thirdLastBendPoint)).collect(Collectors.toList());
            if (!correctableJunctionPoints.isEmpty()) {
                correctableJunctionPoint = correctableJunctionPoints.get(0);
            }
        }
        return correctableJunctionPoint;
    }

    private boolean newJunctionPointLiesOnOneOfEdgeBranchesFromSameSource(LEdge edgeToTopPort, double bendPointNewXPos, double bendPointNewYPos) {
        // A 2 by 2 box around the new point, giving one unit of tolerance each way.
        ElkRectangle dummyRectForNewJunctionPoint = new ElkRectangle(bendPointNewXPos - 1, bendPointNewYPos - 1, 2, 2);
        // getSource() is the port, so only edges leaving that same port count as branches.
        return edgeToTopPort.getSource().getOutgoingEdges().stream().anyMatch(e -> !e.equals(edgeToTopPort)
                && ElkMath.intersects(dummyRectForNewJunctionPoint, getPointsOfEdge(e)));
    }

    private boolean minDistanceBetweenBendPointsOnEdgesConnectedToSameSourceIsMaintained(KVector bendPointToBeChanged, double newBendPointXPos, LEdge edgeToTopPort) {
        KVector newBendPoint = new KVector(newBendPointXPos, bendPointToBeChanged.y);
        int minDistReq = 5;
        for (LEdge e : edgeToTopPort.getSource().getOutgoingEdges()) {
            // Only vertices are compared, not segments, so a branch running through the new point
            // with no vertex within 5 units passes; the edge's own points are checked too, and the
            // replaced point is skipped by value, which also matches the copies from
            // getPointsOfEdge.
            for (KVector p : getPointsOfEdge(e)) {
                if (!p.equals(bendPointToBeChanged)) {
                    if (p.distance(newBendPoint) <= minDistReq) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    private void correctBendPointsOfSimpleEdge(LEdge edge, KVectorChain bendPoints, double edgeEdgeSpacing, int numOfBendPointsToCheck) {
        // Only edges with exactly three bend points are shortened.
        if (bendPoints.size() == numOfBendPointsToCheck) {
            KVector[] bendPointsArray = bendPoints.toArray(0);
            LPort sourcePort = edge.getSource();
            LPort targetPort = edge.getTarget();
            if (validatePossibleBendPointReduction(sourcePort, targetPort, edgeEdgeSpacing, bendPoints)) {
                // The route becomes source, (third x, first y), target: e.g. bends (40, 10), (40,
                // 60), (90, 60) are reduced to (90, 10).
                bendPointsArray[0].x = bendPointsArray[2].x;
                bendPoints.remove(bendPointsArray[1]);
                bendPoints.remove(bendPointsArray[2]);
            }
        }
    }

    private boolean validatePossibleBendPointReduction(LPort sourcePort, LPort targetPort, double edgeEdgeSpacing, KVectorChain bendPoints) {
        // Absolute anchors stand for the ends of the shortened route.
        KVector sourcePortPos = sourcePort.getAbsoluteAnchor();
        KVector targetPortPos = targetPort.getAbsoluteAnchor();
        if (bendPointsAllowReduction(bendPoints)) {
            // Both stretches of the new route must be clear, the horizontal one checked first.
            if (horizontalEdgeDoesNotIntersect(sourcePortPos, targetPortPos, edgeEdgeSpacing, targetPort)) {
                if (verticalEdgeDoesNotIntersect(sourcePortPos, targetPortPos, edgeEdgeSpacing, targetPort)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean bendPointsAllowReduction(KVectorChain bendPoints) {
        // The detour must contain a y change between the first two bends followed by an x change
        // between the last two, which is the step the reduction folds away.
        if (bendPoints.get(0).y < bendPoints.get(1).y && (bendPoints.get(1).x != bendPoints.get(2).x)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean horizontalEdgeDoesNotIntersect(KVector sourcePortPos, KVector targetPortPos, double edgeEdgeSpacing, LPort targetPort) {
        double minX = Math.min(sourcePortPos.x, targetPortPos.x);
        double maxX = Math.max(sourcePortPos.x, targetPortPos.x);
        // A band 2 * spacing tall centred on the source y, spanning from source x to target x.
        ElkRectangle horizontalEdgeRectangleAfterBendPointCorrection = new ElkRectangle(minX, sourcePortPos.y - edgeEdgeSpacing, maxX - minX, 2 * edgeEdgeSpacing);
        return !rectIntersectsOtherNodesOrIsTooCloseToOtherParallelEdgeSections(targetPort, horizontalEdgeRectangleAfterBendPointCorrection, allHorizontalEdgeSegments);
    }

    private boolean verticalEdgeDoesNotIntersect(KVector sourcePortPos, KVector targetPortPos, double edgeEdgeSpacing, LPort targetPort) {
        // A band 2 * spacing wide centred on the target x, from the source y to the target y.
        ElkRectangle verticalEdgeRectangleAfterBendPointCorrection = new ElkRectangle(targetPortPos.x - edgeEdgeSpacing, sourcePortPos.y, 2 * edgeEdgeSpacing, targetPortPos.y - sourcePortPos.y);
        return !rectIntersectsOtherNodesOrIsTooCloseToOtherParallelEdgeSections(targetPort, verticalEdgeRectangleAfterBendPointCorrection, allVerticalEdgeSegments);
    }

    private boolean rectIntersectsOtherNodesOrIsTooCloseToOtherParallelEdgeSections(LPort topPort, ElkRectangle edgeRectangleAfterBendPointCorrection, List<Pair<LNode, KVectorChain>> edgeSegments) {
        // Segments of edges into the port's node are ignored; others count if they cross the
        // rectangle or lie wholly inside it, and node rectangles are not filtered by node at all.
        if (!(edgeSegments.stream().anyMatch(s -> 
                !topPort.getNode().equals(s.getFirst()) 
                && (ElkMath.intersects(edgeRectangleAfterBendPointCorrection, s.getSecond()) 
                || isIn(edgeRectangleAfterBendPointCorrection, s.getSecond()))) 
                || allNodeRectangles.stream().anyMatch(r -> r.intersects(edgeRectangleAfterBendPointCorrection)))) {
            return false;
        } else {
            return true;
        }
    }
    
    // true if the segment lies completely inside the rectangle
    private boolean isIn(ElkRectangle rect, KVectorChain segment) {
        // Strict bounds, so a segment touching the border is not inside; only the first point is
        // tested against the left and top sides and only the last against the right and bottom.
        if (rect.x < segment.getFirst().x && rect.y < segment.getFirst().y
        && rect.x + rect.width > segment.getLast().x && rect.y + rect.height > segment.getLast().y) {
            return true;
        } else {
            return false;
        }
    }
    
    private KVectorChain getPointsOfEdge(LEdge edge) {
        KVectorChain points = new KVectorChain();
        // Anchors make the end points absolute, matching the absolute bend points.
        points.add(getStartPosOfEdge(edge));
        for (KVector bendPoint : edge.getBendPoints()) {
            // Bend points are copied, so callers get separate vectors from the edge's own.
            points.add(new KVector(bendPoint.x, bendPoint.y));
        }
        points.add(getEndPosOfEdge(edge));
        return points;
    }
    
    private KVector getStartPosOfEdge(LEdge edge) {
        return edge.getSource().getAbsoluteAnchor();
    }
    
    private KVector getEndPosOfEdge(LEdge edge) {
        return edge.getTarget().getAbsoluteAnchor();
    }
}

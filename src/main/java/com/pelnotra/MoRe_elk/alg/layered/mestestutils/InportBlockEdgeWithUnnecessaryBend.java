/*
 * Finds the first edge, in the graph's contained-edge order, whose source node has BlockType
 * "Inport" and whose route has more preventable bends than splitting needs, and turns it into a
 * message. Node rectangles are built once in the constructor and reused by every check. For each
 * edge, isInportBlockEdge stores the source in inportBlock, and hasUnnecessaryBend stores the
 * split and north/south flags in fields. The bend tests then read these fields, so they only
 * describe the edge being examined. A bend is a horizontal segment plus the segment after it and
 * counts as two. It is excused by a north/south target port, by another node on the straightened
 * path, or, for the first bend, by another node overlapping the shifted block.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.core.math.ElkMath;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.math.KVectorChain;
import com.pelnotra.MoRe_elk.core.options.CoreOptions;
import com.pelnotra.MoRe_elk.core.util.ElkUtil;
import com.pelnotra.MoRe_elk.core.util.ElkUtil.Segment;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.util.ElkGraphUtil;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Can be used to identify edges originating at an inport block that contain unnecessary bends.
 */
public final class InportBlockEdgeWithUnnecessaryBend {
    private ElkNode graph;
    /**
     * Rectangles of the graph's direct children taken at construction; nodes moved afterwards are
     * not reflected.
     */
    private List<NodeWithLabelsRectangle> rectsOfAllNodes;
    /**
     * True when the inport block has more than one outgoing edge over all its ports; set for each
     * edge in hasUnnecessaryBend.
     */
    private boolean isSplit;
    private boolean isConnectedToNorthSouthPort;
    /**
     * Source node of the edge last accepted by isInportBlockEdge; hasUnnecessaryBend relies on it
     * belonging to the same edge.
     */
    private ElkNode inportBlock;

    /**
     * Creates a new object to check for unnecessary bends whithin the specified graph
     * @param graph The graph to analyze
     */
    public InportBlockEdgeWithUnnecessaryBend(ElkNode graph) {
        this.graph = graph;
        rectsOfAllNodes = graph.getChildren().stream().map(NodeLabelEdgeIntersection::getNodeRectangle).collect(Collectors.toList());
    }

    /**
     * Returns error message for first inportBlockEdgeWithUnnecessaryBend in the graph
     * @return The error message or an empty string if there is no such edge
     */
    public String getErrorMsg() {
        ElkEdge edge = getInportBlockEdgeWithUnnecessaryBend();
        return  edge == null ? "" : MesUtilMethods.getDescription(edge) +" has unnecessary bend.";
    }

    /**
     * Returns the first inportBlockEdgeWithUnnecessaryBend in the graph and null if there isn't one
     * @return The edge
     */
    private ElkEdge getInportBlockEdgeWithUnnecessaryBend() {
        return graph.getContainedEdges().stream().filter(e -> isInportBlockEdgeWithUnnecessaryBend(e)).findFirst().orElse(null);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean isInportBlockEdgeWithUnnecessaryBend(ElkEdge edge) {
        // The && short-circuit sets inportBlock before hasUnnecessaryBend reads it, and edges that
        // are not inport edges never reach the bend checks.
        if(isInportBlockEdge(edge) && hasUnnecessaryBend(edge))
            return true;
        return false;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean isInportBlockEdge(ElkEdge edge) {
        ElkNode sourceNode = ElkGraphUtil.getSourceNode(edge);
        // The parameter value must equal "Inport" exactly, case included.
        if(sourceNode.getProperty(CoreOptions.MES_BLOCK_PARAMETERS_MAP).getParam("BlockType").equals("Inport")) {
            inportBlock = sourceNode;
            return true;
        }
        return false;
    }

    private boolean hasUnnecessaryBend(ElkEdge edge) {
        isConnectedToNorthSouthPort = isConnectedToNorthOrSouthPort(edge);
        isSplit = this.inportBlock.getOutgoingEdges().size() > 1;

        int numPreventableBends = getNumPreventableBends(edge);
        int numBendsNecessaryDueToSplitting = getNumBendsNecessaryDueToSplitting(edge);

        // Example: a source port with one outgoing edge allows 0 bends, so a single preventable
        // bend (counted as 2) reports the edge; a port with three edges allows 4, so up to two
        // preventable bends pass.
        if(numPreventableBends > numBendsNecessaryDueToSplitting)
            return true;
        return false;
    }

    private int getNumPreventableBends(ElkEdge edge) {
        return getNumPreventableBends(ElkUtil.getSegments(edge));
    }

    private int getNumPreventableBends(List<Segment> segments){
        int numPreventableBends = 0;
        for (int ix = 0; ix < segments.size() - 1; ix++) { // for each horizontal segment and the segment after it
            Segment firstSegment = segments.get(ix);
            Segment secondSegment = segments.get(ix + 1);
            // Each preventable bend adds 2, turning away and turning back. With segments H, V, H
            // only index 0 is tested, since the last segment has no successor.
            if(isFirstPartOfBend(firstSegment))
                if(bendIsPreventable(firstSegment, secondSegment, segments.size(), ix))
                    numPreventableBends += 2;
        }
        return numPreventableBends;
    }

    private static boolean isFirstPartOfBend(Segment firstSegment) {
        return firstSegment.isHorizontal();
    }

    @SuppressWarnings("RedundantIfStatement")
    private boolean bendIsPreventable(Segment firstSegment, Segment secondSegment, int numSegments, int segementIndex) {
        if (bendIsNecessaryDueToNorthSouthPort(segementIndex, numSegments))
            return false;
        if (bendIsNecessaryDueToOtherNodeInPath(firstSegment, secondSegment))
            return false;
        if (bendIsNecessaryDueToOtherPortBlock(firstSegment,secondSegment, segementIndex == 0))
            return false;
        return true;
    }

    private boolean bendIsNecessaryDueToNorthSouthPort(int segementIndex, int numSegments) {
        if(!this.isConnectedToNorthSouthPort)
            return false;
        // With n segments the pair starting at index n - 2 is the bend into the final segment, the
        // only one excused here.
        return  segementIndex == numSegments - 2;
    }

    private boolean bendIsNecessaryDueToOtherNodeInPath(Segment firstSegment, Segment secondSegment) {
        KVectorChain pathToStraightenBend = getPathToStraightenBend(firstSegment, secondSegment);
        return rectsOfAllNodes.stream().anyMatch(rect -> ElkMath.intersects(rect, pathToStraightenBend));
    }

    private KVectorChain getPathToStraightenBend(Segment firstSegment, Segment secondSegment) {
        KVectorChain pathToStraightenBend = new KVectorChain();
        // Example: a first segment starting at (0,10) and a second ending at (20,30) give the path
        // (0,30)-(20,30); when the block is split, (0,10) is prepended, which adds the vertical
        // drop from the original start.
        if(this.isSplit)
            pathToStraightenBend.add(firstSegment.getStartPoint());
        pathToStraightenBend.add(new KVector(firstSegment.getStartPoint().x, secondSegment.getEndPoint().y));
        pathToStraightenBend.add(secondSegment.getEndPoint());
        return pathToStraightenBend;
    }

    private boolean bendIsNecessaryDueToOtherPortBlock(Segment firstSegment, Segment secondSegment, boolean isFirstBend) {
        // Only the bend at index 0 is tested, where straightening means moving the inport block
        // vertically.
        if(!isFirstBend)
            return false;
        if(otherPortBlockInTheWay(firstSegment, secondSegment))
            return true;
        return false;
    }

    private boolean otherPortBlockInTheWay(Segment firstSegment, Segment secondSegment) {
        NodeWithLabelsRectangle positionWithoutBend = getPositionOfPortBlockWithoutBend(firstSegment, secondSegment);
        return rectsOfAllNodes.stream().anyMatch(rect -> isInTheWay(rect, positionWithoutBend));
    }

    private NodeWithLabelsRectangle getPositionOfPortBlockWithoutBend(Segment firstSegment, Segment secondSegment) {
        // Vertical extent of the second segment, e.g. from y 10 to 30 gives a shift of 20, the
        // distance the block would move.
        double yShiftToStraightenBend = secondSegment.getEndPoint().y - secondSegment.getStartPoint().y;
        return getRectangleYShiftedBy(this.inportBlock, yShiftToStraightenBend);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private static boolean isInTheWay(NodeWithLabelsRectangle otherNodeRect, NodeWithLabelsRectangle rectWithoutBend) {
        // Nodes are compared by identity so the inport block never counts as blocking its own
        // shifted position.
        if(otherNodeRect.getNode() != rectWithoutBend.getNode() && otherNodeRect.intersects(rectWithoutBend))
            return true;
        return false;
    }

    private static NodeWithLabelsRectangle getRectangleYShiftedBy(ElkNode node, double yShift) {
        NodeWithLabelsRectangle shiftedNodeRectangle = NodeLabelEdgeIntersection.getNodeRectangle(node);
        shiftedNodeRectangle.move(new KVector(0, yShift));
        return shiftedNodeRectangle;
    }

    /**
     * (outgoing edges of this edge's source port - 1) * 2; it counts only that port, while isSplit
     * counts every edge of the block.
     */
    private static int getNumBendsNecessaryDueToSplitting(ElkEdge edge) { return (ElkGraphUtil.getSourcePort(edge).getOutgoingEdges().size() - 1) * 2;  }

    /**
     * Only the target port's side is checked; the result feeds bendIsNecessaryDueToNorthSouthPort.
     */
    private static boolean isConnectedToNorthOrSouthPort(ElkEdge edge) { return ElkGraphUtil.getTargetPort(edge).isNorthOrSouthPort(); }
}

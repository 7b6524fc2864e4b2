package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.core.math.ElkMath;
import com.pelnotra.MoRe_elk.core.math.ElkRectangle;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.math.KVectorChain;
import com.pelnotra.MoRe_elk.core.util.ElkUtil;
import com.pelnotra.MoRe_elk.core.util.ElkUtil.Segment;
import com.pelnotra.MoRe_elk.core.util.Pair;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkLabel;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;
import com.pelnotra.MoRe_elk.graph.util.ElkGraphUtil;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Methods to check, if an edge is intersecting with a node, a node label or an edge label 
 * of a ElkGraph.
 * 
 */
public class NodeLabelEdgeIntersection {
 
    /**
     * Rectangles are computed once in the constructor, so later layout changes to the graph are
     * not reflected in node checks.
     */
    private ElkNode graph;
    private List<NodeWithLabelsRectangle> allRectangles;

    /**
     * Creates the checker for the given graph and computes the rectangles of its nodes.
     */
    public NodeLabelEdgeIntersection(final ElkNode graph){
        this.graph = graph;
        this.allRectangles = getRectanglesForNodes();
    }
    
    /**
     * Checks if an edge of the graph is intersecting with a node, a node label or 
     * an edge label.
     * 
     * @return true, if there are any
     */
    public boolean containsIntersectingEdge(){
        return containsEdgeIntersectingRectangle();
    }
    
    /**
     * Checks if a node intersects with a node label or an edge label.
     * 
     * @return true, if there are any
     */
    public boolean containsIntersectingNode(){
        return intersectionBetweenRectangles();
    }
    
    /**
     * Determines whether the given edge is crossed by an edge of the graph or not.
     * 
     * @param edge edge whose crossings will be checked
     * @return true if there is any edge crossing the given edge
     */
    public boolean edgeIsCrossed(final ElkEdge edge) {
        List<Segment> segmentsOfAllEdges = getAllSegmentsInGraph();
        List<Segment> segmentsOfEdge = ElkUtil.getSegments(edge);
        
        // Each segment of the edge is also compared with itself and its other segments, since the
        // edge's own segments are part of the full list.
        if(getNumCrossingsBetween(segmentsOfEdge, segmentsOfAllEdges) == 0){
            return false;
        }
        return true;
    }
    
    /**
     * Calculates the edge-edge crossings in the graph.
     * 
     * @return the number of edge-edge crossings in the graph
     */
    public int getNumEdgeEdgeCrossings(){
        List<Segment> segmentsOfAllEdges = getAllSegmentsInGraph();
        // Self-comparison skips equal and earlier indices, so each unordered pair of segments is
        // counted once.
        return getNumCrossingsBetween(segmentsOfAllEdges);
    }

    /**
     * Determines whether the two given edges cross or not.
     * 
     * @param edge1 first edge
     * @param edge2 second edge
     * @return true if the two edges cross at least once
     */
    public boolean edgesCross(final ElkEdge edge1, final ElkEdge edge2) {
        List<Segment> segmentsOfEdge1 = ElkUtil.getSegments(edge1);
        List<Segment> segmentsOfEdge2 = ElkUtil.getSegments(edge2);
        for(int i = 0; i < segmentsOfEdge1.size(); i++){
            for(int j = 0; j < segmentsOfEdge2.size(); j++){
                if(segmentsOfEdge1.get(i).crosses(segmentsOfEdge2.get(j))){
                    return true;
                }
            }
        }
        return false;
    }

    private List<NodeWithLabelsRectangle> getRectanglesForNodes() {
        List<ElkNode> nodes = graph.getChildren(); 
        // Uses a Java assert, so the check only runs when assertions are enabled; the rectangles
        // assume a flat graph.
        assertThatNodesDoNotHaveFurtherChildren(nodes);
        return getAllNodeRectangles(nodes);
    }

    private static void assertThatNodesDoNotHaveFurtherChildren(final List<ElkNode> nodes) {
        nodes.forEach(n -> assertHasNoChildren(n));
    }

    private static void assertHasNoChildren(final ElkNode node) {
        assert node.getChildren().isEmpty();
    }

    private static List<NodeWithLabelsRectangle> getAllNodeRectangles(final List<ElkNode> nodes) {
        List<NodeWithLabelsRectangle> allNodesRects = Lists.newArrayList();
        nodes.forEach(n -> allNodesRects.add(getNodeRectangle(n)));
        return allNodesRects;
    }

    /**
     * Creates for the given node a rectangle with stored reference to the node. 
     * The rectangle considers the width of outgoing edge labels and node labels.
     * 
     * @param node node 
     * @return rectangle representing the given node and its labels
     */
    public static NodeWithLabelsRectangle getNodeRectangle(final ElkNode node){
        NodeWithLabelsRectangle nodeRect = new NodeWithLabelsRectangle(node);
        
        ElkRectangle nodeLabelRect = getNodeLabelRect(node);
        if(nodeLabelRect != null){
            // The node label grows the rectangle in both directions, whereas the edge label only
            // widens it in x, below.
            nodeRect.union(nodeLabelRect);
        }
        
        ElkRectangle nodeEdgeLabelRect = getEdgeLabelRect(node);
        if(nodeEdgeLabelRect != null){
            // xUnion extends only the horizontal extent, so an edge label taller than the node
            // adds no height.
            nodeRect.xUnion(nodeEdgeLabelRect);
        }

        return nodeRect;
    }

    private static ElkRectangle getNodeLabelRect(final ElkNode node) {
        ElkRectangle nodeLabelRect = null;
        if(!node.getLabels().isEmpty()){
            // Only the first label is taken into account; further labels are ignored.
            ElkLabel nodeLabel = node.getLabels().get(0);
            double nodeLabelAbsX = node.getX() + nodeLabel.getX();
            double nodeLabelAbsY = node.getY() + nodeLabel.getY();
            nodeLabelRect = 
                    new ElkRectangle(nodeLabelAbsX, nodeLabelAbsY, nodeLabel.getWidth(), nodeLabel.getHeight());
        }
        return nodeLabelRect;
    }

    private static ElkRectangle getEdgeLabelRect(final ElkNode node) {
        ElkEdge edge = getOutgoingEdgeWithLongestLabel(node);
        if(edge != null){
            KVector startPosOfEdge = ElkUtil.getStartPosOfEdge(edge);
            ElkLabel edgeLabel = edge.getLabels().get(0);
            
            double edgeLabelAbsX = getXPosForLabel(startPosOfEdge, edgeLabel, edge);
            // The label top is placed at the edge start y, not centred on it.
            double edgeLabelAbsY = startPosOfEdge.y;
            return new ElkRectangle(edgeLabelAbsX, edgeLabelAbsY, edgeLabel.getWidth(), edgeLabel.getHeight());
        }
        return null;
    }

    private static double getXPosForLabel(final KVector startPosOfEdge, final ElkLabel edgeLabel, final ElkEdge edge) {
        double edgeLabelAbsX = startPosOfEdge.x;
        if(sourcePortIsWestPort(edge)){
            // For a port on the west side the label extends to the left of the start point, so its
            // left edge is shifted by its width.
            edgeLabelAbsX -= edgeLabel.getWidth();
        }
        return edgeLabelAbsX;
    }

    private static boolean sourcePortIsWestPort(final ElkEdge edge) {
        ElkPort sourcePort = ElkGraphUtil.getSourcePort(edge);
        // A port at x <= 0 relative to its node counts as west; every other position is treated as
        // east.
        if(sourcePort.getX() <= 0){
            return true;
        }
        return false;
    }
    
    private static ElkEdge getOutgoingEdgeWithLongestLabel(final ElkNode node){
        ElkEdge edgeWithLongestLabel = null;
        // Starts at 0, so labels of width 0 are never chosen, and on equal widths the first edge
        // found wins.
        double lenthOfLongestLabel = 0.0;
        for(ElkPort port : node.getPorts()){
            for(ElkEdge edge : port.getOutgoingEdges()){
                // Only each edge's first label is compared.
                if(!edge.getLabels().isEmpty() && edge.getLabels().get(0).getWidth() > lenthOfLongestLabel){
                        edgeWithLongestLabel = edge;
                        lenthOfLongestLabel = edge.getLabels().get(0).getWidth();
                }
            }
        }
        return edgeWithLongestLabel;
    }
    

    private boolean intersectionBetweenRectangles() {
        int numRects = allRectangles.size();
        for(int rectIx = 0; rectIx < numRects; rectIx++){
            NodeWithLabelsRectangle rect = allRectangles.get(rectIx);
            // Starting at rectIx+1 checks each pair once and never a rectangle against itself.
            for(int otherRectIx = rectIx+1; otherRectIx < numRects; otherRectIx++){
               if(rect.intersects(allRectangles.get(otherRectIx))){
                   return true;
               }
            }
        }
        return false;
    }     

    private List<Segment> getAllSegmentsInGraph() {
        return graph.getContainedEdges().stream()
                .flatMap(e -> ElkUtil.getSegments(e).stream())
                .collect(Collectors.toList());
    }

    private int getNumCrossingsBetween(final List<Segment> segmentsA, final List<Segment> segmentsB) {
        return getNumCrossingsBetween(segmentsA, segmentsB, true);
    }
    
    private int getNumCrossingsBetween(final List<Segment> segments) {
        return getNumCrossingsBetween(segments, segments, false);
    }

    private int getNumCrossingsBetween(final List<Segment> segmentsA, final List<Segment> segmentsB,
            final boolean startAtZero) {
        int numCrossings = 0;
        for(int ixA = 0; ixA < segmentsA.size(); ixA++){
            // With startAtZero false the same list is walked as a triangle, skipping self pairs;
            // with true every pair of the two lists is checked.
            for(int ixB = startAtZero ? 0 : ixA+1; ixB < segmentsB.size(); ixB++){
                if(segmentsA.get(ixA).crosses(segmentsB.get(ixB))){
                    numCrossings++;
                }
            }
        }
        return numCrossings;
    }

    private boolean containsEdgeIntersectingRectangle() {
        for(ElkEdge edge : graph.getContainedEdges()){
            if(isIntersectingRectangles(edge)){
                return true;
            }
        }
        return false;
    }
    
    private boolean isIntersectingRectangles(final ElkEdge edge) {
        KVectorChain route = ElkUtil.getPointsOfEdge(edge);
        for(NodeWithLabelsRectangle rectangle : allRectangles){
            if(isIntersecting(rectangle, route, edge)){
                return true;
            }
        }
        return false;
    }

    private static boolean isIntersecting(final NodeWithLabelsRectangle rectangle, final KVectorChain route,
            final ElkEdge edge) {
        Iterator<KVector> points = route.iterator();
        // Assumes the route has at least one point; an empty route throws NoSuchElementException.
        KVector currentPoint = points.next(); 
        while (points.hasNext()) {
            KVector nextPoint = points.next();
            if(ElkMath.intersects(rectangle,currentPoint,nextPoint, true)){
                ElkNode nodeOfIntersectedRectangle = rectangle.getNode();
                // Hitting any foreign node's widened rectangle counts at once.
                if(!isSourceOrTargetOfEdge(nodeOfIntersectedRectangle, edge)){
                    return true;
                }
                // Intersecting with source or target of edge is only counted as intersection,
                // if the segment hits the node itself or its node label.
                if(isIntersectingRealNodeOrNodeLabel(nodeOfIntersectedRectangle, currentPoint, nextPoint)){
                    return true;
                }
            }
            currentPoint = nextPoint;
        }
        return false;
    }
    
    private static boolean isSourceOrTargetOfEdge(final ElkNode node, final ElkEdge edge){
        ElkNode sourceNode = ElkGraphUtil.getSourceNode(edge);
        ElkNode targetNode = ElkGraphUtil.getTargetNode(edge);
        // Compares by identity, not equals.
        if(node == sourceNode || node == targetNode){
            return true;
        }
        return false;
    }

    private static boolean isIntersectingRealNodeOrNodeLabel(final ElkNode node, final KVector currentPoint, final KVector nextPoint) {
        if(intersectsNode(node, currentPoint, nextPoint) || intersectsNodeLabel(node, currentPoint, nextPoint)){
            return true;
        }
        return false;
    }

    private static boolean intersectsNode(final ElkNode node, final KVector currentPoint, final KVector nextPoint) {
        ElkRectangle rectangleOfNode = new ElkRectangle(node.getX(), node.getY(), node.getWidth(), node.getHeight());
        return ElkMath.intersects(rectangleOfNode, currentPoint, nextPoint, true);
    }

    private static boolean intersectsNodeLabel(final ElkNode node, final KVector currentPoint, final KVector nextPoint) {
        ElkRectangle rectangleOfNodeLabel = getNodeLabelRect(node);
        if(rectangleOfNodeLabel != null){
            return ElkMath.intersects(rectangleOfNodeLabel, currentPoint, nextPoint, true);
        }
        return false;
    }

   
    /**
     * Checks whether any two horizontal edge segments are intersecting or touching, when they are
     * widened by a defined amount in y direction.
     * 
     * @param minYSpacing height added to each horizontal segment
     * @param graph graph, whose edges will be tested
     * @return pair of edges, that have horizontal segments with y spacing smaller than the given spacing
     */
    public static Pair<ElkEdge,ElkEdge> getEdgesWithHorizontalSegmentsYCloserThan(final double minYSpacing,
            final ElkNode graph) {
        List<SpacingRect> horizontalSpacingRects = getHorizontalSpacingRectsOfEdges(graph, minYSpacing);
        Pair<SpacingRect, SpacingRect> intersRects = getIntersectingRects(horizontalSpacingRects);
        return getCorrespondingEdges(intersRects);
    }

    private static List<SpacingRect> getHorizontalSpacingRectsOfEdges(final ElkNode graph,
            final double minYSpacing) {
        return graph.getContainedEdges().stream()
            .flatMap(edge -> createHorizontalSpacingRects(edge, minYSpacing))
            .collect(Collectors.toList());
    }

    private static Stream<SpacingRect> createHorizontalSpacingRects(final ElkEdge edge,
            final double minYSpacing) {
        return ElkUtil.getHorizontalSegments(edge).stream()
                .map(s -> createHorizontalSpacingRect(s, edge, minYSpacing));
    }

    private static SpacingRect createHorizontalSpacingRect(final Segment segment, final ElkEdge edge,
            final double minYSpacing) {
        KVector leftPoint = segment.getLeftPoint();
        KVector rightPoint = segment.getRightPoint();
        // The rectangle spans the segment's length and extends minYSpacing downward from its left
        // point, so two segments less than minYSpacing apart in y touch.
        return new SpacingRect(leftPoint, rightPoint.x - leftPoint.x, minYSpacing, edge, false);
    }

    /**
     * Checks whether any two vertical edge segments are intersecting or touching, when they are
     * widened by a defined amount in x direction.
     * 
     * @param minXSpacing width added to each vertical segment
     * @param graph graph, whose edges will be checked
     * @return pair of edges, that have vertical segments with x spacing smaller than the given spacing
     */
    public static Pair<ElkEdge,ElkEdge> getEdgesWithVerticalSegmentsXCloserThan(final double minXSpacing,
            final ElkNode graph) {
        List<SpacingRect> verticalSpacingRects = getVerticalSpacingRectsOfEdges(graph, minXSpacing);
        Pair<SpacingRect, SpacingRect> intersRects = getIntersectingRects(verticalSpacingRects);
        return getCorrespondingEdges(intersRects);
    }

    private static List<SpacingRect> getVerticalSpacingRectsOfEdges(final ElkNode graph,
            final double minXSpacing) {
        return graph.getContainedEdges().stream()
                .flatMap(edge -> createVerticalSpacingRects(edge, minXSpacing))
                .collect(Collectors.toList());
    }

    private static Stream<SpacingRect> createVerticalSpacingRects(final ElkEdge edge,
            final double minXSpacing) {
        return ElkUtil.getVerticalSegments(edge).stream()
                .map(s -> createVerticalSpacingRect(s, edge, minXSpacing));
    }

    private static SpacingRect createVerticalSpacingRect(final Segment segment, final ElkEdge edge,
            final double minXSpacing) {
        KVector lowerPoint = segment.getLowerPoint();
        KVector higherPoint = segment.getHigherPoint();
        // Anchored at the higher point with width minXSpacing; its height is the segment length.
        return new SpacingRect(higherPoint, minXSpacing, lowerPoint.y - higherPoint.y, edge, true);
    }

    /**
     * Returns the first intersecting pair in list order, or null if none; the O(n²) scan stops at
     * the first hit.
     */
    private static Pair<SpacingRect,SpacingRect> getIntersectingRects(final List<SpacingRect> lineRects) {
        for(int thisRectIx = 0; thisRectIx < lineRects.size(); thisRectIx++){
            SpacingRect thisRect = lineRects.get(thisRectIx);
            for(int otherRectIx = thisRectIx+1; otherRectIx < lineRects.size(); otherRectIx++){
                SpacingRect otherRect = lineRects.get(otherRectIx);
                if(thisRect.intersectsSpacingRect(otherRect)){
                    return new Pair<>(thisRect, otherRect);
                }
            }
        }
        return null;
    }

    private static Pair<ElkEdge,ElkEdge> getCorrespondingEdges(final Pair<SpacingRect, SpacingRect> intersRects) {
        if(intersRects == null){
            // Null is passed on so callers receive null when no pair is too close.
            return null;
        }
        return new Pair<ElkEdge,ElkEdge>(intersRects.getFirst().getEdge(), 
                intersRects.getSecond().getEdge());
    }
    
    
    private static class SpacingRect extends ElkRectangle{
        private ElkEdge edge;
        private boolean isVerticalSeg;
        
        SpacingRect(final KVector startPoint, final double width, final double height,
                final ElkEdge edge, final boolean isVerticalSeg) {
            super(startPoint.x, startPoint.y, width, height);
            this.edge = edge;
            this.isVerticalSeg = isVerticalSeg;
        }
        
        public boolean intersectsSpacingRect(final SpacingRect otherRect){
            // Rectangles of edges from different sources collide on any intersection; edges
            // sharing a source are allowed to run together.
            if(isSpacingRectWithOtherSource(otherRect)){
                return super.intersects(otherRect);
            }
            return intersectsSpacingRectWithSameSource(otherRect);
        }

        public ElkEdge getEdge(){
            return edge;
        }

        private boolean isSpacingRectWithOtherSource(final SpacingRect otherRect) {
            // Compares only the first source of each edge, by identity.
            if(edge.getSources().get(0) != otherRect.edge.getSources().get(0)){
                return true;
            }
            return false;
        }
        
        private boolean intersectsSpacingRectWithSameSource(final SpacingRect otherRect) {
            // With a shared source the rectangles may overlap on the same line, as for a common
            // trunk, and only other contacts count.
            if(super.intersects(otherRect) && !overlaps(otherRect)){
                return true;
            }
            return false;
        }
        
        private boolean overlaps(final SpacingRect otherRect){
            if(isVerticalSeg){
                // Same x counts as lying on one line; the y condition is an or of two checks.
                if(x == otherRect.x && (y <= otherRect.y+otherRect.height || otherRect.y <= y+height)){
                    return true;
                }
                return false;
            }
            if(y == otherRect.y && (x+otherRect.width <= otherRect.x || otherRect.x <= x+width)){
                return true;
            }
            return false;
        }
        
    }
    
}

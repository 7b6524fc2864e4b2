/*
 * Finds source ports whose outgoing edges hold a pair of horizontal segments that should have been
 * drawn as one line, and reports the nodes that own those ports. The constructor stores one
 * rectangle per child node, label included, for the node-between test. The other tests read the
 * graph's edges directly. For each distinct source port, the segments of all its outgoing edges
 * are paired up. A pair is a violation when it passes every test in segmentsShouldBeMerged.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.core.math.ElkRectangle;
import com.pelnotra.MoRe_elk.core.util.ElkUtil;
import com.pelnotra.MoRe_elk.core.util.ElkUtil.Segment;
import com.pelnotra.MoRe_elk.graph.ElkConnectableShape;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class HorizontalSegmentsOfEdgesFromSameSourceShouldBeMerged {

    /**
     * Largest horizontal overlap tolerated for two same-direction segments of one port;
     * getMaxAllowedXOverlap drops it to 0 when one edge bends first.
     */
    private static final int MAX_ALLOWED_X_OVERLAP_OF_EDGES_WITH_SAME_SOURCE = 400;

    private ElkNode graph;
    private List<ElkRectangle> nodeWithLabelRectangles = new ArrayList<>();

    public HorizontalSegmentsOfEdgesFromSameSourceShouldBeMerged(ElkNode graph) {
        this.graph = graph;
        // The rectangles are taken once here, so node positions must be final before this object
        // is built; later moves are not seen.
        graph.getChildren().forEach(n -> nodeWithLabelRectangles.add(NodeLabelEdgeIntersection.getNodeRectangle(n)));
    }

    public List<String> srcNodesOfViolations() {
        // get all  ports sending edges
        Stream<ElkPort> srcPorts =
            graph.getContainedEdges().stream()
                .map(e -> (ElkPort) e.getSources().get(0))
                .distinct();
        List<String> srcNodesOfViolations =
            srcPorts
				// has edges with horizontal segments which should be merged
				.filter(p -> hasHorizontalSegmentsThatShouldBeMerged(p))
				// get node of port
				.map(p -> p.getParent().toString())
				.collect(Collectors.toList());
        // Callers get null, not an empty list, when no port violates.
        return srcNodesOfViolations.isEmpty() ? null : srcNodesOfViolations;
    }

    private boolean hasHorizontalSegmentsThatShouldBeMerged(ElkPort port) {
        // The pairs may come from one edge or from two edges of the same port; anyMatch stops at
        // the first pair that should be merged.
        List<Segment> segments = ElkUtil.getSegmentsOfOutgoingEdges(port);
        return MesUtilMethods.getAllPairsAsStream(segments)
			// pair of segments should be merged
			.anyMatch(pair -> segmentsShouldBeMerged(pair.getFirst(), pair.getSecond(), port, segments));
    }

    /**
     * 'general' horizontal segments get merged by the compaction algorithm
     * (which produces segment bundling).
     * Horizontal segments of a pair should be merged if:
     * > both are horizontal (of course)
     * > both run into the same direction
     * > both have a y distance (0 means both on same line)
     * > they have enough horizontal overlap
     * > there is no node between them
     * > there are no horizontal segments (from other edges) between them
     *
     * @return true if a pair of segments should be merged, false otherwise
     */
    private boolean segmentsShouldBeMerged(
        Segment s1,
        Segment s2,
        ElkPort p,
        List<Segment> allSegmentsOfEdge
    ) {
        // With short-circuiting, the scans over all node rectangles and all edges run only for
        // pairs that already passed the cheap per-pair tests.
        if (
            areHorizontal(s1, s2) &&
            haveSameDirection(s1, s2) &&
            haveYDistance(s1, s2) &&
            overlapTooMuch(s1, s2, allSegmentsOfEdge) &&
            noNodeBetweenSegments(s1, s2) &&
            noHorizontalSegmentsBetweenSegments(s1, s2, p)
        ) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean areHorizontal(Segment s1, Segment s2) {
        if (s1.isHorizontal() && s2.isHorizontal()) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean haveSameDirection(Segment s1, Segment s2) {
        if (s1.runsRightwards() == s2.runsRightwards()) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean haveYDistance(Segment s1, Segment s2) {
        if (getAbsYDistance(s1, s2) > 0) {
            return true;
        } else {
            return false;
        }
    }

    private static double getAbsYDistance(Segment s1, Segment s2) {
        return Math.abs(s1.getHigherPoint().y - s2.getHigherPoint().y);
    }

    /**
     * The horizontal overlap of the segments is too much if it exceeds the allowed maximum.
     * If one edge bends before the other one ends, any overlap is too much.
     */
    private static boolean overlapTooMuch(Segment s1, Segment s2, List<Segment> allSegmentsOfEdge) {
        // Example: an overlap of 250 passes against 400, but if one segment bends before the other
        // ends the limit is 0 and 250 is a violation.
        if (s1.getHorizontalOverlapLength(s2) > getMaxAllowedXOverlap(s1, s2, allSegmentsOfEdge)) {
            return true;
        } else {
            return false;
        }
    }

    private static int getMaxAllowedXOverlap(
        Segment s1,
        Segment s2,
        List<Segment> allSegmentsOfEdge
    ) {
        return oneEdgeBendsBeforeOtherEnds(s1, s2, allSegmentsOfEdge)
            ? 0
            : MAX_ALLOWED_X_OVERLAP_OF_EDGES_WITH_SAME_SOURCE;
    }

    private static boolean oneEdgeBendsBeforeOtherEnds(
        Segment s1,
        Segment s2,
        List<Segment> allSegmentsOfEdge
    ) {
        if (
            edgeBendsBeforeOtherEnds(s1, s2, allSegmentsOfEdge) ||
            edgeBendsBeforeOtherEnds(s2, s1, allSegmentsOfEdge)
        ) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean edgeBendsBeforeOtherEnds(
        Segment s1,
        Segment s2,
        List<Segment> allSegmentsOfEdge
    ) {
        // Example: both run rightwards, s1 ends at x=100 and continues into another segment, s2
        // ends at x=300, so s1 bends first and this is true.
        if (
            hasFollowingSegment(s1, allSegmentsOfEdge) &&
            (
                (s1.runsRightwards() && s1.getEndPoint().x < s2.getEndPoint().x) ||
                (s1.runsLeftwards() && s1.getEndPoint().x > s2.getEndPoint().x)
            )
        ) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean hasFollowingSegment(Segment segment, List<Segment> allSegmentsOfEdge) {
        // Points are compared with ==, so a follower counts only if its start point is the same
        // object as this end point, not merely equal in coordinates.
        return allSegmentsOfEdge.stream().anyMatch(s -> s.getStartPoint() == segment.getEndPoint());
    }

    private boolean noNodeBetweenSegments(Segment s1, Segment s2) {
        ElkRectangle segmentsRectangle = getSegmentsOverlapRectangle(s1, s2);
        return nodeWithLabelRectangles.stream()
            .noneMatch(nr -> nr.intersects(segmentsRectangle));
    }

    private boolean noHorizontalSegmentsBetweenSegments(Segment s1, Segment s2, ElkPort srcPort) {
        ElkRectangle segmentsRectangle = getSegmentsOverlapRectangle(s1, s2);
        return graph.getContainedEdges().stream()
            .filter(e -> !((ElkConnectableShape) e.getSources().get(0)).equals(srcPort))
            .noneMatch(e -> ElkUtil.getSegments(e).stream()
                .anyMatch(s -> s.isHorizontal() && segmentsRectangle.intersects(getSegmentRectangle(s))));
    }

    /**
     * Example: s1 at y=50 and s2 at y=80, larger left x 100, overlap 100, gives a box with left
     * 100, top 50, width 100 and height 30 between the lines.
     */
    private ElkRectangle getSegmentsOverlapRectangle(Segment s1, Segment s2) {
        double width = s1.getHorizontalOverlapLength(s2);
        double height = Math.abs(s1.getHigherPoint().y - s2.getHigherPoint().y);
        double left = Math.max(s1.getLeftPoint().x, s2.getLeftPoint().x);
        double top = Math.min(s1.getHigherPoint().y, s2.getHigherPoint().y);
        return new ElkRectangle(left, top, width, height);
    }

    private ElkRectangle getSegmentRectangle(Segment segment) {
        // Padding by 1 on every side gives a horizontal segment, whose vertical length is 0, a box
        // 2 high.
        double width = segment.getHorizontalLength() + 2;
        double height = segment.getVerticalLength() + 2;
        double top = segment.getHigherPoint().y - 1;
        double left = segment.getLeftPoint().x - 1;
        return new ElkRectangle(left, top, width, height);
    }

}

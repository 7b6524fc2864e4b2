/*
 * Checks the edges directly contained in a graph for source ports whose outgoing edges run
 * parallel horizontal segments that could be merged, and collects the parent of each such port as
 * text. For each distinct source port, every pair of segments from its outgoing edges is tested
 * against a chain of conditions: both horizontal, same direction, at different heights,
 * overlapping in x beyond an allowed amount, and with neither a node rectangle nor another
 * source's horizontal segment in the space between them. Node rectangles are computed once in the
 * constructor, so the graph's children are read only at construction time.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.core.math.ElkRectangle;
import com.pelnotra.MoRe_elk.core.util.ElkUtil;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class HorizontalSegmentsOfEdgesFromSameSourceShouldBeMerged {
    private static final int MAX_ALLOWED_X_OVERLAP_OF_EDGES_WITH_SAME_SOURCE = 400;
    private static final int Y_DISTANCE_BELOW_WHICH_MAX_ALLOWED_X_OVERLAP_IS_0 = 10;

    private enum UpDownElse
    {
        UP,
        DOWN,
        ELSE
    }

    private ElkNode graph;
    private List<ElkRectangle> nodeWithLabelRectangles = new ArrayList<>();

    public HorizontalSegmentsOfEdgesFromSameSourceShouldBeMerged(ElkNode graph)
    {
        this.graph = graph;
        graph.getChildren().forEach(n -> nodeWithLabelRectangles.add(NodeLabelEdgeIntersection.getNodeRectangle(n)));
    }

    public List<String> srcNodesOfViolations()
    {
        // Each edge's first source is cast to a port, so edges must start at ports; distinct stops
        // a port with several edges from being checked or reported twice.
        Stream<ElkPort> srcPorts =  graph.getContainedEdges().stream().map(e -> (ElkPort)e.getSources().get(0)).distinct();
        List<String> srcNodesOfViolations = srcPorts
                .filter(p -> hasHorizontalSegmentsThatShouldBeMerged(p))
                .map(p -> p.getParent().toString())
                .collect(Collectors.toList());
        // Returns null rather than an empty list when no port breaks the rule.
        return srcNodesOfViolations.isEmpty() ? null : srcNodesOfViolations;
    }

    private boolean hasHorizontalSegmentsThatShouldBeMerged(ElkPort port)
    {
        List<ElkUtil.Segment> segments = ElkUtil.getSegmentsOfOutgoingEdges(port);
        return  MesUtilMethods.getAllPairsAsStream(segments)
                .anyMatch(pair -> segmentsShouldBeMerged(pair.getFirst(), pair.getSecond(), port, segments));
    }

    private boolean segmentsShouldBeMerged(ElkUtil.Segment s1, ElkUtil.Segment s2, ElkPort p, List<ElkUtil.Segment> allSegmentsOfEdge)
    {
        // The cheap geometric tests come first, and && stops at the first false, so the rectangle
        // scans over all nodes and all other edges run only for pairs that already overlap too
        // much.
        if (!(areHorizontal(s1,s2)
            && haveSameDirection(s1, s2)
            && haveYDistance(s1, s2)
            && overlapTooMuch(s1, s2, allSegmentsOfEdge)
            && noNodeBetweenSegments(s1, s2)
            && noHorizontalSegmentsBetweenSegments(s1, s2, p)))
        {
            return false;
        }
        return true;
    }

    private static boolean areHorizontal(ElkUtil.Segment s1, ElkUtil.Segment s2)
    {
        if (!(s1.isHorizontal() && s2.isHorizontal()))
        {
            return false;
        }
        return true;
    }

    private static boolean haveSameDirection(ElkUtil.Segment s1, ElkUtil.Segment s2)
    {
        if (!(s1.runsRightwards() == s2.runsRightwards()))
        {
            return false;
        }
        return true;
    }

    private static boolean haveYDistance(ElkUtil.Segment s1, ElkUtil.Segment s2)
    {
        if (!(getAbsYDistance(s1, s2) > 0.0))
        {
            return false;
        }
        return true;
    }

    private static double getAbsYDistance(ElkUtil.Segment s1, ElkUtil.Segment s2)
    {
        return Math.abs(s1.getHigherPoint().y - s2.getHigherPoint().y);
    }

    private static boolean overlapTooMuch(ElkUtil.Segment s1, ElkUtil.Segment s2, List<ElkUtil.Segment> allSegmentsOfEdge)
    {
        if (!(s1.getHorizontalOverlapLength(s2) > getMaxAllowedXOverlap(s1, s2, allSegmentsOfEdge)))
        {
            return false;
        }
        return true;
    }

    private static int getMaxAllowedXOverlap(ElkUtil.Segment s1, ElkUtil.Segment s2, List<ElkUtil.Segment> allSegmentsOfEdge)
    {
        // The allowed overlap is 0 when both segments bend the same way afterwards or lie less
        // than 10 apart, else 400. For example, segments 30 apart that bend opposite ways and
        // overlap by 500 exceed 400 and count, while an overlap of 300 does not.
        return bothBendUpwardsOrBothBendDownwards(s1, s2, allSegmentsOfEdge) || getAbsYDistance(s1, s2) < Y_DISTANCE_BELOW_WHICH_MAX_ALLOWED_X_OVERLAP_IS_0
                ? 0
                : MAX_ALLOWED_X_OVERLAP_OF_EDGES_WITH_SAME_SOURCE;
    }

    private static boolean bothBendUpwardsOrBothBendDownwards(ElkUtil.Segment s1, ElkUtil.Segment s2, List<ElkUtil.Segment> allSegmentsOfEdge)
    {
        UpDownElse direction1 = getBendDirection(s1, allSegmentsOfEdge);
        UpDownElse direction2 = getBendDirection(s2, allSegmentsOfEdge);
        if (!(direction1 != UpDownElse.ELSE && direction1 == direction2))
        {
            return false;
        }
        return true;
    }

    private static UpDownElse getBendDirection(ElkUtil.Segment segment, List<ElkUtil.Segment> allSegmentsOfEdge)
    {
        // The following segment is the one whose start point is the same object as this segment's
        // end point, found by reference comparison; a segment that ends its edge has none and
        // gives ELSE.
        ElkUtil.Segment followingSegment = allSegmentsOfEdge.stream().filter(s -> s.getStartPoint() == segment.getEndPoint()).findFirst().orElse(null);
        if (followingSegment == null)
        {
            return UpDownElse.ELSE;
        }
        if (followingSegment.runsUpwards())
        {
            return UpDownElse.UP;
        }
        // Any following segment that does not run upwards is taken as DOWN.
        assert followingSegment.runsDownwards();
        return UpDownElse.DOWN;
    }

    private boolean noNodeBetweenSegments(ElkUtil.Segment s1, ElkUtil.Segment s2)
    {
        ElkRectangle segmentsRectangle = getSegmentsOverlapRectangle(s1, s2);
        return nodeWithLabelRectangles.stream().noneMatch(nr -> nr.intersects(segmentsRectangle));
    }

    private boolean noHorizontalSegmentsBetweenSegments(ElkUtil.Segment s1, ElkUtil.Segment s2, ElkPort srcPort)
    {
        // Only edges from other source ports are scanned, so the pair's own sibling edges never
        // block a merge.
        ElkRectangle segmentsRectangle = getSegmentsOverlapRectangle(s1, s2);
        return graph.getContainedEdges().stream()
                .filter(e -> !(e.getSources().get(0).equals(srcPort)))
                .noneMatch(e -> ElkUtil.getSegments(e).stream()
                        .anyMatch(s -> s.isHorizontal() && segmentsRectangle.intersects(getSegmentRectangle(s))));
    }

    private ElkRectangle getSegmentsOverlapRectangle(ElkUtil.Segment s1, ElkUtil.Segment s2)
    {
        // The rectangle covers the shared x range between the two heights. For example, s1 at y 20
        // from x 0 to 100 and s2 at y 50 from x 40 to 200 give left 40, top 20, height 30, with
        // the width from getHorizontalOverlapLength.
        double width = s1.getHorizontalOverlapLength(s2);
        double height = Math.abs(s1.getHigherPoint().y - s2.getHigherPoint().y);
        double left = Math.max(s1.getLeftPoint().x, s2.getLeftPoint().x);
        double top = Math.min(s1.getHigherPoint().y, s2.getHigherPoint().y);
        return new ElkRectangle(left, top, width, height);
    }

    private ElkRectangle getSegmentRectangle(ElkUtil.Segment segment)
    {
        // Pads the segment by 1 on every side, which makes a horizontal segment at least 2 high so
        // that intersects can hit it.
        double width = segment.getHorizontalLength() + 2;
        double height = segment.getVerticalLength() + 2;
        double top = segment.getHigherPoint().y - 1;
        double left = segment.getLeftPoint().x - 1;
        return new ElkRectangle(left, top, width, height);
    }

}

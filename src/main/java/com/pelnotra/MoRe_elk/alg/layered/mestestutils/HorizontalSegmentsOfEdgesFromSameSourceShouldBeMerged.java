package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.core.math.ElkRectangle;
import com.pelnotra.MoRe_elk.core.util.ElkUtil;
import com.pelnotra.MoRe_elk.core.util.ElkUtil.Segment;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Tests that for any two horizontal parts of outgoing edges of a port they are either: <ul>
 *   <li> different enough:
 *   <ul>
 *     <li> They don't run in the same direction or
 *     <li> They have no y-distance or
 *     <li> They overlap horizontally only within an allowed length (none if one edge bends before the other ends) or
 *   </ul>
 *   <li> They shouldn't be merged:
 *   <ul>
 *     <li> A node is between the two parts or
 *     <li> A third edge with own source has a horizontal part between the two parts</ul>
 * </ul>
 */
public class HorizontalSegmentsOfEdgesFromSameSourceShouldBeMerged {
	/**
	 * The maximum allowed horizontal overlap of the horizontal parts of edges with the same source,
	 * unless one of them bends before the other ends.
	 */
	private static final int MAX_ALLOWED_X_OVERLAP_OF_EDGES_WITH_SAME_SOURCE = 400;

	private ElkNode graph;
	private List<ElkRectangle> nodeWithLabelRectangles = new ArrayList<>();

	public HorizontalSegmentsOfEdgesFromSameSourceShouldBeMerged(ElkNode graph) {
		this.graph = graph;
		// Rectangles include node labels and are built once, so they do not follow later changes
		// to the graph.
		graph.getChildren().forEach(n -> nodeWithLabelRectangles.add(NodeLabelEdgeIntersection.getNodeRectangle(n)));
	}


	public List<String> srcNodesOfViolations() {
		Stream<ElkPort> srcPorts = graph.getContainedEdges().stream()
				.map(e -> e.getSources().get(0))
				.distinct();
		List<String> srcNodesOfViolations = srcPorts.filter(p -> hasHorizontalSegmentsThatShouldBeMerged(p))
				.map(p -> p.getParent().toString())
				.collect(Collectors.toList());
		// Returns null instead of an empty list when there are no violations.
		return srcNodesOfViolations.isEmpty() ? null : srcNodesOfViolations;
	}

	private boolean hasHorizontalSegmentsThatShouldBeMerged(ElkPort port) {
		List<Segment> segments = ElkUtil.getSegmentsOfOutgoingEdges(port);
		return MesUtilMethods.getUniquePairsAsStream(segments)
				.anyMatch (pair -> segmentsShouldBeMerged(pair.getFirst(), pair.getSecond(), port, segments));
	}

	private boolean segmentsShouldBeMerged(Segment s1, Segment s2, ElkPort p, List<Segment> allSegmentsOfEdge) {
		// The cheap geometric tests run first; the node and edge scans run only for pairs that
		// already overlap too much.
		if (areHorizontal(s1, s2)
				&& haveSameDirection(s1, s2)
				&& haveYDistance(s1, s2)
				&& overlapTooMuch(s1, s2, allSegmentsOfEdge)
				&& noNodeBetweenSegments(s1, s2)
				&& noHorizontalSegmentsBetweenSegments(s1, s2, p)) {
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

	private static boolean overlapTooMuch(Segment s1, Segment s2, List<Segment> allSegmentsOfEdge) {
		if (s1.getHorizontalOverlapLength(s2) > getMaxAllowedXOverlap(s1, s2, allSegmentsOfEdge)) {
			return true;
		} else {
			return false;
		}
	}

	private static int getMaxAllowedXOverlap(Segment s1, Segment s2, List<Segment> allSegmentsOfEdge) {
		// If one edge bends away before the other ends, any overlap at all counts as too much.
		return oneEdgeBendsBeforeOtherEnds(s1, s2, allSegmentsOfEdge) ? 0 : MAX_ALLOWED_X_OVERLAP_OF_EDGES_WITH_SAME_SOURCE;
	}

	private static boolean oneEdgeBendsBeforeOtherEnds(Segment s1, Segment s2, List<Segment> allSegmentsOfEdge) {
		if (edgeBendsBeforeOtherEnds(s1, s2, allSegmentsOfEdge) || edgeBendsBeforeOtherEnds(s2, s1, allSegmentsOfEdge)) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean edgeBendsBeforeOtherEnds(Segment s1, Segment s2, List<Segment> allSegmentsOfEdge) {
		if (hasFollowingSegment(s1, allSegmentsOfEdge)
				&& (s1.runsRightwards() && s1.getEndPoint().x < s2.getEndPoint().x
				|| s1.runsLeftwards() && s1.getEndPoint().x > s2.getEndPoint().x)) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean hasFollowingSegment(Segment segment, List<Segment> allSegmentsOfEdge) {
		// Identity comparison: the following segment must share the very same point object, not
		// just equal coordinates.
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
				.filter(e -> !e.getSources().get(0).equals(srcPort))
				.noneMatch(e -> ElkUtil.getSegments(e).stream()
						.anyMatch(s -> s.isHorizontal() && segmentsRectangle.intersects(getSegmentRectangle(s))));
	}

	private ElkRectangle getSegmentsOverlapRectangle(Segment s1, Segment s2) {
		// The area between the two parallel segments, over the x-range where they overlap.
		double width = s1.getHorizontalOverlapLength(s2);
		double height = Math.abs(s1.getHigherPoint().y - s2.getHigherPoint().y);
		double left = Math.max(s1.getLeftPoint().x, s2.getLeftPoint().x);
		double top = Math.min(s1.getHigherPoint().y, s2.getHigherPoint().y);
		return new ElkRectangle(left, top, width, height);
	}

	private ElkRectangle getSegmentRectangle(Segment segment) {
		// One unit of padding on every side lets a zero-height horizontal segment still meet the
		// overlap rectangle.
		double width = segment.getHorizontalLength() + 2;
		double height = segment.getVerticalLength() + 2;
		double top = segment.getHigherPoint().y - 1;
		double left = segment.getLeftPoint().x - 1;
		return new ElkRectangle(left, top, width, height);
	}



}

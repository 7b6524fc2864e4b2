/*
 * Layout check that finds source ports whose outgoing edges run in separate vertical segments
 * close enough that they should have been drawn as one. The constructor caches one rectangle per
 * child node. getSrcNodesOfViolations walks each distinct source port of the contained edges,
 * collects the vertical segments of its outgoing edges and tests pairs of them. A pair counts when
 * the segments overlap vertically, lie at least 1 and under 200 units apart in x, and no cached
 * node rectangle intersects the strip between them.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.core.math.ElkRectangle;
import com.pelnotra.MoRe_elk.core.util.ElkUtil;
import com.pelnotra.MoRe_elk.core.util.ElkUtil.Segment;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class VerticalSegmentsOfEdgesFromSameSourceShouldBeMerged {
	private static final int MAX_ALLOWED_X_DISTANCE_OF_VERTICAL_EDGE_SEGMENTS = 200;
	private static final int MAX_LENGTH_OF_TOP_OR_BOTTOM_SEGMENT = 50;
	private static final int MARGIN = 5;
	
	private ElkNode graph;
	private List<ElkRectangle> nodeWithLabelRectangles = new ArrayList<>();
	
	public VerticalSegmentsOfEdgesFromSameSourceShouldBeMerged(ElkNode graph) {
		this.graph=graph;
		// Node rectangles are computed once here, so results reflect node positions at
		// construction time.
		graph.getChildren().forEach(n->nodeWithLabelRectangles.add(NodeLabelEdgeIntersection.getNodeRectangle(n)));
	}
	
	public List<String> getSrcNodesOfViolations(){
		Stream<ElkPort> srcPorts = graph.getContainedEdges().stream().map(e->e.getSources().get(0)).distinct();
		List<String> srcNodesOfViolations = srcPorts.filter(srcPort->hasVerticalSegmentsThatShouldBeMerged(srcPort)).map(p->p.getParent().toString()).collect(Collectors.toList());
		// Returns null, not an empty list, when there are no violations. A node appears once per
		// violating port, so one node can be listed more than once.
		return srcNodesOfViolations.isEmpty() ? null : srcNodesOfViolations;
	}

	private boolean hasVerticalSegmentsThatShouldBeMerged(ElkPort port) {
		List<Segment> verticalSegments = getVerticalSegmentsWithoutShortTopAndBottomPortSegmentsOfOutgoingEdges(port);
		return MesUtilMethods.getUniquePairsAsStream(verticalSegments).anyMatch(pair->segmentsShouldBeMerged(pair.getFirst(), pair.getSecond()));
	}
	
	private List<Segment> getVerticalSegmentsWithoutShortTopAndBottomPortSegmentsOfOutgoingEdges(ElkPort port) {
		return port.getOutgoingEdges().stream().flatMap(e->getVerticalSegmentsWithoutShortTopAndBottomPortSegments(e)).collect(Collectors.toList());
	}
	
	private Stream<Segment> getVerticalSegmentsWithoutShortTopAndBottomPortSegments(ElkEdge edge) {
		List<Segment> segments = ElkUtil.getSegments(edge);
		return segments.stream().filter(s->s.isVertical() && !isShortTopOrBottomPortSegment(s, segments));
	}

	private static boolean isShortTopOrBottomPortSegment(Segment segment, List<Segment> segments) {
		// Only an edge's first or last segment is dropped, and only when it is 50 units long or
		// shorter. For example, a 30-unit first segment leaving the port is ignored, while a
		// 60-unit one is kept.
		if( (segments.get(0).equals(segment) || segments.get(segments.size()-1).equals(segment)) && segment.getLength()<=MAX_LENGTH_OF_TOP_OR_BOTTOM_SEGMENT) {
			return true;
		}
		return false;
	}

	private boolean segmentsShouldBeMerged(Segment s1, Segment s2) {
		if (s1.overlapsVertically(s2) && segmentsAreTooClose(s1, s2) && noNodeBetweenSegments(s1, s2)) {
			return true;
		}
		return false;
	}
	
	private static boolean segmentsAreTooClose(Segment s1, Segment s2) {
		double distance = Math.abs(s2.getHigherPoint().x - s1.getHigherPoint().x);
		// A distance under 1 is treated as already merged, and 200 or more as far enough apart.
		// For example, segments at x=100 and x=130 are 30 apart and count as too close.
		if (distance>=1.0 && distance < MAX_ALLOWED_X_DISTANCE_OF_VERTICAL_EDGE_SEGMENTS) {
			return true;
		}
		return false;
	}

	private boolean noNodeBetweenSegments(Segment s1, Segment s2) {
		ElkRectangle segmentsRectangle = getSegmentsOverlapRectangle(s1,s2);
		return nodeWithLabelRectangles.stream().noneMatch(nr->nr.intersects(segmentsRectangle));
	}
	
	private ElkRectangle getSegmentsOverlapRectangle(Segment s1, Segment s2) {
		double width = Math.abs(s1.getHigherPoint().x - s2.getHigherPoint().x);
		// The strip spans the x gap between the segments and their vertical overlap, padded by
		// MARGIN above and below. For x=100 and x=130 it starts at left 100 with width 30, and its
		// height is the overlap plus 10.
		double height = s1.getVerticalOverlapLength(s2)+2*MARGIN;
		double left = Math.min(s1.getHigherPoint().x, s2.getHigherPoint().x);
		double top = Math.max(s1.getHigherPoint().y, s2.getHigherPoint().y) - MARGIN;
		return new ElkRectangle(left,top,width,height);
	}
}

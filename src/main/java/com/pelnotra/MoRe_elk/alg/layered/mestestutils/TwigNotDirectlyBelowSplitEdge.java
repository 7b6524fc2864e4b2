/*
 * Layout check that reports the first twig node whose incoming edge does not hang directly beneath
 * the other branch of its split. A twig node has a single west port (x<=0) with exactly one
 * incoming and no outgoing edge. When that edge's first source port has exactly two outgoing
 * edges, the other one is the split edge. The node fails if a horizontal split-edge segment over
 * its x range lies at or below the node's top. It also fails if any child node or contained edge
 * crosses the gap between the lowest such segment and the node. getErrorMsg returns "" when
 * nothing fails.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.core.math.ElkMath;
import com.pelnotra.MoRe_elk.core.math.ElkRectangle;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.util.ElkUtil;
import com.pelnotra.MoRe_elk.core.util.ElkUtil.Segment;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TwigNotDirectlyBelowSplitEdge {
	private ElkNode graph;
	
	public TwigNotDirectlyBelowSplitEdge(ElkNode graph) {
		this.graph=graph;
	}
	
	public String getErrorMsg() {
		// Stops at the first failing twig in child order, so at most one node is reported per
		// call.
		ElkNode foundTwigNode = getTwigNodes().filter(this::isNotDirectlyBelowSplitEdge).findFirst().orElse(null);
		return foundTwigNode==null ? "" : getErrorMsg(foundTwigNode);
	}
	
	private Stream<ElkNode> getTwigNodes(){
		return graph.getChildren().stream().filter(n->isTwigNode(n));
	}
	
	private static boolean isTwigNode(ElkNode node) {
		if (node.getPorts().size()==1 && isWestPortWithOneIncomingEdge(node.getPorts().get(0))) {
			return true;
		}
		return false;
	}
	
	private static boolean isWestPortWithOneIncomingEdge(ElkPort port) {
		if (port.getX()<=0.0 && port.getIncomingEdges().size()==1 && port.getOutgoingEdges().size()==0) {
			return true;
		}
		return false;
	}
	
	private boolean isNotDirectlyBelowSplitEdge(ElkNode node) {
		ElkEdge inEdge = node.getPorts().get(0).getIncomingEdges().get(0);
		ElkPort srcPort = inEdge.getSources().get(0);
		// A source port with one, or three or more, outgoing edges is not treated as a split here
		// and never counts as a failure.
		if (srcPort.getOutgoingEdges().size()==2) {
			ElkEdge splitEdge = srcPort.getOutgoingEdges().stream().filter(e->e!=inEdge).findFirst().get();
			return isNotDirectlyBelowSplitEdge(node, splitEdge);
		}
		return false;
	}
	
	private boolean isNotDirectlyBelowSplitEdge(ElkNode node, ElkEdge splitEdge) {
		if (isNotBelowSplitEdge(node, splitEdge) || otherNodeOrEdgeBetween(node, splitEdge)) {
			return true;
		}
		return false;
	}
	
	private boolean isNotBelowSplitEdge(ElkNode node, ElkEdge splitEdge) {
		// For a horizontal segment the start y is its y, so this is true when any overlapping
		// segment lies at or below node.getY().
		return getSegmentsOverlappingNodeHorizontally(splitEdge, node).stream().anyMatch(s->s.getStartPoint().y>=node.getY());
	}
	
	private List<Segment> getSegmentsOverlappingNodeHorizontally(ElkEdge edge, ElkNode node){
		return ElkUtil.getSegments(edge).stream().filter(s->s.isHorizontal() && xOverlap(node, s)).collect(Collectors.toList());
	}
	
	private boolean xOverlap(ElkNode node, Segment segment) {
		// The node's x range is modelled as a horizontal segment at y=0, so
		// Segment.overlapsHorizontally can compare it against edge segments at any height.
		Segment nodeXSegment = new Segment(new KVector(node.getX(), 0.0), new KVector(node.getX()+node.getWidth(), 0.0));
		return nodeXSegment.overlapsHorizontally(segment);
	}
	
	private boolean otherNodeOrEdgeBetween(ElkNode nodeBelowSplitEdge, ElkEdge splitEdge) {
		ElkRectangle rectBetween = getRectBetween(nodeBelowSplitEdge,splitEdge);
		// A null rectangle means no horizontal split-edge segment overlaps the node, so there is
		// nothing to check in between.
		if (rectBetween!=null && (nodeIntersects(rectBetween)||edgeIntersects(rectBetween))) {
			return true;
		}
		return false;
	}

	private ElkRectangle getRectBetween(ElkNode nodeBelowSplitEdge, ElkEdge splitEdge) {
		List<Segment> segmentsOverlappingHorizontally = getSegmentsOverlappingNodeHorizontally(splitEdge, nodeBelowSplitEdge);
		if (segmentsOverlappingHorizontally.isEmpty()) {
			return null;
		}
		double maxYOfSegments = segmentsOverlappingHorizontally.stream().mapToDouble(s->s.getStartPoint().y).max().getAsDouble();
		// The rectangle is inset by one unit at the top and bottom so it excludes the split
		// segment itself and the node's top border. For example, a segment at y=50 and a node at
		// y=80 give a rectangle starting at y=51 with height 28.
		return new ElkRectangle(nodeBelowSplitEdge.getX(), maxYOfSegments+1, nodeBelowSplitEdge.getWidth(), nodeBelowSplitEdge.getY()- maxYOfSegments-2);
	}

	private boolean nodeIntersects(ElkRectangle rect) {
		return graph.getChildren().stream().anyMatch(n->new NodeWithLabelsRectangle(n).intersects(rect));
	}

	private boolean edgeIntersects(ElkRectangle rect) {
		// Every segment of every contained edge is tested, the split edge included.
		return graph.getContainedEdges().stream().anyMatch(e->ElkUtil.getSegments(e).stream().anyMatch(s->ElkMath.intersects(rect,s.getStartPoint(),s.getEndPoint(),true)));
	}

	private static String getErrorMsg(ElkNode foundTwigNode) {
		return new StringBuilder("Twig node ").append(MesUtilMethods.getNameOfNode(foundTwigNode)).append(" not directly below split edge").toString();
	}
}

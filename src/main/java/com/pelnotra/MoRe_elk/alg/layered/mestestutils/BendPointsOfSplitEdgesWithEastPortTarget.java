package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkEdgeSection;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.util.ElkGraphUtil;

/**
 * Tests whether split edges with an east port target are routed with at most two bend points.
 */
public final class BendPointsOfSplitEdgesWithEastPortTarget {
	private ElkNode graph;

	/**
	 * Creates the test for the given graph.
	 * 
	 * @param graph
	 * 		the graph
	 */
	public BendPointsOfSplitEdgesWithEastPortTarget(ElkNode graph) {
		this.graph = graph;
	}

	/**
	 * Returns an error message describing the first split edge with an east port target and more than two bend points
	 * found in the graph. If there is no such edge, returns empty string.
	 * 
	 * @return error message
	 */
	public String getErrorMsg() {
		return getMessageForEdgeWithEastPortTargetAndMoreThanTwoBendPoints(getSplitEdgeWithEastPortTargetAndMoreThanTwoBendPoints());
	}

	private ElkEdge getSplitEdgeWithEastPortTargetAndMoreThanTwoBendPoints() {
		return graph.getContainedEdges().stream()
					.filter(e -> isSplitEdgeWithEastPortTargetAndMoreThanTwoBendPoints(e))
					.findFirst().orElse(null);
	}

	private boolean isSplitEdgeWithEastPortTargetAndMoreThanTwoBendPoints(ElkEdge edge) {
		// All three conditions must hold; the edge is flagged only when its first section has more
		// than two bend points.
		if (isSplitEdge(edge) && isTargetOfEdgeEastPort(edge) && getNumOfBendPoints(edge) > 2) {
			return true;
		}
		return false;
	}

	private boolean isSplitEdge(ElkEdge edge) {
		// A source port with more than one outgoing edge marks the edge as part of a split.
		if (ElkGraphUtil.getSourcePort(edge).getOutgoingEdges().size() > 1) {
			return true;
		}
		return false;
	}

	private boolean isTargetOfEdgeEastPort(ElkEdge edge) {
		// A port whose x is at or beyond the node width lies on the east side of the node.
		if (ElkGraphUtil.getTargetPort(edge).getX() >= ElkGraphUtil.getTargetNode(edge).getWidth()) {
			return true;
		}
		return false;
	}

	private int getNumOfBendPoints(ElkEdge edge) {
		// Only the first section is counted; an edge with no sections throws here.
		return edge.getSections().get(0).getBendPoints().size();
	}

	private String getMessageForEdgeWithEastPortTargetAndMoreThanTwoBendPoints(ElkEdge edge) {
		String message = "";
		// A null edge means nothing was found, so the message stays the empty string.
		if (edge != null) {
			ElkNode srcNode = ElkGraphUtil.getSourceNode(edge);
			ElkNode tgtNode = ElkGraphUtil.getTargetNode(edge);
			message = "Edge from " + getNodeName(srcNode) + " to " + getNodeName(tgtNode)
					+ " has more than two bend points";
		}
		return message;
	}

	private String getNodeName(ElkNode node) {
		// Keeps the part after the last "/", or the whole identifier when there is none.
		return node.getIdentifier().substring(node.getIdentifier().lastIndexOf("/") + 1);
	}
}

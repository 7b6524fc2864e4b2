package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.core.options.CoreOptions;
import com.pelnotra.MoRe_elk.core.util.ElkUtil;
import com.pelnotra.MoRe_elk.core.util.ElkUtil.Segment;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkNode;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 
 * Checks unnecessary crossing edges of the Inport/Outport blocks.
 *
 *	Implementation Details:
 *  1. For each inport block's outgoing edges
 *  2. For each outport block's incoming edges
 *  	- Check unnecessary crossing existence by following steps:
 *		5. Vertical crossing segment detection
 *		6. Source of the vertical crossing segment edge
 *		7. All outgoing edges of 6. are split, so check, whether 6. crossing other edges is necessary
 *		8. If all split edges of 6. cross with 2. then unnecessary crossing.
 *
 */
public class CrossingEdgesOfPortBlockNodes {

	private ElkNode graph;

	public CrossingEdgesOfPortBlockNodes(ElkNode graph) {
		this.graph = graph;

	}

	public boolean unnecessaryCrossingEdgesOfPortBlockNodes() {
		// Only the first port of each port block is looked at.
		if (edgesHaveUnnecessaryCrossings(getOutgoingEdgesFrom(getInportBlocks()))
				|| edgesHaveUnnecessaryCrossings(getIncomingEdgesTo(getOutportBlocks()))) {
			return true;
		}
		return false;
	}

	private boolean edgesHaveUnnecessaryCrossings(List<ElkEdge> edgesFromOrToPortBlocks) {
		// Each unordered pair is checked once; the first unnecessary crossing ends the search.
		for (int i = 0; i < edgesFromOrToPortBlocks.size(); i++) {
			for (int j = i + 1; j < edgesFromOrToPortBlocks.size(); j++) {
				ElkEdge edge1 = edgesFromOrToPortBlocks.get(i);
				ElkEdge edge2 = edgesFromOrToPortBlocks.get(j);
				if (edgesCross(edge1, edge2) && crossingIsUnnecessary(edge1, edge2)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean crossingIsUnnecessary(ElkEdge edge1, ElkEdge edge2) {
		// A crossing counts as unnecessary only if every edge leaving the source of the vertical
		// edge crosses the other edge, so no reordering of that source's edges could avoid it.
		return lineTrunkCrossesVertically(edge1, edge2);
	}

	private boolean lineTrunkCrossesVertically(ElkEdge edge1, ElkEdge edge2) {
		// Called only for pairs already known to cross, so a crossing segment pair exists, though
		// no check ensures one of its segments is vertical.
		ElkEdge crossingEdge = getVerticalCrossingEdge(edge1, edge2);
		ElkEdge crossedEdge = crossingEdge.equals(edge1) ? edge2 : edge1;
		// The outgoing edges of the source are all branches of the same split.
		List<ElkEdge> allEdgesThatStartFromSrc = crossingEdge.getSources().get(0).getOutgoingEdges();
		for (ElkEdge edge : allEdgesThatStartFromSrc) {
			if (!edgesCross(edge, crossedEdge)) {
				return false;
			}
		}
		return true;
	}

	private ElkEdge getVerticalCrossingEdge(ElkEdge edge1, ElkEdge edge2) {
		for (Segment segmentOfEdge1 : ElkUtil.getSegments(edge1)) {
			for (Segment segmentOfEdge2 : ElkUtil.getSegments(edge2)) {
				if (segmentOfEdge1.crosses(segmentOfEdge2)) {
					// Only the first crossing pair found decides which edge is the vertical one.
					return segmentOfEdge1.isVertical() ? edge1 : edge2;
				}
			}
		}
		return null;
	}

	private boolean edgesCross(ElkEdge edge1, ElkEdge edge2) {
		List<Segment> segmentsOfEdge1 = ElkUtil.getSegments(edge1);
		List<Segment> segmentsOfEdge2 = ElkUtil.getSegments(edge2);
		for (int i = 0; i < segmentsOfEdge1.size(); i++) {
			for (int j = 0; j < segmentsOfEdge2.size(); j++) {
				if (segmentsOfEdge1.get(i).crosses(segmentsOfEdge2.get(j))) {
					return true;
				}
			}
		}
		return false;
	}

	private List<ElkEdge> getOutgoingEdgesFrom(List<ElkNode> inportBlocks) {
		List<ElkEdge> outgoingEdges = Lists.newArrayList();
		for (ElkNode inportBlock : inportBlocks) {
			outgoingEdges.addAll(inportBlock.getPorts().get(0).getOutgoingEdges());
		}
		return outgoingEdges;
	}

	private List<ElkEdge> getIncomingEdgesTo(List<ElkNode> outportBlocks) {
		List<ElkEdge> incomingEdges = Lists.newArrayList();
		for (ElkNode outportBlock : outportBlocks) {
			incomingEdges.addAll(outportBlock.getPorts().get(0).getIncomingEdges());
		}
		return incomingEdges;
	}

	private List<ElkNode> getInportBlocks() {
		return graph.getChildren().stream()
				.filter(node -> node.getProperty(CoreOptions.MES_BLOCK_PARAMETERS_MAP).getMap().get("BlockType")
						.equals("Inport"))
				.collect(Collectors.toList());
	}

	private List<ElkNode> getOutportBlocks() {
		return graph.getChildren().stream()
				.filter(node -> node.getProperty(CoreOptions.MES_BLOCK_PARAMETERS_MAP).getMap().get("BlockType")
						.equals("Outport"))
				.collect(Collectors.toList());
	}
}

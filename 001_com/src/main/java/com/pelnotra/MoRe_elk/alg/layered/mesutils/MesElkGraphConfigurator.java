/*
 * Prepares an ELK graph for layout with the layered algorithm. Graph-wide options are delegated to
 * MesGraphPropertiesConfigurator. Each direct child node then gets fixed port positions, a layer
 * constraint and an alignment. Finally every label of the graph's contained edges is placed at the
 * edge tail. Port sides are never read from a side property; they are inferred from port
 * coordinates relative to the node box: x<=0 is west, y<=0 is north and x>=width is east.
 */
package com.pelnotra.MoRe_elk.alg.layered.mesutils;

import com.pelnotra.MoRe_elk.alg.layered.options.LayerConstraint;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.core.options.Alignment;
import com.pelnotra.MoRe_elk.core.options.CoreOptions;
import com.pelnotra.MoRe_elk.core.options.EdgeLabelPlacement;
import com.pelnotra.MoRe_elk.core.options.PortConstraints;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;

import java.util.List;
import java.util.stream.Collectors;

public final class MesElkGraphConfigurator {
	private MesElkGraphConfigurator() {
		
	}
	
	public static void configureElkGraph(ElkNode g, boolean isInteractiveMode, boolean adjustNodeHeights, boolean loggingEnabled) {
		setElkGraphProperties(g, isInteractiveMode, adjustNodeHeights, loggingEnabled);
		setNodeProperties(g,isInteractiveMode);
		setEdgeLabelProperty(g);
	}

	private static void setElkGraphProperties(ElkNode g, boolean isInteractiveMode, boolean adjustNodeHeights, boolean loggingEnabled) {
		MesGraphPropertiesConfigurator.setGraphProperties(g, isInteractiveMode, adjustNodeHeights, loggingEnabled);
	}

	private static void setNodeProperties(ElkNode g, boolean isInteractiveMode) {
		for (ElkNode n: g.getChildren()) {
			n.setProperty(CoreOptions.PORT_CONSTRAINTS, PortConstraints.FIXED_POS);
			// Must run before the alignment step below, because getNodeAlignmentForBlock reads the
			// LAYERING_LAYER_CONSTRAINT that this call may set.
			setNodeLayerConstraint(n,isInteractiveMode);
			setNodeAlignmentForNode(n, isInteractiveMode);
		}
	}
	
	private static void setNodeAlignmentForNode(ElkNode n, boolean isInteractiveMode) {
		Alignment alignment = getNodeAlignmentForBlock(n, isInteractiveMode);
		n.setProperty(LayeredOptions.ALIGNMENT, alignment);
	}

	private static Alignment getNodeAlignmentForBlock(ElkNode n, boolean isInteractiveMode) {
		Alignment alignment;
		// In non-interactive mode, a block pinned to the first separate layer aligns LEFT and one
		// pinned to the last aligns RIGHT. In interactive mode the constraint is ignored and the
		// port-based rule decides.
		if (!isInteractiveMode && n.getProperty(LayeredOptions.LAYERING_LAYER_CONSTRAINT) == LayerConstraint.FIRST_SEPARATE) {
			alignment = Alignment.LEFT;
		}
		else if (!isInteractiveMode && n.getProperty(LayeredOptions.LAYERING_LAYER_CONSTRAINT) == LayerConstraint.LAST_SEPARATE) {
			alignment = Alignment.RIGHT;
		}
		else {
			alignment = getAlignmentForNonInOrOutportBlocks(n);
		}
		return alignment;
	}

	private static String getBlockType(ElkNode n) {
		// A BlockType missing from the parameter map becomes "", so the equals checks in
		// getNodeLayerConstraint fall through to NONE instead of failing on null.
		String blockType = (String) n.getProperty(CoreOptions.MES_BLOCK_PARAMETERS_MAP).getMap().get("BlockType");
		if (blockType == null) {
			blockType="";
		}
		return blockType;
	}

	private static Alignment getAlignmentForNonInOrOutportBlocks(ElkNode n) {
		Alignment alignment;
		// RIGHT applies only when the node has no west or north ports and at least one east port,
		// e.g. a 40-wide node whose only port sits at x=40, y=10. A node with no ports at all gets
		// LEFT.
		if (getPortsOnWestSide(n).isEmpty() && getPortsOnNorthSide(n).isEmpty() && !getPortsOnEastSide(n).isEmpty()) {
			alignment = Alignment.RIGHT; 
		}
		else {
			alignment = Alignment.LEFT;
		}
		return alignment;
	}

	private static List<ElkPort> getPortsOnWestSide(ElkNode n) {
		return n.getPorts().stream().filter(p->p.getX()<=0.0).collect(Collectors.toList());
	}
	
	private static List<ElkPort> getPortsOnNorthSide(ElkNode n) {
		return n.getPorts().stream().filter(p->p.getY()<=0.0).collect(Collectors.toList());
	}
	
	private static List<ElkPort> getPortsOnEastSide(ElkNode n) {
		return n.getPorts().stream().filter(p->p.getX()>=n.getWidth()).collect(Collectors.toList());
	}

	private static void setNodeLayerConstraint(ElkNode n, boolean isInteractiveMode) {
		LayerConstraint layerConstraint = getNodeLayerConstraint(n, isInteractiveMode);
		// NONE is never written, so a node keeps any constraint it already had, and that older
		// value still drives the alignment choice.
		if (!layerConstraint.equals(LayerConstraint.NONE)) {
			n.setProperty(LayeredOptions.LAYERING_LAYER_CONSTRAINT, layerConstraint);
		}		
	}

	private static LayerConstraint getNodeLayerConstraint(ElkNode n, boolean isInteractiveMode) {
		LayerConstraint layerConstraint = LayerConstraint.NONE;		
		String blockType = getBlockType(n);
		
		if (!isInteractiveMode) {
			// An Inport whose first port sits on its left edge gets LAST_SEPARATE, otherwise
			// FIRST_SEPARATE, and Outport is the mirror of this. For example, an Outport of width
			// 30 with its first port at x=30 goes to FIRST_SEPARATE. Interactive mode always
			// yields NONE.
			if (blockType.equals("Inport") || blockType.equals("InportShadow")) {
				layerConstraint = hasPortOnLeftSide(n) ? LayerConstraint.LAST_SEPARATE : LayerConstraint.FIRST_SEPARATE;	
			}
			else if (blockType.equals("Outport")) {
				layerConstraint = hasPortOnRightSide(n) ? LayerConstraint.FIRST_SEPARATE : LayerConstraint.LAST_SEPARATE;
			}			
		}
		return layerConstraint;
	}
	
	private static boolean hasPortOnLeftSide(ElkNode n) {
		// Only the first port is inspected, so the node must have at least one port.
		if (n.getPorts().get(0).getX() <= 0.0) {
			return true;
		}
		return false;
	}
	
	private static boolean hasPortOnRightSide(ElkNode n) {
		if (n.getPorts().get(0).getX() >= n.getWidth()) {
			return true;
		}
		return false;
	}
	
	private static void setEdgeLabelProperty(ElkNode g) {
		// Only edges contained directly in g are touched, and every label on them gets TAIL
		// placement.
		for (ElkEdge e: g.getContainedEdges()) {
			e.getLabels().forEach(l->l.setProperty(CoreOptions.EDGE_LABELS_PLACEMENT, EdgeLabelPlacement.TAIL));
		}
	}
}

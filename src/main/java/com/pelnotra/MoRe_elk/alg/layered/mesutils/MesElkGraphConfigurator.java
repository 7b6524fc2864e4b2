/*
 * Prepares an ELK graph for layered layout. Graph-wide options are delegated to
 * MesGraphPropertiesConfigurator. Each direct child node then gets fixed port positions, a layer
 * constraint and an alignment, both derived from its "BlockType" parameter and its port
 * coordinates. Finally, every label on the graph's contained edges is placed at the tail. The
 * per-node steps depend on order: the alignment reads the layer constraint written just before it.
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

    /**
     * Sets graph options, then node options, then edge labels; only direct children of g are
     * visited, not deeper descendants.
     */
    public static void configureElkGraph(ElkNode g, boolean isInteractiveMode, boolean adjustNodeHeights,
            boolean loggingEnabled) {
        setElkGraphProperties(g, isInteractiveMode, adjustNodeHeights, loggingEnabled);
        setNodeProperties(g, isInteractiveMode);
        setEdgeLabelProperty(g);
    }

    private static void setElkGraphProperties(ElkNode g, boolean isInteractiveMode, boolean adjustNodeHeights,
            boolean loggingEnabled) {
        MesGraphPropertiesConfigurator.setGraphProperties(g, isInteractiveMode, adjustNodeHeights, loggingEnabled);
    }

    private static void setNodeProperties(ElkNode g, boolean isInteractiveMode) {
        for (ElkNode n : g.getChildren()) {
            n.setProperty(CoreOptions.PORT_CONSTRAINTS, PortConstraints.FIXED_POS);
            // Must run before the alignment step, because getNodeAlignmentForBlock reads
            // LAYERING_LAYER_CONSTRAINT to choose LEFT or RIGHT.
            setNodeLayerConstraint(n, isInteractiveMode);
            setNodeAlignmentForNode(n, isInteractiveMode);
        }
    }

    private static void setNodeAlignmentForNode(ElkNode n, boolean isInteractiveMode) {
        Alignment alignment = getNodeAlignmentForBlock(n, isInteractiveMode);
        n.setProperty(LayeredOptions.ALIGNMENT, alignment);
    }

    /**
     * In non-interactive mode, a FIRST_SEPARATE node is aligned LEFT and a LAST_SEPARATE node
     * RIGHT. In interactive mode the constraint is ignored and only port positions decide.
     */
    private static Alignment getNodeAlignmentForBlock(ElkNode n, boolean isInteractiveMode) {
        Alignment alignment;
        if (!isInteractiveMode
                && n.getProperty(LayeredOptions.LAYERING_LAYER_CONSTRAINT) == LayerConstraint.FIRST_SEPARATE) {
            alignment = Alignment.LEFT;
        } else if (!isInteractiveMode
                && n.getProperty(LayeredOptions.LAYERING_LAYER_CONSTRAINT) == LayerConstraint.LAST_SEPARATE) {
            alignment = Alignment.RIGHT;
        } else {
            alignment = getAlignmentForNonInOrOutportBlocks(n);
        }
        return alignment;
    }

    private static String getBlockType(ElkNode n) {
        // A missing "BlockType" entry becomes an empty string, so none of the block-type
        // comparisons in getNodeLayerConstraint match.
        String blockType = n.getProperty(CoreOptions.MES_BLOCK_PARAMETERS_MAP).getMap().get("BlockType");
        if (blockType == null) {
            blockType = "";
        }
        return blockType;
    }

    private static Alignment getAlignmentForNonInOrOutportBlocks(ElkNode n) {
        Alignment alignment;
        // The alignment is RIGHT only when no port lies on the west or north edge and at least one
        // lies on the east edge. For example, on a node of width 30, a single port at x=30, y=10
        // gives RIGHT, and a port at x=0 gives LEFT. A node with no ports gets LEFT.
        if (getPortsOnWestSide(n).isEmpty() && getPortsOnNorthSide(n).isEmpty() && !getPortsOnEastSide(n).isEmpty()) {
            alignment = Alignment.RIGHT;
        } else {
            alignment = Alignment.LEFT;
        }
        return alignment;
    }

    private static List<ElkPort> getPortsOnWestSide(ElkNode n) {
        // Sides are judged by coordinates against the node bounds, so a port at (0,0) counts as
        // both west and north.
        return n.getPorts().stream().filter(p -> p.getX() <= 0).collect(Collectors.toList());
    }

    private static List<ElkPort> getPortsOnNorthSide(ElkNode n) {
        return n.getPorts().stream().filter(p -> p.getY() <= 0).collect(Collectors.toList());
    }

    private static List<ElkPort> getPortsOnEastSide(ElkNode n) {
        return n.getPorts().stream().filter(p -> p.getX() >= n.getWidth()).collect(Collectors.toList());
    }

    private static void setNodeLayerConstraint(ElkNode n, boolean isInteractiveMode) {
        LayerConstraint layerConstraint = getNodeLayerConstraint(n, isInteractiveMode);
        // NONE is never written, so a constraint already stored on the node is kept.
        if (!layerConstraint.equals(LayerConstraint.NONE)) {
            n.setProperty(LayeredOptions.LAYERING_LAYER_CONSTRAINT, layerConstraint);
        }
    }

    private static LayerConstraint getNodeLayerConstraint(ElkNode n, boolean isInteractiveMode) {
        LayerConstraint layerConstraint = LayerConstraint.NONE;
        String blockType = getBlockType(n);
        if (!isInteractiveMode) {
            // An Inport goes to the first separate layer unless its first port sits on the left
            // edge, in which case it goes to the last. An Outport is the mirror case. In
            // interactive mode every block type stays NONE.
            if (blockType.equals("Inport") || blockType.equals("InportShadow")) {
                layerConstraint = hasPortOnLeftSide(n) ? LayerConstraint.LAST_SEPARATE : LayerConstraint.FIRST_SEPARATE;
            } else if (blockType.equals("Outport")) {
                layerConstraint = hasPortOnRightSide(n) ? LayerConstraint.FIRST_SEPARATE : LayerConstraint.LAST_SEPARATE;
            }
        }
        return layerConstraint;
    }

    private static boolean hasPortOnLeftSide(ElkNode n) {
        // Only the first port is inspected, and the node must have at least one port, since get(0)
        // throws on an empty list.
        if (n.getPorts().get(0).getX() <= 0) {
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

    /**
     * Only edges directly contained in g are visited, and each of their labels is set to TAIL
     * placement.
     */
    private static void setEdgeLabelProperty(ElkNode g) {
        for (ElkEdge e : g.getContainedEdges()) {
            e.getLabels().forEach(l -> l.setProperty(CoreOptions.EDGE_LABELS_PLACEMENT, EdgeLabelPlacement.TAIL));
        }
    }
}

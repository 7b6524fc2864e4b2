package com.pelnotra.MoRe_elk.alg.layered.intermediate;

import com.google.common.collect.Iterables;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.options.PortSide;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

/**
 * This class is used in order to find {@link LNode}s whose width does not fit their
 * {@link LPort}s and to widen them.
 */
public final class NodeWidthCorrector implements ILayoutProcessor<LGraph> {

    /**
     * Width step used both to detect bad widths and to widen nodes.
     */
    private static final int SIMULINK_GRID_CONSTANT = 5;

    @Override
    public void process(final LGraph layeredGraph, final IElkProgressMonitor monitor) {
        monitor.begin("Inverted port preprocessing", 1);

        findInvalidNodesAndAdjustWidth(layeredGraph);

        monitor.done();
    }

    /**
     * Find invalid {@link LNode}s and adjust their width in order to fix the violations.
     */
    private void findInvalidNodesAndAdjustWidth(LGraph layeredGraph) {
        // Only nodes not yet placed in a layer are checked. Nodes already in layers keep their
        // width.
        for (LNode node : layeredGraph.getLayerlessNodes()) {
            if (isInvalidNode(node)) {
                adjustWidth(node);
            }
        }
    }

    /**
     * Checks whether the given {@link LNode} is invalid, i.e. it has exactly one north port, no south
     * port, a width that is an odd multiple of 5 and its north port lies right of its middle.
     */
    private boolean isInvalidNode(LNode node) {
        // One north port only, no south ports: an odd width with the port in the eastern half is invalid
        if (Iterables.size(node.getPorts(PortSide.NORTH)) == 1 && Iterables.size(node.getPorts(PortSide.SOUTH)) == 0
                && node.getSize().x % 10 == SIMULINK_GRID_CONSTANT
                && node.getSize().x / 2 < node.getPorts(PortSide.NORTH).iterator().next().getPosition().x) {

            // Example: width 35 gives 35 % 10 == 5, and a north port at x 20 lies right of the
            // middle at 17.5.
            return true;

        } else {
            return false;
        }
    }

    /**
     * Adjusts the width (and therefore the {@link LPort} positions) of the given {@link LNode} in order
     * to fix violations regarding the node's {@link LPort}s.
     */
    private void adjustWidth(LNode node) {
        // Remember that the width was adjusted
        node.setProperty(InternalProperties.WIDTH_WAS_ADJUSTED, true);

        // Adjust the size
        node.getSize().x += SIMULINK_GRID_CONSTANT;

        // Adjust x position of all Eastward Ports in order to adjust for the new size
        for (LPort port : node.getPorts(PortSide.EAST)) {
            // Only east ports move, so they stay on the widened right border, for example from 35
            // to 40. The north port keeps its x. A width of 40 gives 40 % 10 == 0, so the node no
            // longer counts as invalid.
            port.getPosition().x += SIMULINK_GRID_CONSTANT;
        }
    }
}

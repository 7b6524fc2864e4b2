package com.pelnotra.MoRe_elk.alg.layered.intermediate;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

import java.util.Comparator;

/**
 * Sorts the port list of every node clockwise: by side in the order north, east, south, west, and
 * within a side by position, i.e. north ports from left to right, east ports from top to bottom,
 * south ports from right to left and west ports from bottom to top.
 *
 * <dl>
 *   <dt>Precondition:</dt><dd>a layered graph whose ports have their sides and positions</dd>
 *   <dt>Postcondition:</dt><dd>the port list of every node is sorted clockwise</dd>
 * </dl>
 */
public final class PortListSorter implements ILayoutProcessor<LGraph> {

    /**
     * The side order is the declaration order of PortSide; positions only order ports within one
     * side.
     */
    private static final Comparator<LPort> CLOCKWISE =
            Comparator.<LPort>comparingInt(p -> p.getSide().ordinal()).thenComparingDouble(PortListSorter::clockwisePosition);

    @Override
    public void process(final LGraph graph, final IElkProgressMonitor monitor) {
        monitor.begin("Sorting port lists", 1);
        for (LNode node : graph.getNodesFromAllLayers()) {
            node.getPorts().sort(CLOCKWISE);
        }
        monitor.done();
    }

    /**
     * Negating turns the order around: south ports at x 10 and 40 map to -10 and -40, so the one
     * at 40 comes first. Ports of any other side map to 0 and, as List.sort is stable, keep their
     * order.
     */
    private static double clockwisePosition(final LPort port) {
        switch (port.getSide()) {
            case NORTH:
                return port.getPosition().x;
            case EAST:
                return port.getPosition().y;
            case SOUTH:
                return -port.getPosition().x;
            case WEST:
                return -port.getPosition().y;
            default:
                return 0;
        }
    }
}

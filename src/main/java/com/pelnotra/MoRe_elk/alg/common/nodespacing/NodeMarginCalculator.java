package com.pelnotra.MoRe_elk.alg.common.nodespacing;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraphAdapters.LGraphAdapter;
import com.pelnotra.MoRe_elk.alg.layered.graph.LLabel;
import com.pelnotra.MoRe_elk.alg.layered.graph.LMargin;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.options.CoreOptions;
import com.pelnotra.MoRe_elk.core.options.EdgeLabelPlacement;

/**
 * Computes the margin of every node of an adapted graph: how far its labels and ports, and the
 * head and tail labels of the edges at its ports, reach beyond the node on each side.
 * Head and tail labels lie outside their port, on the port's side of the node.
 */
public final class NodeMarginCalculator {

    private final LGraphAdapter adapter;
    /**
     * Head and tail labels count unless excludeEdgeHeadTailLabels is called before process.
     */
    private boolean includeEdgeHeadTailLabels = true;

    NodeMarginCalculator(final LGraphAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Leaves the head and tail labels of edges out of the margins.
     *
     * @return this calculator
     */
    public NodeMarginCalculator excludeEdgeHeadTailLabels() {
        // Returns this so the call can be chained onto the factory method.
        includeEdgeHeadTailLabels = false;
        return this;
    }

    /**
     * Computes and sets the margins of all nodes of the adapted graph.
     */
    public void process() {
        for (LNode node : adapter.getNodes()) {
            LMargin margin = node.getMargin();
            // Margins start at zero because include only ever enlarges them. Without the reset,
            // values from an earlier run would remain. Margins therefore never go negative.
            margin.top = 0;
            margin.bottom = 0;
            margin.left = 0;
            margin.right = 0;
            for (LLabel label : node.getLabels()) {
                include(node, label.getPosition(), label.getSize());
            }
            for (LPort port : node.getPorts()) {
                include(node, port.getPosition(), port.getSize());
                if (includeEdgeHeadTailLabels) {
                    includeHeadTailLabels(node, port);
                }
            }
        }
    }

    /** Widens the node's margin so that it holds the rectangle given relative to the node. */
    private static void include(final LNode node, final KVector position, final KVector size) {
        LMargin margin = node.getMargin();
        // Example: a node of width 40 with a label at x -5 and width 60 gives left 5 and right -5
        // + 60 - 40 = 15.
        margin.left = Math.max(margin.left, -position.x);
        margin.right = Math.max(margin.right, position.x + size.x - node.getSize().x);
        margin.top = Math.max(margin.top, -position.y);
        margin.bottom = Math.max(margin.bottom, position.y + size.y - node.getSize().y);
    }

    private static void includeHeadTailLabels(final LNode node, final LPort port) {
        for (LEdge edge : port.getConnectedEdges()) {
            // An edge whose source is this port ends here with its tail, and any other edge with
            // its head. A loop from the port to itself counts only as tail.
            EdgeLabelPlacement endAtPort = edge.getSource() == port ? EdgeLabelPlacement.TAIL : EdgeLabelPlacement.HEAD;
            for (LLabel label : edge.getLabels()) {
                if (label.getProperty(CoreOptions.EDGE_LABELS_PLACEMENT) == endAtPort) {
                    includeBesidePort(node, port, label.getSize());
                }
            }
        }
    }

    /** Widens the margin on the port's side by a rectangle of the given size lying outside the port. */
    private static void includeBesidePort(final LNode node, final LPort port, final KVector size) {
        KVector p = port.getPosition();
        KVector s = port.getSize();
        switch (port.getSide()) {
            case NORTH:
                // Placed above whichever is higher, the port's top or the node's top. A port at y
                // -3 and a label of height 10 give y -13 and a top margin of 13.
                include(node, new KVector(p.x, Math.min(p.y, 0) - size.y), size);
                break;
            case SOUTH:
                include(node, new KVector(p.x, Math.max(p.y + s.y, node.getSize().y)), size);
                break;
            case WEST:
                include(node, new KVector(Math.min(p.x, 0) - size.x, p.y), size);
                break;
            case EAST:
                include(node, new KVector(Math.max(p.x + s.x, node.getSize().x), p.y), size);
                break;
            // Any other side adds nothing to the margin.
            default:
        }
    }
}

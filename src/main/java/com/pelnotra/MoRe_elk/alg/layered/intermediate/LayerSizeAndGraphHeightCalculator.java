/*
 * Computes each layer's width and height from its already placed nodes, then sets the graph's
 * height and shifts its vertical offset so the topmost node edge maps to zero. The public process
 * wraps the private overload in a progress monitor and, with assertions enabled, checks every
 * node's margin box against the new bounds. A layer's vertical extent comes only from its first
 * and last nodes.
 */
package com.pelnotra.MoRe_elk.alg.layered.intermediate;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LMargin;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

/**
 * This class is used in order to calculate the {@link Layer}s' sizes and the {@link LGraph}'s
 * height.
 */
public final class LayerSizeAndGraphHeightCalculator implements ILayoutProcessor<LGraph> {

    /**
     * Slack in layout units used when comparing node edges with graph bounds, absorbing
     * floating-point rounding.
     */
    private static final double TOLERANCE = 0.1;

    /**
     * {@inheritDoc}
     */
    @Override
    public void process(final LGraph layeredGraph, final IElkProgressMonitor monitor) {
        monitor.begin("Layer size calculation", 1);

        process(layeredGraph);

        assert allNodesContainedInGraphHeight(layeredGraph);

        monitor.done();
    }

    private void process(final LGraph layeredGraph) {
        // Infinite starting values let the first non-empty layer set both bounds.
        double minY = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;

        boolean foundNodes = false;

        for (Layer layer : layeredGraph) {
            KVector layerSize = layer.getSize();
            // Resetting discards sizes from earlier runs, so empty layers end up with size zero.
            layerSize.x = 0;
            layerSize.y = 0;

            if (layer.getNodes().isEmpty()) {
                continue;
            }

            foundNodes = true;

            for (LNode node : layer) {
                KVector nodeSize = node.getSize();
                LMargin nodeMargin = node.getMargin();

                // Layer width is the widest node including horizontal margins, e.g. width 20 with
                // margins 3 and 2 gives 25.
                layerSize.x = Math.max(layerSize.x, nodeSize.x + nodeMargin.left + nodeMargin.right);
            }

            LNode firstNode = layer.getNodes().get(0);
            double top = firstNode.getPosition().y - firstNode.getMargin().top;
            // External port dummies also reserve the graph's port-surrounding spacing beyond their
            // margin.
            if (firstNode.getType() == LNode.NodeType.EXTERNAL_PORT) {
                top -= layeredGraph.getProperty(LayeredOptions.SPACING_PORTS_SURROUNDING).getTop();
            }

            LNode lastNode = layer.getNodes().get(layer.getNodes().size() - 1);
            double bottom = lastNode.getPosition().y + lastNode.getSize().y + lastNode.getMargin().bottom;
            if (lastNode.getType() == LNode.NodeType.EXTERNAL_PORT) {
                bottom += layeredGraph.getProperty(LayeredOptions.SPACING_PORTS_SURROUNDING).getBottom();
            }

            layerSize.y = bottom - top;

            minY = Math.min(minY, top);
            maxY = Math.max(maxY, bottom);
        }
        // Without nodes the bounds would stay infinite; zeroing them yields height zero and leaves
        // the offset unchanged.
        if (!foundNodes) {
            minY = 0;
            maxY = 0;
        }

        layeredGraph.getSize().y = maxY - minY;
        // Subtracting minY moves the top edge to zero, e.g. minY of -15 adds 15 to the offset.
        layeredGraph.getOffset().y -= minY;
    }

    /**
     * Asserts that all {@link LNode}s are contained within the vertical bounds of the {@link LGraph}.
     */
    private boolean allNodesContainedInGraphHeight(final LGraph layeredGraph) {
        // Converts the graph's range back into node coordinates by undoing the offset.
        double top = 0 - layeredGraph.getOffset().y;
        double bottom = layeredGraph.getSize().y - layeredGraph.getOffset().y;

        return layeredGraph.getNodesFromAllLayers().stream().allMatch(node -> {
            double nodeTop = node.getPosition().y - node.getMargin().top;
            double nodeBottom = node.getPosition().y + node.getSize().y + node.getMargin().bottom;

            return (nodeTop > top || Math.abs(nodeTop - top) < TOLERANCE)
                    && (nodeBottom < bottom
                    || Math.abs(nodeBottom - bottom) < TOLERANCE);
        });
    }
}

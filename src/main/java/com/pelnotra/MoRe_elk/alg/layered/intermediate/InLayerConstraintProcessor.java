package com.pelnotra.MoRe_elk.alg.layered.intermediate;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.options.InLayerConstraint;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

import java.util.Comparator;

/**
 * Moves the nodes whose {@link InternalProperties#IN_LAYER_CONSTRAINT} is
 * {@link InLayerConstraint#TOP} to the top of their layer and those with
 * {@link InLayerConstraint#BOTTOM} to the bottom; the order among the nodes of each group stays.
 *
 * <dl>
 *   <dt>Precondition:</dt><dd>a layered graph with ordered layers</dd>
 *   <dt>Postcondition:</dt><dd>constrained nodes are the top- or bottommost nodes of their layer</dd>
 * </dl>
 */
public final class InLayerConstraintProcessor implements ILayoutProcessor<LGraph> {

    /** The position of a group of nodes in the layer; top nodes come first, bottom nodes last. */
    private static final Comparator<LNode> TOP_TO_BOTTOM = Comparator.comparingInt(n -> {
        InLayerConstraint constraint = n.getProperty(InternalProperties.IN_LAYER_CONSTRAINT);
        // Any other value, null included, ranks 1, between the two groups. Example: [b1 (bottom),
        // a, t1 (top), c] becomes [t1, a, c, b1].
        return constraint == InLayerConstraint.TOP ? 0 : constraint == InLayerConstraint.BOTTOM ? 2 : 1;
    });

    @Override
    public void process(final LGraph graph, final IElkProgressMonitor monitor) {
        monitor.begin("In-layer constraint processing", 1);
        // Each layer is sorted on its own; nodes never move between layers.
        for (Layer layer : graph.getLayers()) {
            // List.sort is stable, so the nodes keep their order within each group.
            layer.getNodes().sort(TOP_TO_BOTTOM);
        }
        monitor.done();
    }
}

/*
 * Computes margins for the nodes of the layered graph by wrapping it in an adapter, building a
 * node margin calculator on that adapter and running it with labels at edge heads and tails left
 * out of the margins, reported as one unit of work.
 */
package com.pelnotra.MoRe_elk.alg.layered.intermediate;

import com.pelnotra.MoRe_elk.alg.common.nodespacing.NodeDimensionCalculation;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraphAdapters;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

/**
 * Calculates margins of innermost nodes via {@link LGraphAdapters}.
 */
public final class InnermostNodeMarginCalculator implements ILayoutProcessor<LGraph> {

    @Override
    public void process(final LGraph layeredGraph, final IElkProgressMonitor monitor) {
        monitor.begin("Node margin calculation", 1);

        NodeDimensionCalculation.getNodeMarginCalculator(LGraphAdapters.adapt(layeredGraph, false))
                .excludeEdgeHeadTailLabels().process();

        monitor.done();
    }

}

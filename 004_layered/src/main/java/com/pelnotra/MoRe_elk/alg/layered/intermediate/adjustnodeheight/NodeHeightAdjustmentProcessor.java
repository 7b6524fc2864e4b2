/*
 * Layout processor that passes every node of every layer of the layered graph, with the graph's
 * spacing settings, to AdjustNodeHeight to adjust its height, within a one-unit progress task.
 */
package com.pelnotra.MoRe_elk.alg.layered.intermediate.adjustnodeheight;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.options.Spacings;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

public class NodeHeightAdjustmentProcessor implements ILayoutProcessor<LGraph> {

    @Override
    public void process(LGraph layeredGraph, IElkProgressMonitor progressMonitor) {
        progressMonitor.begin("nodeheightadjustprocessor", 1);
        adjustNodeHeights(layeredGraph);
        progressMonitor.done();
    }

    private void adjustNodeHeights(LGraph layeredGraph) {
        // Read once, so every node is adjusted against the same spacing settings.
        Spacings spacings = layeredGraph.getProperty(InternalProperties.SPACINGS);
        layeredGraph.getNodesFromAllLayers().forEach(n -> adjust(n, spacings));
    }

    private void adjust(LNode node, Spacings spacings) {
        // A new AdjustNodeHeight is built for each node, so no instance is shared between nodes.
        new AdjustNodeHeight(node, spacings).adjust();
    }

}

package com.pelnotra.MoRe_elk.alg.layered.intermediate;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Gives the edges that were reversed to break cycles their original direction again. The bend
 * points are reversed with them, so they still lead from the source to the target.
 *
 * <dl>
 *   <dt>Precondition:</dt><dd>a layered graph with routed edges, long edges joined</dd>
 *   <dt>Postcondition:</dt><dd>no edge is marked {@link InternalProperties#REVERSED}</dd>
 * </dl>
 */
public final class ReversedEdgeRestorer implements ILayoutProcessor<LGraph> {

    @Override
    public void process(final LGraph graph, final IElkProgressMonitor monitor) {
        monitor.begin("Restoring reversed edges", 1);
        // Collected first, since reversing moves the edges between the nodes' edge lists.
        List<LEdge> reversedEdges = graph.getNodesFromAllLayers().stream()
                .flatMap(n -> n.getOutgoingEdgesAsList().stream())
                .filter(e -> e.getProperty(InternalProperties.REVERSED))
                .collect(Collectors.toList());
        // Each edge is an outgoing edge of exactly one node, so it appears once in the list and is
        // reversed once.
        for (LEdge edge : reversedEdges) {
            edge.reverse(graph, false);
            // Reversing swaps the edge's ends; turning the bend point list around makes it run
            // from the new source to the new target again.
            Collections.reverse(edge.getBendPoints());
        }
        monitor.done();
    }
}

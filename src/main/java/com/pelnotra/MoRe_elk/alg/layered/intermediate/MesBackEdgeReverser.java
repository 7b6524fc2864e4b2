package com.pelnotra.MoRe_elk.alg.layered.intermediate;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

import java.util.List;
import java.util.stream.Collectors;

/**
 * This class is used in order to reverse {@link LEdge}s that are not following the processing direction.
 * <p>
 * This is needed in order to avoid cycles.
 * </p>
 */
public final class MesBackEdgeReverser implements ILayoutProcessor<LGraph> {

    /**
     * Filled by detectBackEdges and read by reverseBackEdges within one process call, so the two
     * must run in that order.
     */
    private List<LEdge> backEdges;

    @Override
    public void process(LGraph graph, IElkProgressMonitor monitor) {
        monitor.begin("Reversing back edges", 1);

        detectBackEdges(graph);
        reverseBackEdges(graph);

        assert noBackEdgesInGraph(graph);

        monitor.done();
    }

    /**
     * Detects {@link LEdge}s that point to a previous {@link Layer}.
     */
    private void detectBackEdges(LGraph graph) {
        // Collecting into a list before reversing keeps reversal from changing the outgoing-edge
        // lists while they are streamed.
        backEdges = graph.getLayers().stream()
                .flatMap(l -> l.getNodes().stream().flatMap(n -> n.getOutgoingEdgesAsList().stream()))
                .filter(edge -> isBackEdge(edge))
                .collect(Collectors.toList());
    }

    /**
     * Determines if the given {@link LEdge} points to a previous {@link Layer}.
     */
    private static boolean isBackEdge(LEdge edge) {
        Layer sourceLayer = edge.getSourceNode().getLayer();
        Layer targetLayer = edge.getTargetNode().getLayer();
        // Both end nodes need a layer. Edges inside one layer have equal indices and are not
        // treated as back edges.
        if (targetLayer.getIndex() < sourceLayer.getIndex()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reverses the direction of all detected backEdges in the given {@link LGraph}.
     */
    private void reverseBackEdges(LGraph graph) {
        // CYCLIC is set only when at least one edge gets reversed.
        if (!backEdges.isEmpty()) {
            // Remember that we reversed edges
            graph.setProperty(InternalProperties.CYCLIC, true);

            // Reverse all detected back edges
            backEdges.forEach(edge -> edge.reverse(graph, false));
        }
    }

    /**
     * Asserts that no {@link LEdge} is pointing into a previous {@link Layer} in the given {@link LGraph}.
     */
    private boolean noBackEdgesInGraph(LGraph graph) {
        return graph.getLayers().stream()
                .flatMap(l -> l.getNodes().stream().flatMap(n -> n.getOutgoingEdgesAsList().stream()))
                .noneMatch(e -> isBackEdge(e));
    }
}

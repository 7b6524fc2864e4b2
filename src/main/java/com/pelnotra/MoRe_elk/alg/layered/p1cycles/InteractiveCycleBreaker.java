package com.pelnotra.MoRe_elk.alg.layered.p1cycles;

import com.pelnotra.MoRe_elk.alg.layered.LayeredPhases;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.IntermediateProcessorStrategy;
import com.pelnotra.MoRe_elk.core.alg.ILayoutPhase;
import com.pelnotra.MoRe_elk.core.alg.LayoutProcessorConfiguration;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Cycle breaking phase for the interactive mode: reverses every edge that runs against the
 * left-to-right direction of the input drawing, judged by the input positions of the layerless
 * nodes. An edge runs backwards if its target node lies left of its source node; between nodes at
 * the same x an edge leading upwards does, and between nodes at the same position an edge to a
 * node earlier in the layerless list does. That order is total, so no cycle is left apart from
 * self loops, which stay as they are. A reversed edge keeps its ports, so it is routed between
 * the drawn ports of its blocks; it gets its direction back after edge routing.
 */
public final class InteractiveCycleBreaker implements ILayoutPhase<LayeredPhases, LGraph> {

    /**
     * REVERSED_EDGE_RESTORER runs after edge routing and turns the edges reversed here back.
     * Without it, those edges would leave the layout pointing the other way.
     */
    private static final LayoutProcessorConfiguration<LayeredPhases, LGraph> INTERMEDIATE_PROCESSING_CONFIGURATION =
            LayoutProcessorConfiguration.<LayeredPhases, LGraph>create()
                    .addAfter(LayeredPhases.P5_EDGE_ROUTING, IntermediateProcessorStrategy.REVERSED_EDGE_RESTORER);

    @Override
    public LayoutProcessorConfiguration<LayeredPhases, LGraph> getLayoutProcessorConfiguration(final LGraph graph) {
        return INTERMEDIATE_PROCESSING_CONFIGURATION;
    }

    @Override
    public void process(final LGraph graph, final IElkProgressMonitor monitor) {
        monitor.begin("Interactive cycle breaking", 1);
        List<LNode> nodes = graph.getLayerlessNodes();
        // Collected first, because reversing changes the edge lists of the nodes.
        List<LEdge> backEdges = nodes.stream()
                .flatMap(n -> n.getOutgoingEdgesAsList().stream())
                .filter(e -> runsBackwards(e, nodes))
                .collect(Collectors.toList());
        backEdges.forEach(e -> e.reverse(graph, false));
        monitor.done();
    }

    /**
     * The x test decides first. For example, an edge from (10, 0) to (4, 50) has 4 < 10, so it is
     * reversed. A self loop has equal positions and equal indices, so it is never reversed. The
     * final tie uses indexOf, a linear search per edge. Coordinates are compared exactly, so nodes
     * a tiny fraction apart do not tie.
     */
    private static boolean runsBackwards(final LEdge edge, final List<LNode> nodes) {
        KVector source = edge.getSourceNode().getPosition();
        KVector target = edge.getTargetNode().getPosition();
        if (target.x != source.x) {
            return target.x < source.x;
        }
        if (target.y != source.y) {
            return target.y < source.y;
        }
        return nodes.indexOf(edge.getTargetNode()) < nodes.indexOf(edge.getSourceNode());
    }
}

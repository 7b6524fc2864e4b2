package com.pelnotra.MoRe_elk.alg.layered.p2layers;

import com.pelnotra.MoRe_elk.alg.layered.LayeredPhases;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.IntermediateProcessorStrategy;
import com.pelnotra.MoRe_elk.core.alg.ILayoutPhase;
import com.pelnotra.MoRe_elk.core.alg.LayoutProcessorConfiguration;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Layering phase for the interactive mode: puts the layerless nodes into layers by their input x
 * positions. Nodes whose x-extents overlap share a layer; where an edge would then not lead into a
 * later layer, its target is pushed right. Layers left empty by that are dropped.
 * <p>
 * Expects every edge but self loops to follow the left-to-right order of the input drawing, as
 * {@link com.pelnotra.MoRe_elk.alg.layered.p1cycles.InteractiveCycleBreaker} leaves them.
 * </p>
 */
public final class InteractiveLayerer implements ILayoutPhase<LayeredPhases, LGraph> {

    /** Edges that span several layers are split into dummy chains for ordering and joined at the end. */
    private static final LayoutProcessorConfiguration<LayeredPhases, LGraph> INTERMEDIATE_PROCESSING_CONFIGURATION =
            LayoutProcessorConfiguration.<LayeredPhases, LGraph>create()
                    .addBefore(LayeredPhases.P3_NODE_ORDERING, IntermediateProcessorStrategy.LONG_EDGE_SPLITTER)
                    .addAfter(LayeredPhases.P5_EDGE_ROUTING, IntermediateProcessorStrategy.LONG_EDGE_JOINER);

    @Override
    public LayoutProcessorConfiguration<LayeredPhases, LGraph> getLayoutProcessorConfiguration(final LGraph graph) {
        return INTERMEDIATE_PROCESSING_CONFIGURATION;
    }

    @Override
    public void process(final LGraph graph, final IElkProgressMonitor monitor) {
        monitor.begin("Interactive layering", 1);
        // The same order as the cycle breaker's (x, then y, then list order), which every edge follows.
        List<LNode> nodes = new ArrayList<>(graph.getLayerlessNodes());
        // List.sort is stable, so nodes with equal x and y keep their layerless-list order. That
        // matches the cycle breaker's third key.
        nodes.sort(Comparator.<LNode>comparingDouble(n -> n.getPosition().x).thenComparingDouble(n -> n.getPosition().y));

        Map<LNode, Integer> layerOf = layersByOverlappingXExtents(nodes);
        // A node's layer is final once it is reached, since all its source nodes come before it.
        for (LNode node : nodes) {
            for (LEdge edge : node.getOutgoingEdgesAsList()) {
                if (edge.getTargetNode() != node) {
                    // The target is raised to at least the source's layer + 1. For example, a
                    // source in layer 2 with its target in layer 1 moves the target to 3. Self
                    // loops are skipped because they would push a node past itself.
                    layerOf.merge(edge.getTargetNode(), layerOf.get(node) + 1, Math::max);
                }
            }
        }
        createLayers(graph, nodes, layerOf);
        // Every node was given a layer above, so the layerless list is emptied.
        graph.getLayerlessNodes().clear();
        monitor.done();
    }

    /**
     * Nodes sorted by x get the same layer while each one starts left of or at the right border of
     * the nodes before it in that layer.
     */
    private static Map<LNode, Integer> layersByOverlappingXExtents(final List<LNode> nodes) {
        Map<LNode, Integer> layerOf = new HashMap<>();
        int layer = -1;
        double right = Double.NEGATIVE_INFINITY;
        for (LNode node : nodes) {
            double x = node.getPosition().x;
            // The test is strictly greater, so a node that starts exactly at the right border
            // joins the current layer. For example, with A at x=0 and width 30, a node B at x=30
            // shares A's layer, while C at x=31 opens a new one. The border is the rightmost edge
            // of any node in the layer. It starts at negative infinity, so the first node opens
            // layer 0.
            if (x > right) {
                layer++;
                right = x;
            }
            right = Math.max(right, x + node.getSize().x);
            layerOf.put(node, layer);
        }
        return layerOf;
    }

    private static void createLayers(final LGraph graph, final List<LNode> nodes, final Map<LNode, Integer> layerOf) {
        List<Layer> layers = graph.getLayers();
        // This is the highest layer index + 1. An empty map gives orElse(-1) + 1 = 0 layers.
        int numLayers = layerOf.values().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
        for (int ixLayer = 0; ixLayer < numLayers; ixLayer++) {
            layers.add(new Layer(graph));
        }
        nodes.forEach(n -> n.setLayer(layers.get(layerOf.get(n))));
        // Pushing targets right can leave gaps, such as only layers 0 and 3 in use. The empty
        // layers are dropped and the ids renumbered 0..size-1, so each id equals its index in the
        // list.
        layers.removeIf(Layer::isEmpty);
        for (int ixLayer = 0; ixLayer < layers.size(); ixLayer++) {
            layers.get(ixLayer).id = ixLayer;
        }
    }
}

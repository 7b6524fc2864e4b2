package com.pelnotra.MoRe_elk.alg.layered.p3order;

import com.pelnotra.MoRe_elk.alg.layered.LayeredPhases;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.IntermediateProcessorStrategy;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.widenodesplitting.LabelMerger;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.core.alg.ILayoutPhase;
import com.pelnotra.MoRe_elk.core.alg.LayoutProcessorConfiguration;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Crossing minimization phase for the interactive mode: keeps the top-to-bottom order of the input
 * drawing. Each layer is sorted by the input y of its nodes' centers; a long edge dummy takes the y
 * that the straight line between the anchors of its edge's end ports has in the dummy's layer. The
 * ports keep the clockwise order of their drawn positions that the port list sorter gives them.
 * Then each block takes in its labels, as the wide node preprocessor makes them do in the solver
 * mode, so that node placement keeps them clear; the wide node postprocessor restores the blocks.
 */
public final class InteractiveCrossingMinimizer implements ILayoutPhase<LayeredPhases, LGraph> {

    /**
     * The processors that crossing minimization asks for in the solver mode, and the hyperedge
     * merger of the interactive mode, which merges neighbouring long edge dummies of one port once
     * the layers are ordered and before nodes are placed.
     */
    private static final LayoutProcessorConfiguration<LayeredPhases, LGraph> INTERMEDIATE_PROCESSING_CONFIGURATION =
            LayoutProcessorConfiguration.<LayeredPhases, LGraph>create()
                    .addBefore(LayeredPhases.P3_NODE_ORDERING, IntermediateProcessorStrategy.LONG_EDGE_SPLITTER)
                    .addBefore(LayeredPhases.P3_NODE_ORDERING, IntermediateProcessorStrategy.PORT_LIST_SORTER)
                    .addAfter(LayeredPhases.P3_NODE_ORDERING,
                            IntermediateProcessorStrategy.HYPEREDGE_DUMMY_MERGER_FOR_INTERACTIVE_MODE)
                    .addBefore(LayeredPhases.P4_NODE_PLACEMENT, IntermediateProcessorStrategy.IN_LAYER_CONSTRAINT_PROCESSOR)
                    .addAfter(LayeredPhases.P5_EDGE_ROUTING, IntermediateProcessorStrategy.LONG_EDGE_JOINER);

    @Override
    public LayoutProcessorConfiguration<LayeredPhases, LGraph> getLayoutProcessorConfiguration(final LGraph graph) {
        // The same configuration for every graph.
        return INTERMEDIATE_PROCESSING_CONFIGURATION;
    }

    @Override
    public void process(final LGraph graph, final IElkProgressMonitor monitor) {
        monitor.begin("Interactive crossing minimization", 1);
        for (Layer layer : graph.getLayers()) {
            // The keys are computed once per layer before sorting. List.sort is stable, so nodes
            // with equal y keep their current order.
            Map<LNode, Double> inputY = new HashMap<>();
            layer.getNodes().forEach(n -> inputY.put(n, inputY(n, layer.getIndex())));
            layer.getNodes().sort(Comparator.comparingDouble(inputY::get));
        }
        // as in the solver mode, the blocks hold their labels while they are placed and routed
        graph.getLayers().forEach(l -> l.getNodes().stream().filter(n -> n.getType() == LNode.NodeType.NORMAL)
                .forEach(n -> new LabelMerger(n).mergeLabelsWithNode()));
        monitor.done();
    }

    private static double inputY(final LNode node, final int layerIndex) {
        LPort source = node.getProperty(InternalProperties.LONG_EDGE_SOURCE);
        LPort target = node.getProperty(InternalProperties.LONG_EDGE_TARGET);
        // Without both end ports, a dummy falls back to its own drawn center like any other node.
        if (node.isLongEdge() && source != null && target != null) {
            double sourceY = source.getAbsoluteAnchor().y;
            double targetY = target.getAbsoluteAnchor().y;
            int sourceLayer = source.getNode().getLayer().getIndex();
            int targetLayer = target.getNode().getLayer().getIndex();
            // Linear in the layer index: an edge from y 10 in layer 1 to y 50 in layer 5 puts its
            // dummy of layer 3 at 10 + 40 * 2 / 4 = 30. The double left operand keeps the division
            // from being an integer one.
            return sourceY + (targetY - sourceY) * (layerIndex - sourceLayer) / (targetLayer - sourceLayer);
        }
        // Center of the node's box: top y plus half its height.
        return node.getPosition().y + node.getSize().y / 2;
    }
}

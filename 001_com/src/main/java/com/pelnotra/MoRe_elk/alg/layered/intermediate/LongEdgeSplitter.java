package com.pelnotra.MoRe_elk.alg.layered.intermediate;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.options.PortSide;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits every edge that spans more than one layer: a long edge dummy is put into each layer
 * between its source and its target, so that afterwards every edge ends in the same or the next
 * layer.
 *
 * <dl>
 *   <dt>Precondition:</dt><dd>a layered graph whose edges do not point to an earlier layer</dd>
 *   <dt>Postcondition:</dt><dd>each edge connects nodes of the same or of neighbouring layers; each
 *     long edge dummy knows the source and target port of the edge it was split from</dd>
 * </dl>
 */
public final class LongEdgeSplitter implements ILayoutProcessor<LGraph> {

    @Override
    public void process(final LGraph graph, final IElkProgressMonitor monitor) {
        monitor.begin("Splitting long edges", 1);
        List<Layer> layers = graph.getLayers();
        // Layers are visited from left to right, so the second half of a split edge starts in the
        // next layer and is split again when that layer's nodes are visited.
        for (int ixLayer = 0; ixLayer < layers.size() - 1; ixLayer++) {
            Layer nextLayer = layers.get(ixLayer + 1);
            for (LNode node : new ArrayList<>(layers.get(ixLayer).getNodes())) {
                for (LEdge edge : node.getOutgoingEdgesAsList()) {
                    if (edge.getTargetNode().getLayer().getIndex() > ixLayer + 1) {
                        splitEdge(edge, nextLayer, nextLayer.getNodes().size());
                    }
                }
            }
        }
        monitor.done();
    }

    /**
     * Puts a long edge dummy into the given layer and leads the edge through it: the edge keeps its
     * source and ends at the dummy, and a new edge with the edge's properties leads from the dummy to
     * the old target.
     *
     * @param edge the edge to split
     * @param layer the layer that gets the dummy
     * @param index the position of the dummy in the layer
     * @return the new edge from the dummy to the edge's old target
     */
    public static LEdge splitEdge(final LEdge edge, final Layer layer, final int index) {
        LNode dummy = new LNode(layer.getGraph());
        dummy.setType(LNode.NodeType.LONG_EDGE);
        dummy.setProperty(InternalProperties.LONG_EDGE_SOURCE, longEdgeEnd(edge.getSource(), true));
        dummy.setProperty(InternalProperties.LONG_EDGE_TARGET, longEdgeEnd(edge.getTarget(), false));
        dummy.setLayer(index, layer);

        LPort inPort = new LPort();
        inPort.setSide(PortSide.WEST);
        inPort.setNode(dummy);
        LPort outPort = new LPort();
        outPort.setSide(PortSide.EAST);
        outPort.setNode(dummy);

        LPort oldTarget = edge.getTarget();
        edge.setTarget(inPort);

        LEdge secondHalf = new LEdge();
        secondHalf.copyProperties(edge);
        // The junction points are the edge's own; the halves must not share one list.
        secondHalf.setProperty(LayeredOptions.JUNCTION_POINTS, null);
        secondHalf.setSource(outPort);
        secondHalf.setTarget(oldTarget);
        return secondHalf;
    }

    /** The real end port of a long edge: a port of a long edge dummy stands for the dummy's end. */
    private static LPort longEdgeEnd(final LPort port, final boolean source) {
        LNode node = port.getNode();
        if (node.getType() == LNode.NodeType.LONG_EDGE) {
            return node.getProperty(source ? InternalProperties.LONG_EDGE_SOURCE : InternalProperties.LONG_EDGE_TARGET);
        }
        return port;
    }
}

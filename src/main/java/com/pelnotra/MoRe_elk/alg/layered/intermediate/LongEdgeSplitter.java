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
 * layer. An edge that leaves a west port or enters an east port of a node in another layer also gets
 * a dummy in that node's layer, so that the part at that port is an in-layer edge, as the crossing
 * minimization takes every edge leaving a west port or entering an east port to be.
 *
 * <dl>
 *   <dt>Precondition:</dt><dd>a layered graph whose edges do not point to an earlier layer</dd>
 *   <dt>Postcondition:</dt><dd>each edge connects nodes of the same or of neighbouring layers, and
 *     edges between neighbouring layers run from an east port to a west port; each long edge dummy
 *     knows the source and target port of the edge it was split from</dd>
 * </dl>
 */
public final class LongEdgeSplitter implements ILayoutProcessor<LGraph> {

    /**
     * Edges within one layer are left alone. Every other edge gets one dummy per layer strictly
     * between its ends, e.g. an edge from layer 1 to layer 4 gets dummies in layers 2 and 3. It
     * gets one more in the source or target layer when it leaves a west port or enters an east
     * port.
     */
    @Override
    public void process(final LGraph graph, final IElkProgressMonitor monitor) {
        monitor.begin("Splitting long edges", 1);
        List<Layer> layers = graph.getLayers();
        // The edges are collected before any split, because splitting adds nodes to the layers and
        // edges to the dummies. The new halves are not in the list, so no piece is split twice.
        List<LEdge> edges = new ArrayList<>();
        layers.forEach(l -> l.getNodes().forEach(n -> edges.addAll(n.getOutgoingEdgesAsList())));
        for (LEdge edge : edges) {
            int sourceIx = edge.getSourceNode().getLayer().getIndex();
            int targetIx = edge.getTargetNode().getLayer().getIndex();
            if (targetIx == sourceIx) {
                continue;
            }
            LEdge rest = edge;
            if (rest.getSource().getSide() == PortSide.WEST) {
                // The index equals the node count, so the dummy is appended at the end of the
                // source layer.
                rest = splitEdge(rest, layers.get(sourceIx), layers.get(sourceIx).getNodes().size());
            }
            // Every split passes the old target on to the new edge, so this is the side of the
            // original target port.
            boolean eastTarget = rest.getTarget().getSide() == PortSide.EAST;
            for (int ix = sourceIx + 1; ix < targetIx; ix++) {
                rest = splitEdge(rest, layers.get(ix), layers.get(ix).getNodes().size());
            }
            if (eastTarget) {
                splitEdge(rest, layers.get(targetIx), layers.get(targetIx).getNodes().size());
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
        // Read before the edge is retargeted. When a piece already starts or ends at a dummy,
        // longEdgeEnd hands on that dummy's recorded end, so every dummy of a chain names the real
        // ports.
        dummy.setProperty(InternalProperties.LONG_EDGE_SOURCE, longEdgeEnd(edge.getSource(), true));
        dummy.setProperty(InternalProperties.LONG_EDGE_TARGET, longEdgeEnd(edge.getTarget(), false));
        dummy.setLayer(index, layer);

        LPort inPort = new LPort();
        inPort.setSide(PortSide.WEST);
        inPort.setNode(dummy);
        LPort outPort = new LPort();
        outPort.setSide(PortSide.EAST);
        outPort.setNode(dummy);

        // Kept before the edge is moved onto the dummy, as the second half must end there.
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

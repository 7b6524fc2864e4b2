package com.pelnotra.MoRe_elk.alg.layered.p4nodes.bk;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.options.FixedAlignment;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Node placement in the manner of Brandes and Koepf, for graphs too large for the solver-based
 * placement. Four layouts align each node with a median neighbour in the layer on its left or
 * right, preferring the upper or the lower median, and compact the aligned blocks towards the top
 * or the bottom; every node gets the mean of its four tops. Only the y coordinates are set.
 */
public final class BKNodePlacer implements ILayoutProcessor<LGraph> {

    @Override
    public void process(final LGraph graph, final IElkProgressMonitor monitor) {
        // The arrays are shared by all four layouts, which read them but never reorder them.
        LNode[][] layers = graph.getLayers().stream()
            .map(l -> l.getNodes().toArray(new LNode[0])).toArray(LNode[][]::new);
        ICompactor compactor = new BKCompactor();
        List<BKAlignedLayout> layouts = new ArrayList<>();
        // Takes every constant declared from LEFTUP through RIGHTDOWN, so the declaration order of
        // FixedAlignment decides which layouts are averaged.
        for (FixedAlignment alignment : EnumSet.range(FixedAlignment.LEFTUP, FixedAlignment.RIGHTDOWN)) {
            BKAlignedLayout layout = new BKAlignedLayout(layers, alignment);
            align(layout);
            compactor.horizontalCompaction(layout);
            layouts.add(layout);
        }
        // the mean of layouts that each keep the node spacing keeps it too
        for (LNode[] layer : layers) {
            for (LNode node : layer) {
                // At least one layout exists, so the average is present; tops of 0, 10, 20 and 30
                // give 15.
                node.getPosition().y = layouts.stream().mapToDouble(l -> l.y.get(node)).average().getAsDouble();
            }
        }
    }

    /**
     * Aligns the nodes of each layer, in the order of the layout's direction, with a median of
     * their neighbours in the layer already treated. Two alignments between the same two layers
     * never cross, and a node of a wide node aligns with the node's other parts if it can.
     */
    private static void align(final BKAlignedLayout layout) {
        LNode[][] layers = layout.layers;
        Map<LNode, Integer> index = new IdentityHashMap<>();
        for (LNode[] layer : layers) {
            for (int i = 0; i < layer.length; i++) {
                index.put(layer[i], i);
            }
        }
        // The first layer in the layout's direction has no treated neighbour layer, so its nodes
        // stay single blocks.
        for (int step = 1; step < layers.length; step++) {
            LNode[] layer = layers[layout.left ? step : layers.length - 1 - step];
            LNode[] neighbours = layers[layout.left ? step - 1 : layers.length - step];
            // Position of the neighbour most recently aligned to; the start value lets the first
            // alignment through.
            int last = layout.up ? -1 : Integer.MAX_VALUE;
            for (int i = 0; i < layer.length; i++) {
                LNode node = layer[layout.up ? i : layer.length - 1 - i];
                List<LPort[]> edges = edgesTo(node, neighbours, index);
                if (edges.isEmpty()) {
                    continue;
                }
                // With 4 edges the medians are indices 1 and 2; with 3 edges both are 1.
                int lowerMedian = (edges.size() - 1) / 2;
                int upperMedian = edges.size() / 2;
                // When both medians are the same, the second try finds the node already aligned.
                for (int m : layout.up ? new int[] {lowerMedian, upperMedian} : new int[] {upperMedian, lowerMedian}) {
                    LPort neighbourPort = edges.get(m)[0];
                    LNode neighbour = neighbourPort.getNode();
                    int position = index.get(neighbour);
                    // Only unaligned nodes join a block, and only with a neighbour strictly past
                    // the last one used, so the alignments keep their order.
                    if (layout.root.get(node) == node && (layout.up ? last < position : last > position)) {
                        layout.root.put(node, layout.root.get(neighbour));
                        // Puts the node's port anchor level with the neighbour's; with a neighbour
                        // shift of 5, a neighbour port at 10 and a node port at 20, the shift
                        // becomes -5.
                        layout.innerShift.put(node, layout.innerShift.get(neighbour)
                            + relativeY(neighbourPort) - relativeY(edges.get(m)[1]));
                        last = position;
                    }
                }
            }
        }
    }

    /**
     * The edges between the node and the given layer as pairs of the neighbour's port and the
     * node's port, sorted top to bottom by the neighbour's port. Only the edges to other parts of
     * the same wide node are kept if there are any.
     */
    private static List<LPort[]> edgesTo(final LNode node, final LNode[] neighbours, final Map<LNode, Integer> index) {
        List<LPort[]> edges = new ArrayList<>();
        for (LPort port : node.getPorts()) {
            for (LEdge edge : port.getConnectedEdges()) {
                LPort other = edge.getSource() == port ? edge.getTarget() : edge.getSource();
                Integer position = index.get(other.getNode());
                // The index covers all layers, so the array check confirms that the node lies in
                // this layer and not merely at the same position in another one.
                if (position != null && position < neighbours.length && neighbours[position] == other.getNode()) {
                    edges.add(new LPort[] {other, port});
                }
            }
        }
        if (node.isWideNode() && edges.stream().anyMatch(e -> isSameWideNode(node, e[0].getNode()))) {
            edges.removeIf(e -> !isSameWideNode(node, e[0].getNode()));
        }
        // Ties within one neighbour are broken by port height.
        edges.sort(Comparator.comparingInt((LPort[] e) -> index.get(e[0].getNode())).thenComparingDouble(e -> relativeY(e[0])));
        return edges;
    }

    private static boolean isSameWideNode(final LNode node, final LNode other) {
        return other.isWideNode() && other.getOriginalWideNode() == node.getOriginalWideNode();
    }

    /** The port's anchor relative to the top of its node. */
    private static double relativeY(final LPort port) {
        return port.getPosition().y + port.getAnchor().y;
    }
}

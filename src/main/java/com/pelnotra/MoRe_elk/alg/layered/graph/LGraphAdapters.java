package com.pelnotra.MoRe_elk.alg.layered.graph;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Adapts a layered graph for the algorithm-independent node spacing code: it presents the nodes
 * whose dimensions and margins are to be computed.
 */
public final class LGraphAdapters {

    /**
     * Only static access is intended.
     */
    private LGraphAdapters() { /* not instantiatable */ }

    /**
     * Adapts the given graph.
     *
     * @param graph the layered graph
     * @param withDummies {@code false} to present only nodes of type {@link LNode.NodeType#NORMAL},
     *            {@code true} to present dummy nodes as well
     * @return the adapter
     */
    public static LGraphAdapter adapt(final LGraph graph, final boolean withDummies) {
        return new LGraphAdapter(graph, withDummies);
    }

    /**
     * A layered graph seen as a set of nodes.
     */
    public static final class LGraphAdapter {

        private final LGraph graph;
        private final boolean withDummies;

        /**
         * Private, so adapt() is the only way to create an adapter. The filter choice is fixed for
         * its lifetime.
         */
        private LGraphAdapter(final LGraph graph, final boolean withDummies) {
            this.graph = graph;
            this.withDummies = withDummies;
        }

        /** @return the adapted graph */
        public LGraph getGraph() {
            return graph;
        }

        /** @return a new list of the presented nodes: those of all layers, then the layerless ones */
        public List<LNode> getNodes() {
            // The nodes are read from the graph on every call, so the result reflects the current
            // layers. Layered nodes come first, layerless ones after them.
            return Stream.concat(graph.getNodesFromAllLayers().stream(), graph.getLayerlessNodes().stream())
                    .filter(n -> withDummies || n.getType() == LNode.NodeType.NORMAL)
                    .collect(Collectors.toList());
        }
    }
}

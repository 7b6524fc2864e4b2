package com.pelnotra.MoRe_elk.core.util.feedbackloop;

import java.util.List;

/**
 * Presents a graph to the {@link Finder} as a list of nodes and a list of directed edges.
 *
 * @param <T> type of the nodes
 */
public interface IGraphAdapter<T> {

    /**
     * @return the nodes of the graph
     */
    List<T> getNodes();

    /**
     * @return the directed edges between the nodes; parallel edges may be listed repeatedly
     */
    List<Edge<T>> getEdges();

    /**
     * A directed edge between two nodes.
     *
     * @param <T> type of the nodes
     */
    class Edge<T> {

        /**
         * Held as given. Finder matches the ends to the listed nodes by equals and hashCode and
         * drops an edge whose end is not listed.
         */
        private final T source;
        private final T target;

        /**
         * Creates an edge.
         *
         * @param source the node the edge leaves
         * @param target the node the edge enters
         */
        public Edge(final T source, final T target) {
            this.source = source;
            this.target = target;
        }

        /**
         * @return the node the edge leaves
         */
        public T getSource() {
            return source;
        }

        /**
         * @return the node the edge enters
         */
        public T getTarget() {
            return target;
        }
    }
}

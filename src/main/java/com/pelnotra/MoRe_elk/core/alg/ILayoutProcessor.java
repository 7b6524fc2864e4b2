package com.pelnotra.MoRe_elk.core.alg;

import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

/**
 * A step of a layout algorithm that works on a graph.
 *
 * @param <G> type of the graph
 */
public interface ILayoutProcessor<G> {

    /**
     * Runs this step on the graph.
     *
     * @param graph the graph
     * @param monitor the progress monitor
     * @throws InterruptedException if the step stops the layout before it ends
     */
    void process(G graph, IElkProgressMonitor monitor) throws InterruptedException;
}

package com.pelnotra.MoRe_elk.core.alg;

/**
 * A phase of a layout algorithm. Besides its own work, a phase names the intermediate processors
 * it needs before or after the phases of the algorithm.
 *
 * @param <P> the enumeration of the algorithm's phases
 * @param <G> type of the graph
 */
public interface ILayoutPhase<P extends Enum<P>, G> extends ILayoutProcessor<G> {

    /**
     * Returns the intermediate processors this phase needs for the graph.
     *
     * @param graph the graph
     * @return the processors, by the phase they run before or after
     */
    LayoutProcessorConfiguration<P, G> getLayoutProcessorConfiguration(G graph);
}

package com.pelnotra.MoRe_elk.core.alg;

/**
 * Creates intermediate layout processors; usually implemented by an enumeration of processors.
 *
 * @param <G> type of the graph
 */
public interface ILayoutProcessorFactory<G> {

    /**
     * @return a new instance of the processor
     */
    ILayoutProcessor<G> create();
}

package com.pelnotra.MoRe_elk.core.alg;

/**
 * Creates layout phases; usually implemented by the enumeration of a phase's strategies.
 *
 * @param <P> the enumeration of the algorithm's phases
 * @param <G> type of the graph
 */
public interface ILayoutPhaseFactory<P extends Enum<P>, G> {

    /**
     * @return a new instance of the phase
     */
    ILayoutPhase<P, G> create();
}

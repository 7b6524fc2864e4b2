package com.pelnotra.MoRe_elk.alg.layered.options;

import com.pelnotra.MoRe_elk.alg.layered.LayeredPhases;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.p3order.InteractiveCrossingMinimizer;
import com.pelnotra.MoRe_elk.alg.layered.p3order.SeparateComponentCrossingMinimizer;
import com.pelnotra.MoRe_elk.core.alg.ILayoutPhase;
import com.pelnotra.MoRe_elk.core.alg.ILayoutPhaseFactory;

/**
 * Strategies available for ordering the nodes within their layers.
 */
public enum CrossingMinimizationStrategy implements ILayoutPhaseFactory<LayeredPhases, LGraph> {
    /** Orders every connected component with the solver-based crossing minimizer. */
    MES_MORE,
    /** Keeps the vertical order of the nodes in the input drawing. */
    INTERACTIVE;

    @Override
    public ILayoutPhase<LayeredPhases, LGraph> create() {
        // Each call returns a new minimizer, so phases created from the same constant share no
        // state through this method.
        switch (this) {
            case MES_MORE:
                return new SeparateComponentCrossingMinimizer();
            case INTERACTIVE:
                return new InteractiveCrossingMinimizer();
            default:
                // Not reached by the two constants; it only fires for a constant that has no case
                // here.
                throw new IllegalArgumentException(
                        "No implementation is available for the crossing minimizer " + toString());
        }
    }
}

/*
 * Maps each cycle-breaking choice to the layout phase object that carries it out, or to none.
 */
package com.pelnotra.MoRe_elk.alg.layered.options;

import com.pelnotra.MoRe_elk.alg.layered.LayeredPhases;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.p1cycles.InteractiveCycleBreaker;
import com.pelnotra.MoRe_elk.core.alg.ILayoutPhase;
import com.pelnotra.MoRe_elk.core.alg.ILayoutPhaseFactory;
import com.pelnotra.MoRe_elk.graph.properties.AdvancedPropertyValue;

/**
 * Strategies available for breaking cycles in the input graph.
 */
public enum CycleBreakingStrategy implements ILayoutPhaseFactory<LayeredPhases, LGraph> {
    /** Don't break existing cycles. */
    NONE,
    /** Breaks cycles using the interactive cycle breaker. */
    @AdvancedPropertyValue INTERACTIVE;

    @Override
    public ILayoutPhase<LayeredPhases, LGraph> create() {
        switch (this) {
            case NONE:
                // NONE yields null instead of a phase, so a caller must check for null before
                // using the result.
                return null;
            case INTERACTIVE:
                // Each call builds a new breaker, so no instance is shared between calls.
                return new InteractiveCycleBreaker();
            // Reached only by a constant without a case above; the message names it through
            // toString.
            default:
                throw new IllegalArgumentException(
                        "No implementation is available for the cycle breaker "
                        + toString());
        }
    }
}

package com.pelnotra.MoRe_elk.alg.layered.options;

import com.pelnotra.MoRe_elk.alg.layered.LayeredPhases;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.p2layers.InteractiveLayerer;
import com.pelnotra.MoRe_elk.alg.layered.p2layers.mes.MesLayerer;
import com.pelnotra.MoRe_elk.core.alg.ILayoutPhase;
import com.pelnotra.MoRe_elk.core.alg.ILayoutPhaseFactory;

/**
 * Strategies available for assigning the nodes to layers.
 */
public enum LayeringStrategy implements ILayoutPhaseFactory<LayeredPhases, LGraph> {
    /** Layers the nodes by solving integer programs. */
    MES_MORE,
    /** Keeps the horizontal order of the nodes in the input drawing. */
    INTERACTIVE;

    @Override
    public ILayoutPhase<LayeredPhases, LGraph> create() {
        // Each call returns a new layerer, so phases created from the same constant share no state
        // through this method.
        switch (this) {
            case MES_MORE:
                return new MesLayerer();
            case INTERACTIVE:
                return new InteractiveLayerer();
            default:
                // Not reached by the two constants; it only fires for a constant that has no case
                // here.
                throw new IllegalArgumentException(
                        "No implementation is available for the layerer " + toString());
        }
    }
}

package com.pelnotra.MoRe_elk.alg.layered.options;

import com.pelnotra.MoRe_elk.alg.layered.LayeredPhases;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.p4nodes.mes.MesNodePlacer;
import com.pelnotra.MoRe_elk.core.alg.ILayoutPhase;
import com.pelnotra.MoRe_elk.core.alg.ILayoutPhaseFactory;

/**
 * Strategies available for placing the nodes within their layers.
 */
public enum NodePlacementStrategy implements ILayoutPhaseFactory<LayeredPhases, LGraph> {
    /** Places the nodes by solving optimization problems. */
    MES_MORE;

    @Override
    public ILayoutPhase<LayeredPhases, LGraph> create() {
        // With a single constant no switch is needed; every call returns a new MesNodePlacer.
        return new MesNodePlacer();
    }
}

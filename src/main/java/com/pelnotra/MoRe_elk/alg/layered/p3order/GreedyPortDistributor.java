package com.pelnotra.MoRe_elk.alg.layered.p3order;

import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Port distributor of the greedy switch: neighbouring ports of a free node that may move switch
 * their positions while that lowers the crossings of their edges with the fixed layer.
 */
public class GreedyPortDistributor implements ISweepPortDistributor {

    @Override
    public boolean distributePortsWhileSweeping(final LNode[][] order, final int freeLayerIndex, final boolean forward) {
        // Ranks count across the whole fixed layer, not per node.
        return LayerSweepCrossingMinimizer.distributePorts(order, freeLayerIndex, forward, order.length, false,
            GreedyPortDistributor::switchPorts);
    }

    private static void switchPorts(final List<LPort> ports, final Map<LPort, Double> ranks) {
        // Switching runs on a copy so that ports keeps the former order, whose positions movePorts
        // then hands out to the switched ports.
        List<LPort> arranged = new ArrayList<>(ports);
        if (LayerSweepCrossingMinimizer.switchGreedily(arranged, p -> true, Collections::singletonList,
                Collections.singletonList(ranks))) {
            LayerSweepCrossingMinimizer.movePorts(ports, arranged);
        }
    }
}

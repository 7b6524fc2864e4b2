package com.pelnotra.MoRe_elk.alg.layered.p3order;

import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;

/**
 * Port distributor that ranks the ports of the fixed layer by counting them through the whole
 * layer, so that a node with many ports takes a larger share of the layer. The ports of a free
 * node that may move are arranged by the mean rank their edges lead to.
 */
public class LayerTotalPortDistributor implements ISweepPortDistributor {

    private final int numLayers;

    /**
     * @param numLayers the number of layers of the node order that is swept
     */
    public LayerTotalPortDistributor(final int numLayers) {
        this.numLayers = numLayers;
    }

    @Override
    public boolean distributePortsWhileSweeping(final LNode[][] order, final int freeLayerIndex, final boolean forward) {
        // Passing false here, where NodeRelativePortDistributor passes true, is the only
        // difference between the two distributors. Both arrange the free ports by barycenter.
        return LayerSweepCrossingMinimizer.distributePorts(order, freeLayerIndex, forward, numLayers, false,
            LayerSweepCrossingMinimizer::arrangeByBarycenter);
    }
}

package com.pelnotra.MoRe_elk.alg.layered.p3order;

import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;

/**
 * Port distributor that ranks the ports of the fixed layer relative to their node: the ports of
 * the i-th node share the range from i to i + 1, whatever their number. The ports of a free node
 * that may move are arranged by the mean rank their edges lead to.
 */
public class NodeRelativePortDistributor implements ISweepPortDistributor {

    private final int numLayers;

    /**
     * @param numLayers the number of layers of the node order that is swept
     */
    public NodeRelativePortDistributor(final int numLayers) {
        this.numLayers = numLayers;
    }

    @Override
    public boolean distributePortsWhileSweeping(final LNode[][] order, final int freeLayerIndex, final boolean forward) {
        // Passing true here, where LayerTotalPortDistributor passes false, is the only difference
        // between the two distributors. It gives each node a rank range of width one.
        return LayerSweepCrossingMinimizer.distributePorts(order, freeLayerIndex, forward, numLayers, true,
            LayerSweepCrossingMinimizer::arrangeByBarycenter);
    }
}

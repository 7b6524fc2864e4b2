package com.pelnotra.MoRe_elk.alg.layered.p3order;

import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.p3order.counting.IInitializable;

import java.util.Random;

/**
 * A port distributor is invoked during vertical sweeps to improve the horizontal arrangement of ports at nodes.
 * 
 *
 */
public interface ISweepPortDistributor extends IInitializable {

    /**
     * Distributes the ports at the nodes to improve the horizontal arrangement of the graph.
     * 
     * @param order
     *            the current order of nodes known by layer sweep crossing minimizer for the current graph.
     * @param freeLayerIndex
     *            the index of the layer that is arranged each now.
     * @param forward
     *            iteration direction.
     * @return {@code true} if crossings were detected, {@code false} otherwise.
     */
    public boolean distributePortsWhileSweeping(LNode[][] order, int freeLayerIndex, boolean forward);

    /**
     * Creates a suitable port distributor for the given node placement strategy.
     * 
     * @param type the type of crossing minimization method
     * @param random the random number generator
     * @param curentOrder the current order
     * @return a create port distributor
     */
    public static ISweepPortDistributor create(LayerSweepCrossingMinimizer.CrossMinType type, Random random, LNode[][] curentOrder) {
    	// The greedy switch type always gets the greedy distributor, regardless of graph
    	// properties or the random generator.
    	if (type == LayerSweepCrossingMinimizer.CrossMinType.TWO_SIDED_GREEDY_SWITCH) {
    		return new GreedyPortDistributor();
    	} else if (curentOrder.length > 0 && curentOrder[0][0].getGraph().getProperty(InternalProperties.FORCE_NODE_RELATIVE_PORT_DISTRIBUTOR)) {
    		return new NodeRelativePortDistributor(curentOrder.length);
    	} else if (random.nextBoolean()) {
            return new NodeRelativePortDistributor(curentOrder.length);
        } else {
            return new LayerTotalPortDistributor(curentOrder.length);
        }
    }

}

package com.pelnotra.MoRe_elk.alg.layered.p3order;

import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.p3order.counting.IInitializable;

/**
 * Specifies a heuristic to minimize the number of edge crossings between two
 * layers in a layered graph. The heuristic is used by the
 * {@link LayerSweepCrossingMinimizer} as a back end to do the actual crossings
 * minimization.
 * 
 *
 */
public interface ICrossingMinimizationHeuristic extends IInitializable {

    /**
     * @return  {@code true} if the heuristic produces strictly better solutions
     *          given more runs; this is used to abort this phase early.
     */
    boolean alwaysImproves();

    /**
     * Sets the first layer of a layered graph. Used to solve the one-sided problem.
     * 
     * @param order the nodes
     * @param forward direction of processing
     * @return true if crossings were detected
     */
    boolean setFirstLayerOrder(LNode[][] order, boolean forward);

    /**
     * Minimizes the number of edge crossings in the given graph by rearranging the
     * order of nodes within each layer. In each iteration, the {@code layout} given
     * may already be initialized by the the current node and port placement. One
     * sweep either computes the ordering from left to right or from right to left.
     * 
     * @param layout
     *            a representation of the nodes and ports within a section of a
     *            layered graph. The layout is assumed to be initialized and will be
     *            updated after the call.
     * @param freeLayerIndex
     *            index of the free layer. If this is {@code 0}, the left-most layer
     *            is free, if it is {@code layout.length - 1} the right-most layer
     *            is free. Any other value between does not make sense as it makes a
     *            layer located in the middle the free layer, which does not make
     *            sense in a one-sided node placer.
     * @param forward
     *            iteration direction. If true, the iteration direction corresponds
     *            to the direction of edges.
     * @param isFirstLayerOrderFixed
     *            true if the first layer is fixed. If this flag does not hold, the
     *            last layer may be fixed.
     * @return true if the ordering was changed
     */
    boolean minimizeCrossings(LNode[][] layout, int freeLayerIndex, boolean forward, boolean isFirstLayerOrderFixed);

    /**
     * Determines whether this crossing minimizer is deterministic, i.e. if multiple
     * runs result in the same node arrangement.
     * 
     * @return true if the heuristic is deterministic
     */
    boolean isDeterministic();

    /**
     * Determines whehter the algorithm supports random order perturbations; this is
     * used by the CrossingMinimizer loop.
     * 
     * @return true if the heuristic supports random order perturbations
     */
    boolean supportsRandomPerturbations();
    
    /**
     * Enables the random order perturbations, if they are supported by the algorithm.
     * 
     * @param enabled the perturbtation state
     */
    void enableRandomPerturbations(boolean enabled);
}

package com.pelnotra.MoRe_elk.alg.layered.options;

/**
 * Different modes for the crossing minimization method 'Greedy Switch'.
 *
 */
public enum GreedySwitchType {
    
    /**
     * Nodes are only switched up and down. The number of connected edges is
     * taken into account.
     */
    ONE_SIDED,

    /**
     * Nodes are switched up and down with subsequent switch of its western
     * and eastern edges. Weighting and number of edges is regarded as well.
     */
    TWO_SIDED,
    
    /** 
     * No greedy switch method will be applied. Only the basic crossing minimization 
     * method will be executed.
     */
    OFF;
    
}

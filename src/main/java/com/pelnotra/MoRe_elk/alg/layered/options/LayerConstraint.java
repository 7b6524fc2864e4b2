package com.pelnotra.MoRe_elk.alg.layered.options;

/**
 * Defines whether and to which side nodes are constrained in a layered layout. Comes as an extension to
 * {@link InLayerConstraint}, as the latter only works on nodes whose edges are all in-layer edges.
 */
public enum LayerConstraint {
    
    /**
     * Signals that no layer constraint is present on the node.
     */
    NONE,
    
    /**
     * Signals that the marked node has to be placed in the very first layer.
     */
    FIRST_SEPARATE,
    
    /**
     * Signals that the marked node has to be placed in the very last layer.
     */
    LAST_SEPARATE;

}

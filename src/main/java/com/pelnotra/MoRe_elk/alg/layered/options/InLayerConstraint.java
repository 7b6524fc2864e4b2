package com.pelnotra.MoRe_elk.alg.layered.options;

/**
 * Defines whether and to which side nodes with in-layer edges that constitute their only connections are to
 * be placed. Note that just because a node's {@link InLayerConstraint} is not {@link #NONE} does not mean it will be
 * placed as the top- or bottommost node of their layer. This only works if they have no connections to the layers
 * around them, meaning that all their incident edges must be in-layer. It's those nodes that will always be placed as
 * the top or bottom node of a layer, depending on their constraint.
 */
public enum InLayerConstraint {

    /**
     * The default. No constraint is set.
     */
    NONE,

    /**
     * Nodes with this layer constraint end up as the top node of their layer.
     */
    TOP,

    /**
     * Nodes with this layer constraint end up as the bottom node of their layer.
     */
    BOTTOM
    
}

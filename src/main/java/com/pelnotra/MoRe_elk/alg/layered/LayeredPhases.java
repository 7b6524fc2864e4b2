package com.pelnotra.MoRe_elk.alg.layered;

/**
 * The phases of the layered layout, in the order in which they run. Intermediate processors are
 * scheduled before or after one of them.
 */
public enum LayeredPhases {

    /** Reverses edges so that the graph has no cycles. */
    P1_CYCLE_BREAKING,
    /** Assigns every node to a layer. */
    P2_LAYERING,
    /** Orders the nodes and ports of every layer. */
    P3_NODE_ORDERING,
    /** Computes the y coordinates of the nodes. */
    P4_NODE_PLACEMENT,
    /** Routes the edges between the layers. */
    P5_EDGE_ROUTING;

}

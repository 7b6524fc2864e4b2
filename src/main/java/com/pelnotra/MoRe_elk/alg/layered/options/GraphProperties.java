package com.pelnotra.MoRe_elk.alg.layered.options;

/**
 * Describes properties of the graph that are not described by options, such as
 * whether a graph has hierarchical edges. These properties might be relevant for
 * optimizations.
 */
public enum GraphProperties {

    /**
     * The graph has comments attached.
     */
    COMMENTS,
    
    /**
     * There are dummy nodes representing external ports of a hierarchy level in
     * the graph.
     */
    EXTERNAL_PORTS,
    
    /**
     * There are hyperedges in the graph.
     */
    HYPEREDGES,
    
    /**
     * There are non-free port constraints in the graph.
     */
    NON_FREE_PORTS,
    
    /**
     * There are NORTH or SOUTH ports in the graph.
     */ 
    NORTH_SOUTH_PORTS,
    
    /**
     * There are self-loops in the graph.
     */
    SELF_LOOPS,
    
    /**
     * There are edges with end labels in the graph.
     */
    END_LABELS;
}

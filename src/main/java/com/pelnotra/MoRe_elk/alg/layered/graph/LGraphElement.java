package com.pelnotra.MoRe_elk.alg.layered.graph;

import com.pelnotra.MoRe_elk.graph.properties.MapPropertyHolder;

import java.io.Serializable;

/**
 * Superclass of all elements of the layered graph: each holds properties and a free integer id
 * that algorithms use for their own bookkeeping, e.g. as an index or a visited flag.
 */
public abstract class LGraphElement extends MapPropertyHolder implements Serializable {

    /**
     * Fixed serialization id shared by the graph element hierarchy.
     */
    private static final long serialVersionUID = 3297581349016472158L;

    /** Identifier for free use by algorithms; its value carries no meaning between them. */
    public int id;

}

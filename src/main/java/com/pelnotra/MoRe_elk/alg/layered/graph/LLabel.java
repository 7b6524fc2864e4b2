package com.pelnotra.MoRe_elk.alg.layered.graph;

/**
 * A label of a node or an edge in the layered graph. Its position is relative to the element
 * it labels, its size is the space the text needs.
 */
public final class LLabel extends LShape {

    /**
     * Fixed serialization id; the class adds no fields.
     */
    private static final long serialVersionUID = -4391756301942859542L;

}

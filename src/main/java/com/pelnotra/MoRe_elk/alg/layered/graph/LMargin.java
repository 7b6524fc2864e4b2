package com.pelnotra.MoRe_elk.alg.layered.graph;

import com.pelnotra.MoRe_elk.core.math.ElkMargin;

/**
 * Margins of elements in the layered graph.
 * 
 */
public class LMargin extends ElkMargin {

    /**
     * Fixed ID keeps serialized margins compatible while the class stays unchanged.
     */
    private static final long serialVersionUID = -73916295796649526L;

}

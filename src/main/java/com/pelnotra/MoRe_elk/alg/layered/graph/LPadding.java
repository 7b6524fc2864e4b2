package com.pelnotra.MoRe_elk.alg.layered.graph;

import com.pelnotra.MoRe_elk.core.math.ElkPadding;

/**
 * Paddings of elements in the layered graph.
 * 
 */
public class LPadding extends ElkPadding {

    /**
     * Fixed ID keeps serialized paddings compatible while the class stays unchanged.
     */
    private static final long serialVersionUID = -73916295796649526L;

}

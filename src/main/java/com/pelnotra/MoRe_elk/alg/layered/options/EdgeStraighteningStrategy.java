package com.pelnotra.MoRe_elk.alg.layered.options;

/**
 * Different options to improve the straightness of edges.
 *
 */
public enum EdgeStraighteningStrategy {

    /**
     * Do not try to straighten edges. Most time efficient.
     */
    NONE,

    /**
     * Improve the straightness of edges that are incident to two
     * large nodes at the border of their layers. 
     * Such a configuration often leads to bad drawings otherwise.
     */
    IMPROVE_STRAIGHTNESS

}

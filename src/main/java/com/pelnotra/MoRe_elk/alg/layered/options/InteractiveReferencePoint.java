package com.pelnotra.MoRe_elk.alg.layered.options;

/**
 * Selects which point of a node its interactive coordinates refer to.
 */
public enum InteractiveReferencePoint {

    /**
     * Measure and store nodes' coordinates based on their centers.
     */
    CENTER,

    /**
     * Measure and store nodes' coordinates based on their top-left corner.
     */
    TOP_LEFT,
}

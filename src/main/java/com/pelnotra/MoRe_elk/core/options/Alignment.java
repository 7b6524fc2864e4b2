package com.pelnotra.MoRe_elk.core.options;

/**
 * Horizontal alignment of a node within its layer.
 */
public enum Alignment {
    /** Aligned to the left border of the layer. */
    LEFT,
    /** Aligned to the right border of the layer. */
    RIGHT
}

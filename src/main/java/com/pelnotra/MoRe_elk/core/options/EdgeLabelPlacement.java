package com.pelnotra.MoRe_elk.core.options;

/**
 * Where along its edge a label is placed.
 */
public enum EdgeLabelPlacement {
    /** In the middle of the edge. */
    CENTER,
    /** Next to the edge's target. */
    HEAD,
    /** Next to the edge's source. */
    TAIL
}

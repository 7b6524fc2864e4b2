package com.pelnotra.MoRe_elk.core.options;

/**
 * Constraints on the placement of a node's ports.
 */
public enum PortConstraints {
    /** The ports keep their given positions. */
    FIXED_POS
}

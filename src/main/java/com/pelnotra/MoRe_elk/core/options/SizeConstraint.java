package com.pelnotra.MoRe_elk.core.options;

/**
 * What the size of a node must take into account.
 */
public enum SizeConstraint {
    /** The node is large enough for the labels of its ports. */
    PORT_LABELS
}

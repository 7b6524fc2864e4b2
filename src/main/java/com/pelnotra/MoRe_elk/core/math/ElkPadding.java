package com.pelnotra.MoRe_elk.core.math;

/**
 * Space between the border of an element and its content.
 */
public class ElkPadding {
}

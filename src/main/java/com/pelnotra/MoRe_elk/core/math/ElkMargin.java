package com.pelnotra.MoRe_elk.core.math;

/**
 * Space around an element, on each of its four sides.
 */
public class ElkMargin {

    /** Space above the element. */
    public double top;
    /** Space below the element. */
    public double bottom;
    /** Space left of the element. */
    public double left;
    /** Space right of the element. */
    public double right;

    /**
     * Creates a margin of zero on all sides.
     */
    public ElkMargin() {
    }

    /**
     * @return space above the element
     */
    public double getTop() {
        // Returns the field as it was set; nothing keeps margins non-negative.
        return top;
    }

    /**
     * @return space below the element
     */
    public double getBottom() {
        return bottom;
    }
}

package com.pelnotra.MoRe_elk.alg.layered.graph;

import com.pelnotra.MoRe_elk.core.math.KVector;

/**
 * Superclass for shape objects, i.e. that have a position and a size.
 * 
 */
public abstract class LShape extends LGraphElement {

    private static final long serialVersionUID = 5111245934175354687L;

    /** the position. */
    private final KVector pos = new KVector();
    /** The size. */
    private final KVector size = new KVector();

    /** Returns the position. The result is non-null. */
    public KVector getPosition() {
        // The stored vector is returned rather than a copy. Writing its coordinates moves the
        // shape directly.
        return pos;
    }

    /** Returns the size. The result is non-null. */
    public KVector getSize() {
        // Likewise the live size vector; changing it resizes the shape.
        return size;
    }

}

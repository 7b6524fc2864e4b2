package com.pelnotra.MoRe_elk.alg.layered.mesutils;

/**
 * An immutable pair of values for the upward and the downward direction, e.g. the two solver
 * literals telling whether an edge bends up or down.
 *
 * @param <T> type of both values
 */
public final class UpDown<T> {

    private final T up;
    private final T down;

    /**
     * Creates a pair.
     *
     * @param up the value for the upward direction
     * @param down the value for the downward direction
     */
    public UpDown(final T up, final T down) {
        this.up = up;
        this.down = down;
    }

    /** @return the value for the upward direction */
    public T getUp() {
        return up;
    }

    /** @return the value for the downward direction */
    public T getDown() {
        return down;
    }

    /**
     * For up 1 and down 2 this prints "(up 1, down 2)". No equals or hashCode is defined, so two
     * pairs holding equal values are not equal.
     */
    @Override
    public String toString() {
        return "(up " + up + ", down " + down + ")";
    }
}

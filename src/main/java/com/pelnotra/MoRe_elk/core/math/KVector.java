package com.pelnotra.MoRe_elk.core.math;

/**
 * A mutable two-dimensional vector. Vectors are equal when their coordinates are.
 */
public class KVector implements Cloneable {

    /** The x coordinate. */
    public double x;
    /** The y coordinate. */
    public double y;

    /**
     * Creates the zero vector.
     */
    public KVector() {
    }

    /**
     * Creates a vector with the given coordinates.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     */
    public KVector(final double x, final double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Creates a copy of the given vector.
     *
     * @param other the vector to copy
     */
    public KVector(final KVector other) {
        // Copies the coordinates, so later changes to either vector do not affect the other.
        this(other.x, other.y);
    }

    /**
     * Returns a new vector holding the sum of the two.
     *
     * @param v1 the first vector
     * @param v2 the second vector
     * @return the new sum
     */
    public static KVector sum(final KVector v1, final KVector v2) {
        // Neither argument is changed, unlike add(), which changes this vector in place.
        return new KVector(v1.x + v2.x, v1.y + v2.y);
    }

    /**
     * Sets the coordinates of this vector.
     *
     * @param newX the new x coordinate
     * @param newY the new y coordinate
     * @return this vector
     */
    public KVector set(final double newX, final double newY) {
        // Returns this so that calls can be chained; add() and sub() rely on it.
        x = newX;
        y = newY;
        return this;
    }

    /**
     * Copies the coordinates of the other vector into this one.
     *
     * @param other the vector to copy
     * @return this vector
     */
    public KVector set(final KVector other) {
        return set(other.x, other.y);
    }

    /**
     * Adds the other vector to this one.
     *
     * @param other the vector to add
     * @return this vector
     */
    public KVector add(final KVector other) {
        return set(x + other.x, y + other.y);
    }

    /**
     * Subtracts the other vector from this one.
     *
     * @param other the vector to subtract
     * @return this vector
     */
    public KVector sub(final KVector other) {
        return set(x - other.x, y - other.y);
    }

    /**
     * Returns the Euclidean distance between this vector and the other.
     *
     * @param other the other vector
     * @return the distance
     */
    public double distance(final KVector other) {
        // hypot avoids overflow and underflow in the squares that a plain square root would have
        // to compute.
        return Math.hypot(x - other.x, y - other.y);
    }

    @Override
    public KVector clone() {
        // A new KVector is built rather than calling super.clone, so a subclass instance clones to
        // a plain KVector.
        return new KVector(this);
    }

    @Override
    public boolean equals(final Object obj) {
        // Comparison with == means 0.0 equals -0.0, and a vector holding NaN is unequal even to
        // itself.
        return obj instanceof KVector && ((KVector) obj).x == x && ((KVector) obj).y == y;
    }

    @Override
    public int hashCode() {
        // The hash depends on mutable coordinates: a vector moved while it is a key in a hash set
        // or map can no longer be found there.
        return Double.hashCode(x) * 31 + Double.hashCode(y);
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}

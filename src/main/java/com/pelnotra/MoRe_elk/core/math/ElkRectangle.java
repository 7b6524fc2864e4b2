package com.pelnotra.MoRe_elk.core.math;

/**
 * An axis-parallel rectangle given by its top left corner and its size.
 */
public class ElkRectangle {

    /** Left border. */
    public double x;
    /** Top border. */
    public double y;
    /** Width. */
    public double width;
    /** Height. */
    public double height;

    /**
     * Creates an empty rectangle at the origin.
     */
    public ElkRectangle() {
    }

    /**
     * Creates a rectangle.
     *
     * @param x left border
     * @param y top border
     * @param width the width
     * @param height the height
     */
    public ElkRectangle(final double x, final double y, final double width, final double height) {
        setRect(x, y, width, height);
    }

    /**
     * Sets position and size of this rectangle.
     *
     * @param newX left border
     * @param newY top border
     * @param newWidth the width
     * @param newHeight the height
     */
    public void setRect(final double newX, final double newY, final double newWidth, final double newHeight) {
        x = newX;
        y = newY;
        width = newWidth;
        height = newHeight;
    }

    /**
     * Tells whether the two rectangles share an area; touching borders do not count.
     *
     * @param other the other rectangle
     * @return {@code true} if the interiors overlap
     */
    public boolean intersects(final ElkRectangle other) {
        // The comparisons are strict: [0, 10] and [10, 20] touch at 10 but do not intersect.
        return x < other.x + other.width && other.x < x + width
                && y < other.y + other.height && other.y < y + height;
    }

    /**
     * Grows this rectangle to the smallest one that holds it and the other.
     *
     * @param other the other rectangle
     */
    public void union(final ElkRectangle other) {
        xUnion(other);
        // The bottom is taken before y is overwritten, because the old y is needed for it.
        double bottom = Math.max(y + height, other.y + other.height);
        y = Math.min(y, other.y);
        height = bottom - y;
    }

    /**
     * Grows this rectangle horizontally only, so that it covers the other's horizontal extent.
     *
     * @param other the other rectangle
     */
    public void xUnion(final ElkRectangle other) {
        // The right border is computed before x changes, for the same reason.
        double right = Math.max(x + width, other.x + other.width);
        // Position counts even for an empty rectangle, so a union with the default one at the
        // origin stretches this one to include (0, 0).
        x = Math.min(x, other.x);
        width = right - x;
    }

    /**
     * Moves this rectangle by the given offset.
     *
     * @param offset the offset
     */
    public void move(final KVector offset) {
        // Only the position changes; the size is kept.
        x += offset.x;
        y += offset.y;
    }
}

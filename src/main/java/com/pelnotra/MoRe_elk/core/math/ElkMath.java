package com.pelnotra.MoRe_elk.core.math;

import java.util.Iterator;
import java.util.List;

/**
 * Geometric and arithmetic helpers.
 */
public final class ElkMath {

    private ElkMath() {
    }

    /**
     * Tells whether the polyline passes through the inside of the rectangle. Touching its border
     * does not count.
     *
     * @param rect the rectangle
     * @param path the points of the polyline
     * @return {@code true} if a segment of the path runs through the rectangle
     */
    public static boolean intersects(final ElkRectangle rect, final KVectorChain path) {
        Iterator<KVector> points = path.iterator();
        // A path with fewer than two points has no segment, so it never intersects.
        if (!points.hasNext()) {
            return false;
        }
        KVector previous = points.next();
        while (points.hasNext()) {
            KVector next = points.next();
            if (intersects(rect, previous, next, true)) {
                return true;
            }
            previous = next;
        }
        return false;
    }

    /**
     * Tells whether the segment from {@code p1} to {@code p2} meets the rectangle.
     *
     * @param rect the rectangle
     * @param p1 start of the segment
     * @param p2 end of the segment
     * @param strict if {@code true}, only a segment passing through the inside counts; otherwise
     *          touching the border counts too
     * @return {@code true} if they meet
     */
    public static boolean intersects(final ElkRectangle rect, final KVector p1, final KVector p2,
            final boolean strict) {
        // Clip the segment p1 + t * (p2 - p1), t in [0, 1], against the closed rectangle.
        double dx = p2.x - p1.x;
        double dy = p2.y - p1.y;
        // Each pair is one border, and the point at t lies on its inner side when p[i] * t <=
        // q[i]. Example: rect x 0, width 10, p1.x -5, p2.x 5 give p[0] -10 and q[0] -5, so t0
        // becomes 0.5, where the segment reaches x 0.
        double[] p = {-dx, dx, -dy, dy};
        double[] q = {p1.x - rect.x, rect.x + rect.width - p1.x, p1.y - rect.y, rect.y + rect.height - p1.y};
        double t0 = 0;
        double t1 = 1;
        for (int i = 0; i < 4; i++) {
            // The segment runs parallel to this border: it is wholly outside when its start is,
            // and otherwise this border sets no limit.
            if (p[i] == 0) {
                if (q[i] < 0) {
                    return false;
                }
            } else if (p[i] < 0) {
                t0 = Math.max(t0, q[i] / p[i]);
            } else {
                t1 = Math.min(t1, q[i] / p[i]);
            }
        }
        if (t0 > t1) {
            return false;
        }
        if (!strict) {
            return true;
        }
        // The part inside the open rectangle, if any, is the interior of the clipped part, so its
        // midpoint decides.
        double t = (t0 + t1) / 2;
        double mx = p1.x + t * dx;
        double my = p1.y + t * dy;
        // The comparisons are strict, so a segment that runs along a border or only touches a
        // corner gives false.
        return mx > rect.x && mx < rect.x + rect.width && my > rect.y && my < rect.y + rect.height;
    }

    /**
     * Returns the product of the factors.
     *
     * @param factors the factors
     * @return their product, 1 for no factors
     */
    public static double product(final List<Double> factors) {
        double product = 1;
        // A null element throws NullPointerException when it is unboxed.
        for (double factor : factors) {
            product *= factor;
        }
        return product;
    }
}

/*
 * Holds one bend point's coordinates, fixed at construction; ElkGraphUtil.createBendPoint appends
 * each one to its section's list in route order.
 */
package com.pelnotra.MoRe_elk.graph.impl;

import com.pelnotra.MoRe_elk.graph.ElkBendPoint;

/**
 * A bend point at fixed coordinates.
 */
public class ElkBendPointImpl implements ElkBendPoint {
    private final double x;
    private final double y;

    public ElkBendPointImpl(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }
}

package com.pelnotra.MoRe_elk.graph;

/**
 * A point at which the route of an edge changes direction.
 */
public interface ElkBendPoint {
    /**
     * In the coordinates of the node containing the edge, not relative to any port.
     */
    double getX();
    double getY();
}

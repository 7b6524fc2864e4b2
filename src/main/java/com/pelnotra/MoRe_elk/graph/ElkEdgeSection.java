package com.pelnotra.MoRe_elk.graph;

import java.util.List;

/**
 * A part of the route of an edge, given by its bend points in order from source to target.
 */
public interface ElkEdgeSection {
    /**
     * In order from source towards target.
     */
    List<ElkBendPoint> getBendPoints();
}

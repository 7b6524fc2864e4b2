package com.pelnotra.MoRe_elk.graph;

import java.util.List;

/**
 * A shape that edges connect to: a port, or a node through its ports.
 */
public interface ElkConnectableShape extends ElkShape {
    /**
     * For a node, these are gathered from all of its ports.
     */
    List<ElkEdge> getIncomingEdges();
    List<ElkEdge> getOutgoingEdges();
}

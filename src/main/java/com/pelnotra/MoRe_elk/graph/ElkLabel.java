package com.pelnotra.MoRe_elk.graph;

/**
 * A text attached to a node or an edge. Node labels are placed relative to their node, edge
 * labels in the coordinates of the node that contains the edge.
 */
public interface ElkLabel extends ElkShape {
    /**
     * Fixed at creation in ElkLabelImpl.
     */
    String getText();
}

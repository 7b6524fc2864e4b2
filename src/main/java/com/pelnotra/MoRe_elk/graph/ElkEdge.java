package com.pelnotra.MoRe_elk.graph;

import java.util.List;

/**
 * A signal line from one source port to one target port. Its route is given by the bend points of
 * its sections, in the coordinates of the node that contains the edge.
 */
public interface ElkEdge extends ElkGraphElement {
    /**
     * Lists of exactly one port in ElkEdgeImpl.
     */
    List<ElkPort> getSources();
    List<ElkPort> getTargets();
    List<ElkEdgeSection> getSections();
    /**
     * The target port if incoming is true, else the source port.
     */
    ElkPort getPort(boolean incoming);
    /**
     * True if the source port feeds further edges, so that this edge is a branch of a split line.
     */
    boolean isSplit();
    /**
     * ElkEdgeImpl compares the parent nodes of the first source and first target ports by
     * identity.
     */
    boolean hasSameSourceAndTargetNodeAs(ElkEdge other);
}

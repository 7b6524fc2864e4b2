package com.pelnotra.MoRe_elk.graph;

import java.util.List;

/**
 * A node: a block of a subsystem, or the subsystem itself holding its blocks as children and its
 * signal lines as contained edges. The edges of a node are those of its ports.
 */
public interface ElkNode extends ElkConnectableShape {
    /**
     * The containing node, or null for the top node of a graph.
     */
    ElkNode getParent();
    /**
     * Each child was added here by its own constructor in ElkNodeImpl.
     */
    List<ElkNode> getChildren();
    List<ElkPort> getPorts();
    List<ElkEdge> getContainedEdges();
    /**
     * The Simulink path of the block ({@code Model/Sub/Block}) or of the subsystem.
     */
    String getIdentifier();
    /**
     * Also the node's string form in ElkNodeImpl.
     */
    void setIdentifier(String identifier);
    /**
     * The ports that the outgoing edges of this node lead to, each once.
     */
    List<ElkPort> getConnectedTargetPorts();
    /**
     * The nodes that the outgoing edges of this node lead to, each once.
     */
    List<ElkNode> getTargetNodes();
    /**
     * Outgoing edges whose target port belongs to the given node, matched by identity.
     */
    List<ElkEdge> getOutgoingEdgesTo(ElkNode target);
}

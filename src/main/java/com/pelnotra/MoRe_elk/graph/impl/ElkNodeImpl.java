/*
 * Stores a node's children, ports and contained edges in mutable lists that callers and
 * ElkGraphUtil fill directly. Edge queries are not stored: each call builds a new list from the
 * current ports' edge lists, so results follow later changes to ports or edges but cost a pass
 * over all ports every time. The target-port and target-node queries build on the outgoing edges
 * in turn.
 */
package com.pelnotra.MoRe_elk.graph.impl;

import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A node whose children, ports and contained edges are kept in lists. Its incoming and outgoing
 * edges are computed from its ports.
 */
public class ElkNodeImpl extends ElkShapeImpl implements ElkNode {
    private final ElkNode parent;
    private String identifier;
    private final List<ElkNode> children = new ArrayList<>();
    private final List<ElkPort> ports = new ArrayList<>();
    private final List<ElkEdge> containedEdges = new ArrayList<>();

    /**
     * Creates a node and adds it to the children of the parent, if there is one.
     */
    public ElkNodeImpl(ElkNode parent) {
        this.parent = parent;
        if (parent != null) {
            // Adding itself to the parent's children here keeps the tree linked in both directions
            // without a separate call.
            parent.getChildren().add(this);
        }
    }

    @Override
    public ElkNode getParent() {
        return parent;
    }

    @Override
    public List<ElkNode> getChildren() {
        return children;
    }

    @Override
    public List<ElkPort> getPorts() {
        return ports;
    }

    @Override
    public List<ElkEdge> getContainedEdges() {
        return containedEdges;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public List<ElkEdge> getIncomingEdges() {
        return ports.stream().flatMap(p -> p.getIncomingEdges().stream()).collect(Collectors.toList());
    }

    @Override
    public List<ElkEdge> getOutgoingEdges() {
        return ports.stream().flatMap(p -> p.getOutgoingEdges().stream()).collect(Collectors.toList());
    }

    @Override
    public List<ElkPort> getConnectedTargetPorts() {
        // Takes the first target of each outgoing edge and drops repeats by equals, keeping
        // first-seen order; two edges into the same port yield that port once.
        return getOutgoingEdges().stream().map(e -> e.getTargets().get(0)).distinct().collect(Collectors.toList());
    }

    @Override
    public List<ElkNode> getTargetNodes() {
        // Ports of the same node collapse to one entry, so a node fed through three ports appears
        // once.
        return getConnectedTargetPorts().stream().map(ElkPort::getParent).distinct().collect(Collectors.toList());
    }

    @Override
    public List<ElkEdge> getOutgoingEdgesTo(ElkNode target) {
        // Compares the target port's parent by identity, so only edges into that very node
        // instance count.
        return getOutgoingEdges().stream().filter(e -> e.getTargets().get(0).getParent() == target)
                .collect(Collectors.toList());
    }

    @Override
    public String toString() {
        // Yields null until setIdentifier has been called.
        return identifier;
    }
}

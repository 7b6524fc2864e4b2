package com.pelnotra.MoRe_elk.graph.impl;

import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;

import java.util.ArrayList;
import java.util.List;

/**
 * A port on one side of its node, with the lists of the edges that end and start at it.
 */
public class ElkPortImpl extends ElkShapeImpl implements ElkPort {

    /**
     * The side of its node that a port lies on.
     */
    public enum ElkPortSide {
        NORTH, EAST, SOUTH, WEST
    }

    /**
     * Null until setParent is called; the constructor sets only the side.
     */
    private ElkNode parent;
    private ElkPortSide portSide;
    private final List<ElkEdge> incomingEdges = new ArrayList<>();
    private final List<ElkEdge> outgoingEdges = new ArrayList<>();

    public ElkPortImpl(ElkPortSide portSide) {
        this.portSide = portSide;
    }

    @Override
    public ElkNode getParent() {
        return parent;
    }

    /**
     * Moves the port to the ports of the given node (null detaches it).
     */
    @Override
    public void setParent(ElkNode parent) {
        if (this.parent != null) {
            // The port leaves the old node's list first, so it never sits in two nodes' port
            // lists.
            this.parent.getPorts().remove(this);
        }
        this.parent = parent;
        if (parent != null) {
            // Setting the same parent again removes and re-adds the port, moving it to the end of
            // the list.
            parent.getPorts().add(this);
        }
    }

    /**
     * The port that feeds this one through its first incoming edge, or null if none does.
     */
    @Override
    public ElkPort getSourcePort() {
        // Only the first incoming edge is consulted; any further feeding edges are ignored.
        return incomingEdges.isEmpty() ? null : incomingEdges.get(0).getSources().get(0);
    }

    @Override
    public ElkPortSide getPortSide() {
        return portSide;
    }

    @Override
    public void setPortSide(ElkPortSide portSide) {
        this.portSide = portSide;
    }

    @Override
    public boolean isNorthOrSouthPort() {
        // A port whose side is null counts as neither.
        return portSide == ElkPortSide.NORTH || portSide == ElkPortSide.SOUTH;
    }

    @Override
    public List<ElkEdge> getIncomingEdges() {
        return incomingEdges;
    }

    @Override
    public List<ElkEdge> getOutgoingEdges() {
        return outgoingEdges;
    }

    @Override
    public String toString() {
        // Includes the parent node's string form.
        return parent + ":" + portSide;
    }
}

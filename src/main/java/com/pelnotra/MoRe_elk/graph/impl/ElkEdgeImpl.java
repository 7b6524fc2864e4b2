/*
 * Connects one source port to one target port and adds itself to both ports' edge lists as it is
 * built, so ports and the node edge lists derived from them show the edge at once. Sections and
 * labels live in plain lists that callers fill.
 */
package com.pelnotra.MoRe_elk.graph.impl;

import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkEdgeSection;
import com.pelnotra.MoRe_elk.graph.ElkLabel;
import com.pelnotra.MoRe_elk.graph.ElkPort;
import com.pelnotra.MoRe_elk.graph.properties.MapPropertyHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * An edge between two ports; creating it registers it at both ports.
 */
public class ElkEdgeImpl extends MapPropertyHolder implements ElkEdge {
    private final ElkPort source;
    private final ElkPort target;
    private final List<ElkEdgeSection> sections = new ArrayList<>();
    private final List<ElkLabel> labels = new ArrayList<>();

    public ElkEdgeImpl(ElkPort source, ElkPort target) {
        this.source = source;
        this.target = target;
        // This registration is what lets ElkNodeImpl compute a node's edges from its ports;
        // without it neither end would see the edge.
        source.getOutgoingEdges().add(this);
        target.getIncomingEdges().add(this);
    }

    @Override
    public List<ElkPort> getSources() {
        // Wraps the single source in an immutable one-element list, so callers read index 0 but
        // cannot add sources.
        return List.of(source);
    }

    @Override
    public List<ElkPort> getTargets() {
        return List.of(target);
    }

    @Override
    public List<ElkEdgeSection> getSections() {
        return sections;
    }

    @Override
    public List<ElkLabel> getLabels() {
        return labels;
    }

    @Override
    public ElkPort getPort(boolean incoming) {
        return incoming ? target : source;
    }

    @Override
    public boolean isSplit() {
        // Counts every edge leaving the same source port, this one included; two or more means the
        // signal branches.
        return source.getOutgoingEdges().size() > 1;
    }

    @Override
    public boolean hasSameSourceAndTargetNodeAs(ElkEdge other) {
        // Compares the ports' parent nodes by identity, not the ports, so edges between different
        // ports of the same two nodes match.
        return source.getParent() == other.getSources().get(0).getParent()
                && target.getParent() == other.getTargets().get(0).getParent();
    }

    @Override
    public String toString() {
        return source + " -> " + target;
    }
}

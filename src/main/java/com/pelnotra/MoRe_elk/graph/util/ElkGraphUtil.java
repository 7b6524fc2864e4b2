package com.pelnotra.MoRe_elk.graph.util;

import com.pelnotra.MoRe_elk.graph.ElkBendPoint;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkEdgeSection;
import com.pelnotra.MoRe_elk.graph.ElkGraphElement;
import com.pelnotra.MoRe_elk.graph.ElkLabel;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;
import com.pelnotra.MoRe_elk.graph.impl.ElkBendPointImpl;
import com.pelnotra.MoRe_elk.graph.impl.ElkEdgeImpl;
import com.pelnotra.MoRe_elk.graph.impl.ElkEdgeSectionImpl;
import com.pelnotra.MoRe_elk.graph.impl.ElkLabelImpl;
import com.pelnotra.MoRe_elk.graph.impl.ElkNodeImpl;
import com.pelnotra.MoRe_elk.graph.impl.ElkPortImpl;
import com.pelnotra.MoRe_elk.graph.impl.ElkPortImpl.ElkPortSide;

/**
 * Creates graph elements and answers questions about the ends of edges.
 */
public final class ElkGraphUtil {

    private ElkGraphUtil() {
    }

    /**
     * Creates a node inside the given parent; with a null parent the node is the top node of a
     * new graph.
     */
    public static ElkNode createNode(ElkNode parent) {
        return new ElkNodeImpl(parent);
    }

    public static ElkPort createPort(ElkNode parent, ElkPortSide side) {
        ElkPort port = new ElkPortImpl(side);
        port.setParent(parent);
        return port;
    }

    /**
     * Creates an edge from the source port to the target port, contained in the node that holds
     * the source port's node.
     */
    public static ElkEdge createSimpleEdge(ElkPort source, ElkPort target) {
        ElkEdge edge = new ElkEdgeImpl(source, target);
        // The edge goes into the parent of the source port's node, so that node must have a
        // parent. A top node made with a null parent cannot be a source here.
        source.getParent().getParent().getContainedEdges().add(edge);
        return edge;
    }

    public static ElkLabel createLabel(String text, ElkGraphElement parent) {
        ElkLabel label = new ElkLabelImpl(text);
        // Appended last, so labels keep the order of the calls.
        parent.getLabels().add(label);
        return label;
    }

    public static ElkEdgeSection createEdgeSection(ElkEdge edge) {
        ElkEdgeSection section = new ElkEdgeSectionImpl();
        edge.getSections().add(section);
        return section;
    }

    public static ElkBendPoint createBendPoint(ElkEdgeSection section, double x, double y) {
        ElkBendPoint bendPoint = new ElkBendPointImpl(x, y);
        // Appended last, so bend points run in the order they are created.
        section.getBendPoints().add(bendPoint);
        return bendPoint;
    }

    public static ElkPort getSourcePort(ElkEdge edge) {
        // Only the first source counts; the edge needs at least one source, or get(0) throws.
        return edge.getSources().get(0);
    }

    public static ElkPort getTargetPort(ElkEdge edge) {
        // Only the first target counts; the edge needs at least one target.
        return edge.getTargets().get(0);
    }

    public static ElkNode getSourceNode(ElkEdge edge) {
        // This is the node owning the port, not the node containing the edge.
        return getSourcePort(edge).getParent();
    }

    public static ElkNode getTargetNode(ElkEdge edge) {
        return getTargetPort(edge).getParent();
    }

    /**
     * The edges that end at any port of the node.
     */
    public static Iterable<ElkEdge> allIncomingEdges(ElkNode node) {
        return node.getIncomingEdges();
    }

    /**
     * The edges that start at any port of the node.
     */
    public static Iterable<ElkEdge> allOutgoingEdges(ElkNode node) {
        return node.getOutgoingEdges();
    }
}

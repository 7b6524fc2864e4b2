/*
 * Tests LEdge queries that follow a long edge through its dummy nodes, and how reversing an edge
 * changes both ports' edge lists and the REVERSED property. The helpers place each new node in a
 * new layer of the shared graph and attach ports and edges through setNode, setSource and
 * setTarget.
 */
package com.pelnotra.MoRe_elk.alg.layered.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Long-edge skipping over chains of long-edge dummies, and edge reversal.
 */
class LEdgeTest {

    /**
     * JUnit makes a new test instance for each method, so each test starts with an empty graph.
     */
    private final LGraph graph = new LGraph();

    /**
     * Each node gets a new layer appended to the graph, so nodes lie in successive layers in the
     * order they are made.
     */
    private LNode node(final LNode.NodeType type) {
        Layer layer = new Layer(graph);
        graph.getLayers().add(layer);
        LNode node = new LNode(graph);
        node.setType(type);
        node.setLayer(layer);
        return node;
    }

    private static LPort port(final LNode node, final PortSide side) {
        LPort port = new LPort();
        port.setSide(side);
        port.setNode(node);
        return port;
    }

    private static LEdge edge(final LPort source, final LPort target) {
        LEdge edge = new LEdge();
        edge.setSource(source);
        edge.setTarget(target);
        return edge;
    }

    @Test
    void trueSourceAndTargetSkipChainOfLongEdgeDummies() {
        // Builds the chain a -> d1 -> d2 -> b, in which the two LONG_EDGE dummies stand between
        // the real ports a and b.
        LPort a = port(node(LNode.NodeType.NORMAL), PortSide.EAST);
        LNode d1 = node(LNode.NodeType.LONG_EDGE);
        LNode d2 = node(LNode.NodeType.LONG_EDGE);
        LPort b = port(node(LNode.NodeType.NORMAL), PortSide.WEST);
        LEdge first = edge(a, port(d1, PortSide.WEST));
        LEdge middle = edge(port(d1, PortSide.EAST), port(d2, PortSide.WEST));
        LEdge last = edge(port(d2, PortSide.EAST), b);

        // From the last or the middle piece, the walk back passes both dummies and stops at a, the
        // first port not on a LONG_EDGE node.
        assertSame(a, last.getSourceSkippingLongEdges());
        assertSame(a, middle.getSourceSkippingLongEdges());
        assertSame(b, first.getPortSkippingLongEdges(true));
        assertSame(b, middle.getPortSkippingLongEdges(true));
        assertSame(a, b.getSourceSkippingLongEdgeDummies());
        // an edge between two real nodes is its own long edge
        LEdge direct = edge(a, b);
        assertSame(a, direct.getSourceSkippingLongEdges());
        assertSame(b, direct.getPortSkippingLongEdges(true));
    }

    @Test
    void reverseSwapsPortListsAndTogglesReversedFlag() {
        LPort a = port(node(LNode.NodeType.NORMAL), PortSide.EAST);
        LPort b = port(node(LNode.NodeType.NORMAL), PortSide.WEST);
        LEdge edge = edge(a, b);

        // Reversing swaps source and target and moves the edge between the ports' incoming and
        // outgoing lists.
        edge.reverse(graph, false);
        assertSame(b, edge.getSource());
        assertSame(a, edge.getTarget());
        assertEquals(List.of(edge), a.getIncomingEdges());
        assertEquals(List.of(edge), b.getOutgoingEdges());
        assertTrue(a.getOutgoingEdges().isEmpty() && b.getIncomingEdges().isEmpty());
        assertTrue(edge.getProperty(InternalProperties.REVERSED));

        // A second reversal restores the original ends and clears the flag again.
        edge.reverse(graph, false);
        assertSame(a, edge.getSource());
        assertEquals(List.of(edge), a.getOutgoingEdges());
        assertTrue(a.getIncomingEdges().isEmpty() && b.getOutgoingEdges().isEmpty());
        assertFalse(edge.getProperty(InternalProperties.REVERSED));

        // Clearing the target detaches the edge from b's incoming list.
        edge.setTarget(null);
        assertTrue(b.getIncomingEdges().isEmpty());
    }
}

/*
 * Runs the node placer on small layered graphs and checks the y coordinates it assigns. Every node
 * is HEIGHT tall unless a test changes it, and every port sits halfway down its side. The
 * placement is called directly on a graph whose nodes are already in layers.
 */
package com.pelnotra.MoRe_elk.alg.layered.p4nodes.bk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.core.options.PortSide;
import com.pelnotra.MoRe_elk.core.util.BasicProgressMonitor;

import org.junit.jupiter.api.Test;

/**
 * Alignment of chains and the node spacing of the placement.
 */
class BKNodePlacerTest {

    /**
     * With HEIGHT 30, every port is placed at y = 15 on its node.
     */
    private static final double HEIGHT = 30;

    private final LGraph graph = new LGraph();

    private LNode[] layer(final int numNodes) {
        Layer layer = new Layer(graph);
        graph.getLayers().add(layer);
        LNode[] nodes = new LNode[numNodes];
        for (int i = 0; i < numNodes; i++) {
            nodes[i] = new LNode(graph);
            // Only the height is set here; a test may override it for single nodes before
            // placement.
            nodes[i].getSize().y = HEIGHT;
            nodes[i].setLayer(layer);
        }
        return nodes;
    }

    private static void edge(final LNode source, final LNode target) {
        LEdge edge = new LEdge();
        edge.setSource(port(source, PortSide.EAST));
        edge.setTarget(port(target, PortSide.WEST));
    }

    private static LPort port(final LNode node, final PortSide side) {
        LPort port = new LPort();
        port.setSide(side);
        port.getPosition().y = HEIGHT / 2;
        port.setNode(node);
        return port;
    }

    @Test
    void straightChainGetsOneY() {
        LNode[] first = layer(1);
        LNode[] second = layer(2);
        LNode[] third = layer(1);
        // second[0] is 50 tall and sits above second[1] in its layer, pushing the chain's middle
        // node down.
        second[0].getSize().y = 50;
        edge(first[0], second[1]);
        edge(second[1], third[0]);

        // The graph's spacing option is never set in these tests, so the bounds below use whatever
        // value the graph reports.
        new BKNodePlacer().process(graph, new BasicProgressMonitor());

        double y = second[1].getPosition().y;
        assertEquals(y, first[0].getPosition().y);
        assertEquals(y, third[0].getPosition().y);
        // The straight chain first[0], second[1], third[0] shares one y, and that y must clear
        // second[0]'s 50 plus the node spacing.
        assertTrue(y >= 50 + graph.getProperty(LayeredOptions.SPACING_NODE_NODE));
    }

    @Test
    void nodesInALayerKeepTheNodeSpacing() {
        LNode[] fanOut = layer(3);
        LNode[] target = layer(1);
        // The shorter middle node shows the gap is measured from each node's own bottom edge.
        fanOut[1].getSize().y = 10;
        for (LNode node : fanOut) {
            edge(node, target[0]);
        }

        new BKNodePlacer().process(graph, new BasicProgressMonitor());

        double spacing = graph.getProperty(LayeredOptions.SPACING_NODE_NODE);
        for (int i = 0; i + 1 < fanOut.length; i++) {
            // The gap is the next node's top minus this node's bottom; nodes at y 0 and 50 with
            // height 30 leave a gap of 20.
            double gap = fanOut[i + 1].getPosition().y - fanOut[i].getPosition().y - fanOut[i].getSize().y;
            // The 1e-9 slack absorbs floating-point rounding in the computed positions.
            assertTrue(gap >= spacing - 1e-9, "gap " + gap);
        }
    }
}

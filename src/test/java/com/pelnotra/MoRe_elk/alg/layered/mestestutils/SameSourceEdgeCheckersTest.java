/*
 * Checks the checkers of edges that share the source port S.out. JUnit builds a new test instance
 * for each test method, so each test starts from a graph holding only S and its port. target()
 * places a node so that its west port lands exactly on the given point, which keeps the routes
 * easy to trace. An empty result is null for the two merge checkers, "" for the twig checkers, and
 * false for the split-distance checker.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import static com.pelnotra.MoRe_elk.alg.layered.mestestutils.TestGraphs.edge;
import static com.pelnotra.MoRe_elk.alg.layered.mestestutils.TestGraphs.graph;
import static com.pelnotra.MoRe_elk.alg.layered.mestestutils.TestGraphs.node;
import static com.pelnotra.MoRe_elk.alg.layered.mestestutils.TestGraphs.port;
import static com.pelnotra.MoRe_elk.alg.layered.mestestutils.TestGraphs.route;
import static com.pelnotra.MoRe_elk.graph.impl.ElkPortImpl.ElkPortSide.EAST;
import static com.pelnotra.MoRe_elk.graph.impl.ElkPortImpl.ElkPortSide.WEST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Checkers of edges that leave one source port (port S.out at (20, 100)).
 */
class SameSourceEdgeCheckersTest {
    private final ElkNode g = graph();
    private final ElkPort out = port(node(g, "S", "Gain", 0, 90, 20, 20), EAST, 20, 10);

    private ElkPort target(String name, double x, double y) {
        // The node top is y - 10 and the port sits 10 down from it, so the port is at exactly (x,
        // y).
        return port(node(g, name, "Gain", x, y - 10, 20, 20), WEST, 0, 10);
    }

    @Test
    void horizontalSegmentsOfEdgesFromSameSourceShouldBeMerged() {
        // Both edges turn at x = 40 and then run horizontally at y = 50 and y = 150 all the way to
        // x = 600.
        edge(out, target("T1", 600, 50), 40, 100, 40, 50);
        edge(out, target("T2", 600, 150), 40, 100, 40, 150);
        assertEquals(List.of("Test/Sub/S"), new HorizontalSegmentsOfEdgesFromSameSourceShouldBeMerged(g).srcNodesOfViolations());
        // Between covers y 80 to 120, between the two horizontal runs, and with it present the
        // checker returns null.
        node(g, "Between", "Gain", 200, 80, 40, 40);
        assertNull(new HorizontalSegmentsOfEdgesFromSameSourceShouldBeMerged(g).srcNodesOfViolations());
    }

    @Test
    void verticalSegmentsOfEdgesFromSameSourceShouldBeMerged() {
        // The two vertical runs sit side by side at x = 60 and x = 80.
        edge(out, target("T1", 200, 300), 60, 100, 60, 300);
        ElkEdge e = edge(out, target("T2", 200, 320), 80, 100, 80, 320);
        assertEquals(List.of("Test/Sub/S"), new VerticalSegmentsOfEdgesFromSameSourceShouldBeMerged(g).getSrcNodesOfViolations());
        // Sharing x = 60, the second edge now follows the first one's vertical run.
        route(e, 60, 100, 60, 320);
        assertNull(new VerticalSegmentsOfEdgesFromSameSourceShouldBeMerged(g).getSrcNodesOfViolations());
    }

    @Test
    void edgesSplitTooFarFromAdjacentTargetPorts() {
        // T's two west ports sit at (300, 100) and (300, 120); the first edge runs straight into
        // the upper one.
        ElkNode t = node(g, "T", "Sum", 300, 90, 20, 40);
        edge(out, port(t, WEST, 0, 10));
        // The second edge drops at x = 40, 260 units before the ports it is headed for.
        ElkEdge e = edge(out, port(t, WEST, 0, 30), 40, 100, 40, 120);
        assertTrue(new EdgesSplitTooFarFromAdjacentTargetPorts(g).found());
        // Dropping at x = 260 puts the split 40 units before the target ports.
        route(e, 260, 100, 260, 120);
        assertFalse(new EdgesSplitTooFarFromAdjacentTargetPorts(g).found());
    }

    /**
     * A twig below the straight edge to X passes both twig checks; a block between them fails only
     * the "directly below" check; a twig above the edge fails both.
     */
    @Test
    void twigNotBelowSplitEdge() {
        // X's port is at (300, 100), so this edge is a straight line along y = 100.
        edge(out, target("X", 300, 100));
        // W covers y 150 to 170, and its port at (100, 160) is reached by turning down at x = 60.
        ElkNode twig = node(g, "W", "Terminator", 100, 150, 30, 20);
        ElkEdge e = edge(out, port(twig, WEST, 0, 10), 60, 100, 60, 160);
        assertEquals("", new TwigNotBelowSplitEdge(g).getErrorMsg());
        assertEquals("", new TwigNotDirectlyBelowSplitEdge(g).getErrorMsg());

        // Z covers y 120 to 130, right between the edge at y = 100 and the top of W at 150.
        ElkNode between = node(g, "Z", "Gain", 100, 120, 30, 10);
        assertEquals("", new TwigNotBelowSplitEdge(g).getErrorMsg());
        assertEquals("Twig node W not directly below split edge", new TwigNotDirectlyBelowSplitEdge(g).getErrorMsg());

        // Z moves out of the way while W moves above the edge, its port now at (100, 30), with the
        // route turned upward to match.
        between.setLocation(400, 400);
        twig.setLocation(100, 20);
        route(e, 60, 100, 60, 30);
        assertEquals("Twig node W not below split edge", new TwigNotBelowSplitEdge(g).getErrorMsg());
        assertEquals("Twig node W not directly below split edge", new TwigNotDirectlyBelowSplitEdge(g).getErrorMsg());
    }
}

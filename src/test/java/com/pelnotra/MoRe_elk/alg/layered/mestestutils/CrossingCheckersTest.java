/*
 * Exercises three crossing checkers on small laid-out graphs built by TestGraphs. Each test first
 * builds a layout the checker should report and asserts that it does. It then moves a node or
 * reroutes an edge and asserts the report is gone. Every checker is constructed again after each
 * change, so each result reflects the geometry at that moment.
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
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import org.junit.jupiter.api.Test;

class CrossingCheckersTest {

    @Test
    void nodeLabelEdgeIntersection() {
        ElkNode g = graph();
        ElkNode a = node(g, "A", "Gain", 0, 90, 20, 20);
        ElkNode b = node(g, "B", "Gain", 200, 90, 20, 20);
        // A straight edge runs along y = 100 from x = 20 to x = 200.
        edge(port(a, EAST, 20, 10), port(b, WEST, 0, 10));
        // C covers x 100 to 120 and y 80 to 120, so the edge line y = 100 runs through it; moved
        // to y 200 it lies below the edge.
        ElkNode obstacle = node(g, "C", "Gain", 100, 80, 20, 40);
        assertTrue(new NodeLabelEdgeIntersection(g).containsIntersectingEdge());
        obstacle.setLocation(100, 200);
        assertFalse(new NodeLabelEdgeIntersection(g).containsIntersectingEdge());
    }

    /**
     * In1 and In2 feed the lower and the upper port of T: their edges cross, though swapping the
     * targets would avoid it.
     */
    @Test
    void crossingEdgesOfPortBlockNodes() {
        // With targets at 90 and 20, In1's horizontal run at y = 90 from x 100 to 200 meets In2's
        // vertical run at x = 150 (from 107 up to 20) at (150, 90); with targets at 20 and 90 the
        // runs do not meet.
        assertTrue(new CrossingEdgesOfPortBlockNodes(portBlocksFeeding(90, 20)).unnecessaryCrossingEdgesOfPortBlockNodes());
        assertFalse(new CrossingEdgesOfPortBlockNodes(portBlocksFeeding(20, 90)).unnecessaryCrossingEdgesOfPortBlockNodes());
    }

    /**
     * The bend points place In1's vertical run at x = 100 and In2's at x = 150, both ending at the
     * chosen target height on T's west side at x = 200.
     */
    private static ElkNode portBlocksFeeding(double yOfIn1Target, double yOfIn2Target) {
        ElkNode g = graph();
        ElkNode t = node(g, "T", "Sum", 200, 0, 20, 120);
        edge(port(node(g, "In1", "Inport", 0, 0, 30, 14), EAST, 30, 7), port(t, WEST, 0, yOfIn1Target),
                100, 7, 100, yOfIn1Target);
        edge(port(node(g, "In2", "Inport", 0, 100, 30, 14), EAST, 30, 7), port(t, WEST, 0, yOfIn2Target),
                150, 107, 150, yOfIn2Target);
        return g;
    }

    @Test
    void selfCrossingFeedbackLoop() {
        ElkNode g = graph();
        ElkNode a = node(g, "A", "Sum", 0, 0, 20, 20);
        ElkNode b = node(g, "B", "Delay", 100, 0, 20, 20);
        edge(port(a, EAST, 20, 10), port(b, WEST, 0, 10));
        // The back edge leaves B at (120, 10), goes down to 50, left to 60, then up to -20; that
        // vertical run at x = 60 cuts the forward edge at (60, 10).
        ElkEdge back = edge(port(b, EAST, 20, 10), port(a, WEST, 0, 10), 140, 10, 140, 50, 60, 50, 60, -20, -20, -20, -20, 10);
        // An empty string means no violation; the message names the two edges by their end nodes.
        assertEquals("edge from A to B crosses edge from B to A", new SelfCrossingFeedbackLoop(g).getErrorMsg());
        // The new route turns left at y = 50 straight to x = -20 and stays below the forward edge
        // until it meets A's west port.
        route(back, 140, 10, 140, 50, -20, 50, -20, 10);
        assertEquals("", new SelfCrossingFeedbackLoop(g).getErrorMsg());
    }
}

/*
 * Exercises checkers of edge route shapes on TestGraphs layouts. Each test builds a route the
 * checker should report, checks the exact message or flag, then rewrites the same edge's bend
 * points with route() and checks the report is gone. Bend points are given as flat x, y pairs, and
 * the routes are traced from port positions in absolute coordinates.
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
import com.pelnotra.MoRe_elk.graph.ElkPort;
import org.junit.jupiter.api.Test;

class RouteShapeCheckersTest {

    @Test
    void edgeWithBulge() {
        ElkNode g = graph();
        ElkNode a = node(g, "A", "Gain", 0, 90, 40, 20);
        ElkNode b = node(g, "B", "Gain", 100, 40, 20, 20);
        // right, up, right, up, left, up, right
        ElkEdge e = edge(port(a, EAST, 40, 10), port(b, WEST, 0, 10), 60, 100, 60, 80, 90, 80, 90, 60, 70, 60, 70, 50);
        // From A's port at (40, 100) the route steps right to 90 and then back left to 70 before
        // its last rise; that left step is the bulge.
        assertEquals("Edge from A to B has bulge", new EdgeWithBulge(g).getErrorMsg());
        // Now the route is just right, up to 50, right into B's port at (100, 50).
        route(e, 70, 100, 70, 50);
        assertEquals("", new EdgeWithBulge(g).getErrorMsg());
    }

    @Test
    void bendPointsOfSplitEdgesWithEastPortTarget() {
        ElkNode g = graph();
        ElkNode a = node(g, "A", "Gain", 0, 0, 20, 20);
        ElkNode b = node(g, "B", "Gain", 100, 50, 20, 20);
        ElkNode c = node(g, "C", "Gain", 100, 0, 20, 20);
        ElkPort out = port(a, EAST, 20, 10);
        // The edge to B's east port at (120, 60) has four bend points; out also feeds C, so this
        // edge is one of two split from the same port.
        ElkEdge e = edge(out, port(b, EAST, 20, 10), 30, 10, 30, 40, 150, 40, 150, 60);
        edge(out, port(c, WEST, 0, 10));
        assertEquals("Edge from A to B has more than two bend points",
                new BendPointsOfSplitEdgesWithEastPortTarget(g).getErrorMsg());
        // Two bend points at x = 150 are enough to reach B's east port from the right.
        route(e, 150, 10, 150, 60);
        assertEquals("", new BendPointsOfSplitEdgesWithEastPortTarget(g).getErrorMsg());
    }

    @Test
    void inportBlockEdgeWithUnnecessaryBend() {
        ElkNode g = graph();
        ElkNode in = node(g, "In1", "Inport", 0, 0, 30, 14);
        ElkNode gain = node(g, "Gain", "Gain", 100, 50, 30, 30);
        // In1's port at (30, 7) and Gain's port at (100, 65) are joined through one vertical run
        // at x = 60.
        edge(port(in, EAST, 30, 7), port(gain, WEST, 0, 15), 60, 7, 60, 65);
        // The expected message ends with a period, unlike most other checker messages here.
        assertEquals("edge from In1 to Gain has unnecessary bend.", new InportBlockEdgeWithUnnecessaryBend(g).getErrorMsg());
        // a block in the way of the shifted inport makes the bend necessary
        node(g, "Other", "Gain", 0, 60, 30, 14);
        assertEquals("", new InportBlockEdgeWithUnnecessaryBend(g).getErrorMsg());
    }

    /**
     * A staircase of n edges from n sources into one target: more than seven stacking steps in a
     * row are reported.
     */
    @Test
    void stackingEdgeSteps() {
        // Nine edges are reported and eight are not, so the limit the checker applies lies between
        // these two sizes.
        assertEquals("Stacking Steps connected to T", new StackingEdgeSteps(staircase(9)).getErrorMsg());
        assertEquals("", new StackingEdgeSteps(staircase(8)).getErrorMsg());
    }

    private static ElkNode staircase(int n) {
        ElkNode g = graph();
        // T is 20 * n tall, so each target port at 10 + 20 * i fits on its west side.
        ElkNode t = node(g, "T", "Sum", 300, 300, 20, 20 * n);
        for (int i = 0; i < n; i++) {
            ElkNode s = node(g, "S" + i, "Gain", 0, 20 * i, 20, 10);
            // Edge i runs from (20, 20i + 5) to x = 200 - 10i, then down to the target at (300,
            // 310 + 20i); for i = 0 and 1 the vertical runs sit at x 200 and 190, so each later
            // edge nests left of the one before.
            edge(port(s, EAST, 20, 5), port(t, WEST, 0, 10 + 20 * i), 200 - 10 * i, 20 * i + 5, 200 - 10 * i, 310 + 20 * i);
        }
        return g;
    }

    @Test
    void tripleBranches() {
        ElkNode g = graph();
        ElkPort out = port(node(g, "S", "Gain", 0, 90, 20, 20), EAST, 20, 10);
        edge(out, port(node(g, "T1", "Gain", 100, 40, 20, 20), WEST, 0, 10), 60, 100, 60, 50);
        // The edges to T1 and T2 both turn at x = 60, one up to 50 and one down to 150, while the
        // edge to T3 runs straight at y = 100, so three branches leave one point.
        ElkEdge down = edge(out, port(node(g, "T2", "Gain", 100, 140, 20, 20), WEST, 0, 10), 60, 100, 60, 150);
        edge(out, port(node(g, "T3", "Gain", 100, 90, 20, 20), WEST, 0, 10));
        assertTrue(new TripleBranches(g).found());
        // Moving the downward turn to x = 80 splits the branch point into two.
        route(down, 80, 100, 80, 150);
        assertFalse(new TripleBranches(g).found());
    }
}

/*
 * Checks that Finder reports each loop of a small string graph exactly once as a list of its
 * nodes, and reports nothing when the graph has no loop.
 */
package com.pelnotra.MoRe_elk.core.util.feedbackloop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FinderTest {

    /**
     * Each edge string is split after its first character: "AB" gives an edge from A to B, and
     * everything after the first character becomes the target.
     */
    private static List<List<String>> findLoops(final List<String> nodes, final String... edges) {
        List<IGraphAdapter.Edge<String>> edgeList = new ArrayList<>();
        for (String edge : edges) {
            edgeList.add(new IGraphAdapter.Edge<>(edge.substring(0, 1), edge.substring(1)));
        }
        return new Finder<>(new IGraphAdapter<String>() {
            @Override
            public List<String> getNodes() {
                return nodes;
            }

            @Override
            public List<IGraphAdapter.Edge<String>> getEdges() {
                return edgeList;
            }
        }).findAll();
    }

    @Test
    void findsEachOfTwoLoopsOnce() {
        // A->B->C->A with a parallel A->B, and a self loop at D; E->A and C->D lie on no loop.
        List<List<String>> loops = findLoops(List.of("A", "B", "C", "D", "E"),
                "AB", "AB", "BC", "CA", "CD", "DD", "EA");
        // The parallel A->B adds no second loop. The three-node loop is expected as A, B, C, and
        // the self loop as the one-node list D.
        assertEquals(List.of(List.of("A", "B", "C"), List.of("D")), loops);
    }

    @Test
    void findsNoLoopInAnAcyclicGraph() {
        // The graph is a diamond A→B→D, A→C→D plus the shortcut A→D, all pointing one way, so
        // there is nothing to close a loop.
        assertTrue(findLoops(List.of("A", "B", "C", "D"), "AB", "AC", "BD", "CD", "AD").isEmpty());
    }
}

/*
 * Covers checkers of node placement on TestGraphs layouts and the runtime budget lookup. Each
 * placement check is shown failing on one layout and passing after a single node is moved.
 * Messages are compared as exact strings, with an empty string meaning no violation. Node names in
 * messages use the "Test/Sub/..." identifiers that TestGraphs assigns.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import static com.pelnotra.MoRe_elk.alg.layered.mestestutils.TestGraphs.edge;
import static com.pelnotra.MoRe_elk.alg.layered.mestestutils.TestGraphs.graph;
import static com.pelnotra.MoRe_elk.alg.layered.mestestutils.TestGraphs.node;
import static com.pelnotra.MoRe_elk.alg.layered.mestestutils.TestGraphs.port;
import static com.pelnotra.MoRe_elk.graph.impl.ElkPortImpl.ElkPortSide.EAST;
import static com.pelnotra.MoRe_elk.graph.impl.ElkPortImpl.ElkPortSide.NORTH;
import static com.pelnotra.MoRe_elk.graph.impl.ElkPortImpl.ElkPortSide.WEST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnotra.MoRe_elk.core.options.CoreOptions;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;
import org.junit.jupiter.api.Test;

class PlacementCheckersTest {

    @Test
    void largeVerticalGaps() {
        ElkNode g = graph();
        // A covers y 0 to 20 and B covers 100 to 120, so the gap is 100 - 20 = 80, the number in
        // the expected message.
        node(g, "A", "Gain", 0, 0, 20, 20);
        ElkNode b = node(g, "B", "Gain", 0, 100, 20, 20);
        assertEquals("Gap of 80.0 between A and B", new LargeVerticalGaps(g).getErrorMsg());
        // At y 50 the gap shrinks to 50 - 20 = 30, which the checker accepts.
        b.setLocation(0, 50);
        assertEquals("", new LargeVerticalGaps(g).getErrorMsg());
    }

    @Test
    void portBlockOrder() {
        ElkNode g = graph();
        ElkNode in1 = inport(g, "In1", 1, 0);
        // In1 (port 1) at y 0 above In2 (port 2) at y 50 matches the numbering; moving In1 to y
        // 100 puts it below In2.
        inport(g, "In2", 2, 50);
        assertTrue(new PortBlockOrder(g).allInportBlocksAreOrderedByPortNumber());
        in1.setLocation(0, 100);
        assertFalse(new PortBlockOrder(g).allInportBlocksAreOrderedByPortNumber());
    }

    private static ElkNode inport(ElkNode g, String name, int number, double y) {
        ElkNode node = node(g, name, "Inport", 0, y, 30, 14);
        // The port number goes into the parameter map created by TestGraphs.node, as a string
        // under the "Port" key.
        node.getProperty(CoreOptions.MES_BLOCK_PARAMETERS_MAP).getMap().put("Port", String.valueOf(number));
        return node;
    }

    @Test
    void nodeWithTopPortNotPlacedRightToSourceNode() {
        ElkNode g = graph();
        ElkPort out = port(node(g, "S", "Gain", 100, 0, 20, 20), EAST, 20, 10);
        edge(out, port(node(g, "A", "Gain", 200, 0, 20, 20), WEST, 0, 10));
        ElkNode b = node(g, "B", "Gain", 50, 100, 40, 20);
        // The north port of B lies at (70, 100), while S spans x 100 to 120, so B starts left of
        // its source; at x 150 it starts right of it.
        edge(out, port(b, NORTH, 20, 0), 130, 10, 130, 50, 70, 50);
        assertEquals("Test/Sub/B is not placed right to Test/Sub/S", new NodeWithTopPortNotPlacedRightToSourceNode(g).getErrorMsg());
        b.setLocation(150, 100);
        assertEquals("", new NodeWithTopPortNotPlacedRightToSourceNode(g).getErrorMsg());
    }

    @Test
    void maxAllowedRuntime() {
        ElkNode listed = graph();
        // This identifier is one the lookup knows, and for it the budget is exactly 1234.
        node(listed, "Gain", "Gain", 0, 0, 20, 20).setIdentifier("testMaxAllowedRuntimeFromHardCodedList/Gain");
        assertEquals(1234, MaxAllowedRuntime.determine(listed));
        ElkNode other = graph();
        for (int i = 0; i < 60; i++) {
            node(other, "N" + i, "Gain", 0, 30 * i, 20, 20);
        }
        // For 60 nodes with identifiers that are not listed, the expected budget is the simple
        // allowance plus 792 * 10.
        assertEquals(MaxAllowedRuntime.ALLOWED_RUNTIME_SIMPLE + 792 * 10, MaxAllowedRuntime.determine(other));
        // Changing one identifier to the bare "N0" leaves the budget as it was.
        other.getChildren().get(0).setIdentifier("N0");
        assertEquals(MaxAllowedRuntime.ALLOWED_RUNTIME_SIMPLE + 792 * 10, MaxAllowedRuntime.determine(other));
    }
}

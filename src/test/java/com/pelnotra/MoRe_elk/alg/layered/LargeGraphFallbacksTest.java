/*
 * Builds a block diagram large enough that the crossing minimisation rejects its exact order
 * model. It then runs the full layout with standard output captured and checks that the heuristic
 * ordering and the older node placement were used and still give a usable drawing. diagram
 * assembles the graph from block, port and outport. The test then asserts that there was no
 * exception, that the fallback line was logged and that OLD_P4_USED is set, and finally that no
 * two blocks overlap and every edge is one orthogonal section.
 */
package com.pelnotra.MoRe_elk.alg.layered;

import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesElkGraphConfigurator;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.p3order.mes.OrderProblemWouldTakeTooLongException;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.math.KVectorChain;
import com.pelnotra.MoRe_elk.core.options.CoreOptions;
import com.pelnotra.MoRe_elk.core.options.MesBlockParametersMap;
import com.pelnotra.MoRe_elk.core.util.ElkUtil;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;
import com.pelnotra.MoRe_elk.graph.impl.ElkPortImpl.ElkPortSide;
import com.pelnotra.MoRe_elk.graph.util.ElkGraphUtil;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LargeGraphFallbacksTest {

    /** Long edges beside the chain; each adds one dummy node per layer it crosses. */
    private static final int LONG_EDGES = 43;
    /** Blocks of the chain that sets the number of layers the long edges span. */
    private static final int CHAIN = 25;

    /**
     * Each block carries a MES parameter map with a BlockType entry. Callers may add entries to
     * the same map afterwards, as outport and the In1 setup do.
     */
    private static ElkNode block(final ElkNode graph, final String name, final String type, final double width,
            final double height) {
        ElkNode node = ElkGraphUtil.createNode(graph);
        node.setIdentifier("Big/" + name);
        node.setDimensions(width, height);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("BlockType", type);
        node.setProperty(CoreOptions.MES_BLOCK_PARAMETERS_MAP, new MesBlockParametersMap(parameters));
        return node;
    }

    /**
     * The location is relative to the node, so an x equal to the node's width puts an east port on
     * its right edge.
     */
    private static ElkPort port(final ElkNode node, final ElkPortSide side, final double x, final double y) {
        ElkPort port = ElkGraphUtil.createPort(node, side);
        port.setLocation(x, y);
        return port;
    }

    /**
     * The Port entry, stored as a string, numbers the outport in the map that block created.
     */
    private static ElkNode outport(final ElkNode graph, final int number) {
        ElkNode outport = block(graph, "Out" + number, "Outport", 30, 14);
        outport.getProperty(CoreOptions.MES_BLOCK_PARAMETERS_MAP).getMap().put("Port", "" + number);
        return outport;
    }

    /**
     * In1 -> Demux; the Demux's first output runs through a chain of Gains to Out1, each further
     * output straight to its own Outport across all chain layers: 1146 nodes with the long-edge
     * dummies, in layers of 44 nodes. An unconnected Demux output lies between each two used ones,
     * so the dummies are not grouped: each layer adds its order variables and transitivity clauses
     * to the crossing model, whose statistics the runtime estimate rejects.
     */
    private static ElkNode diagram() {
        ElkNode graph = ElkGraphUtil.createNode(null);
        graph.setIdentifier("Big");
        ElkNode in = block(graph, "In1", "Inport", 30, 14);
        in.getProperty(CoreOptions.MES_BLOCK_PARAMETERS_MAP).getMap().put("Port", "1");
        // This gives 88 Demux outputs. The even indices 0 to 86 feed the 44 Outports and the odd
        // ones stay unconnected, which keeps the long-edge dummies apart.
        int demuxPorts = 2 * (LONG_EDGES + 1);
        // At 20 per output the Demux is 1760 high, and its input port sits at the middle, y 880.
        ElkNode demux = block(graph, "Demux", "Demux", 10, 20 * demuxPorts);
        ElkGraphUtil.createSimpleEdge(port(in, ElkPortSide.EAST, 30, 7),
                port(demux, ElkPortSide.WEST, 0, 10 * demuxPorts));
        ElkPort[] outputs = new ElkPort[demuxPorts];
        for (int i = 0; i < demuxPorts; i++) {
            // Outputs lie 20 apart starting at y 10, so output i is centred in its 20 high band:
            // 10, 30, and so on up to 1750.
            outputs[i] = port(demux, ElkPortSide.EAST, 10, 10 + 20 * i);
        }
        ElkPort chainEnd = outputs[0];
        // chainEnd moves to each new Gain's east port, so after the loop it is Gain25's output.
        for (int j = 1; j <= CHAIN; j++) {
            ElkNode gain = block(graph, "Gain" + j, "Gain", 30, 30);
            ElkGraphUtil.createSimpleEdge(chainEnd, port(gain, ElkPortSide.WEST, 0, 15));
            chainEnd = port(gain, ElkPortSide.EAST, 30, 15);
        }
        // For i = 0 the chain end is joined to Out1. Each i from 1 to 43 joins output 2i to
        // Out(i+1), so the last long edge leaves output 86 for Out44. The 71 blocks plus 43 edges
        // crossing 25 layers each give 71 + 1075 = 1146 nodes.
        for (int i = 0; i <= LONG_EDGES; i++) {
            ElkGraphUtil.createSimpleEdge(i == 0 ? chainEnd : outputs[2 * i],
                    port(outport(graph, i + 1), ElkPortSide.WEST, 0, 7));
        }
        return graph;
    }

    /**
     * The comparisons are strict, so blocks that only share a border do not overlap.
     */
    private static boolean overlap(final ElkNode a, final ElkNode b) {
        return a.getX() < b.getX() + b.getWidth() && b.getX() < a.getX() + a.getWidth()
                && a.getY() < b.getY() + b.getHeight() && b.getY() < a.getY() + a.getHeight();
    }

    @Test
    void largeDiagramTakesHeuristicOrderingAndBkPlacementAndIsStillLaidOut() {
        ElkNode graph = diagram();
        MesElkGraphConfigurator.configureElkGraph(graph, false, true, true);

        // Standard output is redirected to catch the fallback message and restored in finally, so
        // a throwing run does not leave it redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        LayoutRunnable runnable = new LayoutRunnable(graph);
        try {
            System.setOut(new PrintStream(log, true));
            runnable.run();
        } finally {
            System.setOut(out);
        }

        assertNull(runnable.getException());
        // The expected text is built from a new exception's message, so it follows that message's
        // wording.
        assertTrue(log.toString().contains(
                "Using heuristic P3 due to: " + new OrderProblemWouldTakeTooLongException().getMessage()), log.toString());
        assertTrue(graph.getProperty(InternalProperties.OLD_P4_USED));

        List<ElkNode> blocks = graph.getChildren();
        // Each unordered pair of blocks is checked once, with j starting after i.
        for (int i = 0; i < blocks.size(); i++) {
            for (int j = i + 1; j < blocks.size(); j++) {
                assertFalse(overlap(blocks.get(i), blocks.get(j)),
                        blocks.get(i).getIdentifier() + " overlaps " + blocks.get(j).getIdentifier());
            }
        }
        // Every contained edge must have been routed as one section, because the checks below read
        // a single polyline.
        for (ElkEdge edge : graph.getContainedEdges()) {
            assertEquals(1, edge.getSections().size(), edge.toString());
            KVectorChain points = ElkUtil.getPointsOfEdge(edge);
            // the points run from port centre to port centre; the route leaves and enters them horizontally
            assertEquals(points.getFirst().y, points.get(1).y, edge + " leaves its port vertically: " + points);
            assertEquals(points.getLast().y, points.get(points.size() - 2).y, edge + " enters its port vertically: " + points);
            for (int i = 0; i + 1 < points.size(); i++) {
                KVector a = points.get(i);
                KVector b = points.get(i + 1);
                assertTrue(a.x == b.x || a.y == b.y, edge + " has a diagonal segment: " + points);
            }
        }
    }
}

/*
 * Checks the interactive layout mode at two levels. Whole ELK graphs imported from a sample
 * drawing are laid out through LayoutRunnable and compared with their input positions, and a small
 * hand-built LGraph is passed through InteractiveCycleBreaker and then InteractiveLayerer
 * directly. The ELK tests snapshot the block bounds before layout, run layOutInteractively, and
 * share the edge checks in assertRouted. The LGraph test builds its nodes with node, edge and
 * port, which give every edge fresh east and west ports.
 */
package com.pelnotra.MoRe_elk.alg.layered;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesElkGraphConfigurator;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.p1cycles.InteractiveCycleBreaker;
import com.pelnotra.MoRe_elk.alg.layered.p2layers.InteractiveLayerer;
import com.pelnotra.MoRe_elk.core.math.ElkMath;
import com.pelnotra.MoRe_elk.core.math.ElkRectangle;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.math.KVectorChain;
import com.pelnotra.MoRe_elk.core.options.PortSide;
import com.pelnotra.MoRe_elk.core.util.BasicProgressMonitor;
import com.pelnotra.MoRe_elk.core.util.ElkUtil;
import com.pelnotra.MoRe_elk.core.util.ElkUtil.Segment;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.json.JsonFileToElkGraphConverter;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The interactive mode: layouts that keep the drawing's order, and its cycle breaking and layering.
 */
class InteractiveModeTest {

    /**
     * Runs the layout synchronously through run(). The runnable reports a failure through
     * getException rather than throwing, so the assertNull is what makes a failed layout fail the
     * test.
     */
    private static void layOutInteractively(final ElkNode graph) {
        MesElkGraphConfigurator.configureElkGraph(graph, true, false, false);
        LayoutRunnable runnable = new LayoutRunnable(graph);
        runnable.run();
        assertNull(runnable.getException());
    }

    /**
     * Matches the identifier's last path part together with its leading slash, so "Sum" does not
     * match an identifier that merely ends in those letters. get() throws if no child matches.
     */
    private static ElkNode block(final ElkNode graph, final String name) {
        return graph.getChildren().stream().filter(n -> n.getIdentifier().endsWith("/" + name)).findFirst().get();
    }

    /**
     * Copies the node's current geometry into a new rectangle, so a snapshot taken before layout
     * keeps the input values after the node has moved.
     */
    private static ElkRectangle bounds(final ElkNode n) {
        return new ElkRectangle(n.getX(), n.getY(), n.getWidth(), n.getHeight());
    }

    /**
     * Each edge has one section, leads from its source to its target port, bends at right angles
     * only and passes no block.
     */
    private static void assertRouted(final ElkNode graph) {
        for (ElkEdge edge : graph.getContainedEdges()) {
            // One section is required because getPointsOfEdge is read below as a single polyline
            // from source to target.
            assertEquals(1, edge.getSections().size());
            KVectorChain points = ElkUtil.getPointsOfEdge(edge);
            // Consecutive points are compared with exact equality, which holds for orthogonal
            // routes because each segment keeps one coordinate unchanged.
            for (int i = 0; i + 1 < points.size(); i++) {
                KVector a = points.get(i);
                KVector b = points.get(i + 1);
                assertTrue(a.x == b.x || a.y == b.y, "diagonal segment in " + points);
            }
            // Every block is checked, including the edge's own source and target.
            for (ElkNode block : graph.getChildren()) {
                assertFalse(ElkMath.intersects(bounds(block), points), points + " passes through " + block.getIdentifier());
            }
        }
    }

    @Test
    void keepsTheOrderOfTheDrawing() throws IOException {
        ElkNode graph = JsonFileToElkGraphConverter.importElkGraph("samples/hand-laid.json");
        // Input bounds are recorded per node before layout, since the layout overwrites the
        // positions that define the drawing's order.
        Map<ElkNode, ElkRectangle> input = new HashMap<>();
        graph.getChildren().forEach(n -> input.put(n, bounds(n)));

        layOutInteractively(graph);

        // Every ordered pair is compared, including a node with itself. That pair falls through
        // both branches because their strict comparisons fail.
        for (ElkNode a : graph.getChildren()) {
            for (ElkNode b : graph.getChildren()) {
                ElkRectangle inA = input.get(a);
                ElkRectangle inB = input.get(b);
                // Only a strict horizontal gap counts as "left of", and it must survive as a
                // strict gap after layout.
                if (inA.x + inA.width < inB.x) {
                    assertTrue(a.getX() + a.getWidth() < b.getX(), a.getIdentifier() + " left of " + b.getIdentifier());
                } else if (inA.x <= inB.x + inB.width && inB.x <= inA.x + inA.width && inA.y < inB.y) {
                    assertTrue(a.getY() + a.getHeight() <= b.getY(), a.getIdentifier() + " above " + b.getIdentifier());
                }
            }
        }
        assertRouted(graph);
        // the drawing has no crossing; the line from In2 to Sum passes below Gain
        for (ElkEdge e : graph.getContainedEdges()) {
            // Each pair is tried in both orders, and each edge is also paired with itself.
            for (ElkEdge f : graph.getContainedEdges()) {
                for (Segment s : ElkUtil.getSegments(e)) {
                    assertTrue(ElkUtil.getSegments(f).stream().noneMatch(s::crosses), e + " crosses " + f);
                }
            }
        }
    }

    @Test
    void routesTheEdgeToABlockDrawnLeftOfItsSource() throws IOException {
        ElkNode graph = JsonFileToElkGraphConverter.importElkGraph("samples/hand-laid.json");
        ElkNode sum = block(graph, "Sum");
        ElkNode out1 = block(graph, "Out1");
        // Moving Out1 to x -60 puts it left of every other block in the input, so keeping the
        // drawing's order forces its incoming edge to run backwards.
        out1.setLocation(-60, 60);

        layOutInteractively(graph);

        // only with its edge from Sum reversed can Out1 keep its layer left of all others
        assertTrue(out1.getX() + out1.getWidth() < block(graph, "In1").getX());
        // After layout the edge must still run from Sum's third port to Out1's first port, so the
        // reversal does not show in the result.
        ElkEdge edge = sum.getOutgoingEdgesTo(out1).get(0);
        assertSame(sum.getPorts().get(2), edge.getSources().get(0));
        assertSame(out1.getPorts().get(0), edge.getTargets().get(0));
        assertRouted(graph);
    }

    @Test
    void reversesBackwardEdgesAndPushesTargetsOutOfTheirSourcesLayer() {
        // Four 30 by 30 nodes are built. a at x 0..30 and b at 10..40 overlap horizontally, while
        // c and d share x 200.
        LGraph graph = new LGraph();
        LNode a = node(graph, 0, 0);
        LNode b = node(graph, 10, 50);
        LNode c = node(graph, 200, 0);
        LNode d = node(graph, 200, 50);
        LEdge ab = edge(a, b);
        LEdge ca = edge(c, a);
        LEdge dc = edge(d, c);

        // The cycle breaker runs first because the layerer works on the edges as they stand after
        // reversal.
        new InteractiveCycleBreaker().process(graph, new BasicProgressMonitor());
        new InteractiveLayerer().process(graph, new BasicProgressMonitor());

        // b starts right of a, so the edge from a to b points forward and is kept.
        assertFalse(ab.getProperty(InternalProperties.REVERSED));
        // c lies right of a; of d and c at the same x, c lies above
        assertTrue(ca.getProperty(InternalProperties.REVERSED));
        assertTrue(dc.getProperty(InternalProperties.REVERSED));
        // Reversal swaps the ends, so a is now the source of the edge that was built from c.
        assertSame(a, ca.getSourceNode());
        // a and b overlap, so b is pushed into c's layer; d follows c
        assertEquals(List.of(List.of(a), List.of(b, c), List.of(d)),
                graph.getLayers().stream().map(l -> l.getNodes()).toList());
        // The layerer must take every node out of the layerless list.
        assertTrue(graph.getLayerlessNodes().isEmpty());
    }

    /**
     * Nodes start in the layerless list, which the layerer empties, as the last assertion of the
     * test above checks.
     */
    private static LNode node(final LGraph graph, final double x, final double y) {
        LNode node = new LNode(graph);
        node.getPosition().set(x, y);
        node.getSize().set(30, 30);
        graph.getLayerlessNodes().add(node);
        return node;
    }

    /**
     * Each call makes new ports, so no two edges share a port.
     */
    private static LEdge edge(final LNode source, final LNode target) {
        LEdge edge = new LEdge();
        edge.setSource(port(source, PortSide.EAST));
        edge.setTarget(port(target, PortSide.WEST));
        return edge;
    }

    private static LPort port(final LNode node, final PortSide side) {
        LPort port = new LPort();
        port.setSide(side);
        port.setNode(node);
        return port;
    }
}

/*
 * Checks that splitting one long edge into dummy-node segments and joining them back gives the
 * same edge, now carrying the whole route. The test builds four layers with one edge from layer 0
 * to layer 3. It runs the long-edge splitter and checks the dummies and segments it creates. It
 * then places the dummies and adds bend points as if routing had run, and runs the joiner on the
 * same graph. Both processors work on the same original LEdge object: the splitter keeps it as the
 * first segment and the joiner hands it back to the real target.
 */
package com.pelnotra.MoRe_elk.alg.layered.intermediate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.options.PortSide;
import com.pelnotra.MoRe_elk.core.util.BasicProgressMonitor;

class LongEdgeSplitterJoinerTest {

    /**
     * Creates a port on the given side with a position relative to its node, then attaches it to
     * that node.
     */
    private static LPort port(final LNode node, final PortSide side, final double x, final double y) {
        LPort port = new LPort();
        port.setSide(side);
        port.getPosition().set(x, y);
        port.setNode(node);
        return port;
    }

    /**
     * Every node is 10 by 10, so a port at (10, 5) lies on the middle of its east side.
     */
    private static LNode node(final LGraph graph, final Layer layer, final double x, final double y) {
        LNode node = new LNode(graph);
        node.getPosition().set(x, y);
        node.getSize().set(10, 10);
        node.setLayer(layer);
        return node;
    }

    @Test
    void splitOverThreeLayersAndJoinRestoresTheEdgeWithItsRoute() throws InterruptedException {
        LGraph graph = new LGraph();
        for (int i = 0; i < 4; i++) {
            graph.getLayers().add(new Layer(graph));
        }
        List<Layer> layers = graph.getLayers();
        // Source port sits at (10, 5) and target port at (70, 20) in absolute terms; layers 1 and
        // 2 stay empty, so the edge spans three layer gaps and needs one dummy in each empty
        // layer.
        LPort source = port(node(graph, layers.get(0), 0, 0), PortSide.EAST, 10, 5);
        LPort target = port(node(graph, layers.get(3), 70, 15), PortSide.WEST, 0, 5);
        LEdge edge = new LEdge();
        edge.setSource(source);
        edge.setTarget(target);

        new LongEdgeSplitter().process(graph, new BasicProgressMonitor());

        // Index 0 works only because each middle layer holds exactly the one dummy the splitter
        // put there.
        LNode dummy1 = layers.get(1).getNodes().get(0);
        LNode dummy2 = layers.get(2).getNodes().get(0);
        assertEquals(LNode.NodeType.LONG_EDGE, dummy2.getType());
        // Every dummy carries both ends of the long edge; this line checks the source on the
        // second dummy and the next line checks the target on the first.
        assertSame(source, dummy2.getProperty(InternalProperties.LONG_EDGE_SOURCE));
        assertSame(target, dummy1.getProperty(InternalProperties.LONG_EDGE_TARGET));
        // The original edge is not replaced: its target now is the first dummy, and the test later
        // expects the same object to end at the real target again.
        assertSame(dummy1, edge.getTargetNode());
        LEdge middle = dummy1.getOutgoingEdgesAsList().get(0);
        LEdge last = dummy2.getOutgoingEdgesAsList().get(0);
        assertSame(target, last.getTarget());

        // A route as edge routing leaves it: it bends at the first dummy and runs straight through
        // the second one.
        dummy1.getPosition().set(30, 20);
        // Of the two dummy positions, (30, 20) is a bend of the route, while (50, 30) lies on the
        // straight run from (40, 30) to (60, 30).
        dummy2.getPosition().set(50, 30);
        edge.getBendPoints().add(new KVector(30, 5));
        middle.getBendPoints().add(new KVector(40, 20));
        middle.getBendPoints().add(new KVector(40, 30));
        last.getBendPoints().add(new KVector(60, 30));
        last.getBendPoints().add(new KVector(60, 20));
        // The junction point sits on the last segment, so the joiner has to move it onto the
        // joined edge.
        last.getProperty(LayeredOptions.JUNCTION_POINTS).add(new KVector(60, 25));

        new LongEdgeJoiner().process(graph, new BasicProgressMonitor());

        // The joiner removes the dummies, but the layers themselves remain, only empty.
        assertTrue(layers.get(1).getNodes().isEmpty() && layers.get(2).getNodes().isEmpty());
        assertSame(target, edge.getTarget());
        // Each end holds exactly one edge, so no segment edge is left behind on the source or the
        // target.
        assertEquals(List.of(edge), source.getOutgoingEdges());
        assertEquals(List.of(edge), target.getIncomingEdges());
        // The expected order is the first segment's bend, then the first dummy's position, then
        // the middle and last segments' bends; (50, 30) is not in it.
        assertEquals(List.of(new KVector(30, 5), new KVector(30, 20), new KVector(40, 20), new KVector(40, 30),
                new KVector(60, 30), new KVector(60, 20)), edge.getBendPoints());
        assertEquals(List.of(new KVector(60, 25)), edge.getProperty(LayeredOptions.JUNCTION_POINTS));
    }
}

/*
 * Exercises the orthogonal edge router on small two-layer graphs and checks the bend points,
 * junction points and label positions it leaves on the edges. The helpers build the pieces. Nodes
 * are 30 by 40 and are placed at a given y in a layer. Ports get a side and a position relative to
 * their node, and edges connect two ports. Each test fills the shared graph, calls process once
 * and then reads the results. The route helper adds the absolute port anchors around the bend
 * points, so assertOrthogonal also checks the first and last segments.
 */
package com.pelnotra.MoRe_elk.alg.layered.p5edges;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LLabel;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.math.KVectorChain;
import com.pelnotra.MoRe_elk.core.options.PortSide;
import com.pelnotra.MoRe_elk.core.util.BasicProgressMonitor;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OrthogonalEdgeRouterTest {

    /**
     * JUnit Jupiter creates a new test instance per method by default, so each test starts from an
     * empty graph.
     */
    private final LGraph graph = new LGraph();

    /**
     * Only y is set here. The first test expects the right layer's x to be moved far enough that
     * the edge tracks fit between the layers.
     */
    private LNode node(final Layer layer, final double y) {
        LNode node = new LNode(graph);
        node.setLayer(layer);
        node.getPosition().y = y;
        node.getSize().set(30, 40);
        return node;
    }

    /**
     * The position is relative to the node. On a 30-wide node, (30, 20) on the EAST side sits on
     * the right border, 20 below the top.
     */
    private static LPort port(final LNode node, final PortSide side, final double x, final double y) {
        LPort port = new LPort();
        port.setNode(node);
        port.setSide(side);
        port.getPosition().set(x, y);
        return port;
    }

    private static LEdge edge(final LPort source, final LPort target) {
        LEdge edge = new LEdge();
        edge.setSource(source);
        edge.setTarget(target);
        return edge;
    }

    /** The whole route of the edge, from port to port. */
    private static KVectorChain route(final LEdge edge) {
        // The source anchor goes in front and the target anchor at the end, so an edge without
        // bend points still yields one segment to check.
        KVectorChain points = new KVectorChain(edge.getBendPoints());
        points.addFirst(edge.getSource().getAbsoluteAnchor());
        points.addLast(edge.getTarget().getAbsoluteAnchor());
        return points;
    }

    private static void assertOrthogonal(final LEdge edge) {
        KVectorChain points = route(edge);
        // The bound i + 1 < size stops at the last pair. The check uses exact == on doubles, so a
        // segment passes only if its two points share an x or a y exactly.
        for (int i = 0; i + 1 < points.size(); i++) {
            KVector a = points.get(i);
            KVector b = points.get(i + 1);
            assertTrue(a.x == b.x || a.y == b.y, "diagonal segment in " + points);
        }
    }

    @Test
    void sharesOneTrackPerSourcePortAndSeparatesTracksOfDifferentSources() {
        Layer left = new Layer(graph);
        Layer right = new Layer(graph);
        graph.getLayers().addAll(List.of(left, right));
        LPort a = port(node(left, 0), PortSide.EAST, 30, 20);
        LPort b = port(node(left, 100), PortSide.EAST, 30, 20);
        LNode c = node(right, 60);
        LNode d = node(right, 160);
        LEdge ac = edge(a, port(c, PortSide.WEST, 0, 20));
        LEdge ad = edge(a, port(d, PortSide.WEST, 0, 10));
        LEdge bd = edge(b, port(d, PortSide.WEST, 0, 30));

        new OrthogonalEdgeRouter().process(graph, new BasicProgressMonitor());

        List.of(ac, ad, bd).forEach(OrthogonalEdgeRouterTest::assertOrthogonal);
        // The absolute port heights are: a at 20, b at 120, c's port at 80, d's ports at 170 and
        // 190. So ac runs 20→80, ad runs 20→170 and bd runs 120→190.
        double trackA = ac.getBendPoints().getFirst().x;
        double trackB = bd.getBendPoints().getFirst().x;
        // Edges that leave the same port a share one vertical track.
        assertEquals(trackA, ad.getBendPoints().getFirst().x);
        // Trace why b's track must be left of a's. bd runs horizontally at y=120 out to trackB,
        // while a's track spans y 20 to 170. If trackB were right of trackA, that horizontal would
        // cut through a's track.
        assertNotEquals(trackA, trackB);
        // with b's track left of a's, no segments cross
        assertTrue(trackB < trackA);
        // both tracks and the spacing to the layers fit between the layers
        assertTrue(c.getPosition().x - 30 >= 3 * graph.getProperty(
                LayeredOptions.SPACING_EDGE_EDGE_OR_EDGE_NODE_BETWEEN_LAYERS_ADAPTIVE_LOWER_BOUND));
        // The junction lies where ac turns off the shared track, at c's top (60) plus its port
        // offset (20). bd shares no track, so it has no junction.
        assertEquals(new KVector(trackA, 80), ac.getProperty(LayeredOptions.JUNCTION_POINTS).getFirst());
        assertTrue(bd.getProperty(LayeredOptions.JUNCTION_POINTS).isEmpty());
    }

    @Test
    void entersNorthPortsFromAboveAndDetoursAroundPortsFacingAway() {
        Layer left = new Layer(graph);
        Layer right = new Layer(graph);
        graph.getLayers().addAll(List.of(left, right));
        LNode source = node(left, 100);
        LNode target = node(right, 100);
        // a north port, and a reversed edge from a west port to an east port
        LEdge toNorth = edge(port(source, PortSide.EAST, 30, 20), port(target, PortSide.NORTH, 15, 0));
        LEdge reversed = edge(port(source, PortSide.WEST, 0, 30), port(target, PortSide.EAST, 30, 30));

        new OrthogonalEdgeRouter().process(graph, new BasicProgressMonitor());

        assertOrthogonal(toNorth);
        assertOrthogonal(reversed);
        // The last bend point sits straight above the north port, so the final segment drops
        // vertically into the port from above the node.
        KVector aboveTarget = toNorth.getBendPoints().getLast();
        assertEquals(target.getPosition().x + 15, aboveTarget.x);
        assertTrue(aboveTarget.y < target.getPosition().y);
        // the reversed edge leaves westwards and enters from the east
        assertTrue(reversed.getBendPoints().getFirst().x < source.getPosition().x);
        assertTrue(reversed.getBendPoints().getLast().x > target.getPosition().x + 30);
    }

    @Test
    void makesRoomForTheLabelOfAnEdgeLeavingAWestPort() {
        Layer left = new Layer(graph);
        Layer right = new Layer(graph);
        graph.getLayers().addAll(List.of(left, right));
        LNode target = node(left, 0);
        LNode source = node(right, 0);
        // The source is in the right layer and the target in the left one, so the edge runs
        // leftwards between the layers. Its 60 by 12 label must fit in that gap.
        LEdge edge = edge(port(source, PortSide.WEST, 0, 20), port(target, PortSide.EAST, 30, 20));
        LLabel label = new LLabel();
        label.getSize().set(60, 12);
        edge.getLabels().add(label);

        new OrthogonalEdgeRouter().process(graph, new BasicProgressMonitor());

        // the label stands left of the source port, clear of the node in the layer before
        assertTrue(label.getPosition().x >= target.getPosition().x + 30, label.getPosition() + " overlaps the target");
    }
}

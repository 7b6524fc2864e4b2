/*
 * Tests LNode queries on three setups built in a shared LGraph. The first covers the dummies
 * WideNodeSplitter makes from a wide node with a left label margin, the second the neighbours and
 * distances of nodes placed in a layer, and the third feedback loop membership after
 * FeedbackLoopProcessor. node makes 40 high nodes in the layerless list. connect joins two nodes
 * through a new east port on the source's right edge and a new west port at x 0 on the target.
 */
package com.pelnotra.MoRe_elk.alg.layered.graph;

import com.pelnotra.MoRe_elk.alg.layered.intermediate.FeedbackLoopProcessor;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.widenodesplitting.WideNodeSplitter;
import com.pelnotra.MoRe_elk.core.options.PortSide;
import com.pelnotra.MoRe_elk.core.util.BasicProgressMonitor;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LNodeQueriesTest {

    private final LGraph graph = new LGraph();

    private LNode node(final double width) {
        LNode node = new LNode(graph);
        node.getSize().x = width;
        node.getSize().y = 40;
        graph.getLayerlessNodes().add(node);
        return node;
    }

    private static LPort port(final LNode node, final PortSide side, final double x) {
        LPort port = new LPort();
        port.setSide(side);
        port.getPosition().x = x;
        port.setNode(node);
        return port;
    }

    /**
     * The edge is not returned; tests reach it only through the nodes' ports.
     */
    private static void connect(final LNode source, final LNode target) {
        LEdge edge = new LEdge();
        edge.setSource(port(source, PortSide.EAST, source.getSize().x));
        edge.setTarget(port(target, PortSide.WEST, 0));
    }

    @Test
    void dummiesOfASplitWideNodeKnowTheirChainAndLabelParts() {
        LNode source = node(20);
        LNode wide = node(200);
        LNode target = node(20);
        connect(source, wide);
        connect(wide, target);
        // as if the label merger had widened the node by a 60 wide label on its left
        wide.getLabelMargin().left = 60;

        // Splitting runs over the whole graph, but only wide is split; source and target, each 20
        // wide, stay single.
        new WideNodeSplitter(graph).splitNodes();

        // width 200, 30 wide dummies standing for 50 each: stretches 0, 50, 100, 150
        List<LNode> dummies = wide.getWideNodeDummies();
        assertEquals(4, dummies.size());
        LNode second = dummies.get(1);
        // Every dummy knows both ends of the chain and the node it came from, and the last dummy
        // has no next one.
        assertSame(dummies.get(0), second.getFirstWideNodeDummy());
        assertSame(dummies.get(3), second.getLastWideNodeDummy());
        assertSame(wide, second.getTrueNode());
        assertSame(dummies.get(2), second.getNextWideNodeDummy());
        assertNull(dummies.get(3).getNextWideNodeDummy());
        assertTrue(dummies.get(0).isFirstWideNodeDummy() && !second.isFirstWideNodeDummy());
        assertTrue(second.isNonLastWideNodeDummy() && !dummies.get(3).isNonLastWideNodeDummy());

        // the inner chain ports do not count: the dummies share the wide node's two ports
        assertEquals(2, second.getTruePorts().size());
        assertEquals(Arrays.asList(source), second.getTrueSourceNodes());
        assertEquals(Arrays.asList(target), second.getTrueTargetNodes());
        assertEquals(2, second.getTrueConnectedNodes().size());

        // the first dummy (0..30) lies within the label; the second holds the label's last 10
        assertSame(second, dummies.get(0).getFirstNonLabelOfWideNodes());
        assertTrue(second.isFirstNonLabelWideNodeDummy());
        assertEquals(10, second.getLeftLabelWidth(), 1e-9);
        // Of the four dummies only the first lies fully inside the 60 wide label, which leaves 3.
        assertEquals(3, second.getNumNonLabelWideNodeDummies());
        assertSame(dummies.get(3), second.getLastNonLabelWideNodeDummy());

        // a node that was not split stands for itself
        assertSame(source, source.getFirstWideNodeDummy());
        assertSame(source, source.getLastWideNodeDummy());
        // An unsplit node counts as one non-label dummy, itself.
        assertEquals(1, source.getNumNonLabelWideNodeDummies());
    }

    @Test
    void nodesKnowTheirNeighboursAndDistancesInTheLayer() {
        Layer layer = new Layer(graph);
        Layer other = new Layer(graph);
        graph.getLayers().addAll(Arrays.asList(layer, other));
        LNode a = node(20);
        LNode b = node(20);
        LNode c = node(20);
        a.setLayer(layer);
        b.setLayer(layer);
        // setLayer with an index inserts c at position 1, between a and b, instead of appending
        // it.
        c.setLayer(1, layer);

        assertEquals(Arrays.asList(a, c, b), layer.getNodes());
        assertEquals(1, c.getIndex());
        assertSame(a, c.getUpperNeighbor());
        assertSame(b, c.getLowerNeighbor());
        assertFalse(a.hasUpperNeighbor());
        assertNull(b.getLowerNeighbor());

        c.getPosition().y = 70;
        // top-top distance 70; at least the height 40 and the minimal spacing 5
        assertEquals(70, a.getTopTopDistanceToLowerNeighbor(), 1e-9);
        assertEquals(45, a.getMinTopTopDistanceToLowerNeighbor(), 1e-9);

        // Moving b to the other layer and taking c out of any layer leaves a alone, and c's index
        // becomes -1.
        b.setLayer(other);
        c.setLayer(null);
        assertEquals(Arrays.asList(a), layer.getNodes());
        assertEquals(Arrays.asList(b), other.getNodes());
        assertEquals(-1, c.getIndex());
        assertNull(a.getLowerNeighbor());
    }

    @Test
    void feedbackLoopMembershipFollowsTheLoopsFound() throws InterruptedException {
        LNode a = node(20);
        LNode b = node(20);
        LNode c = node(20);
        // a and b form a cycle, while the edge from c into a lies on no loop.
        connect(a, b);
        connect(b, a);
        connect(c, a);

        new FeedbackLoopProcessor().process(graph, new BasicProgressMonitor());

        assertTrue(a.isInSameFeedbackLoopAs(b));
        assertFalse(a.isInSameFeedbackLoopAs(c));
        // a's only outgoing edge goes to b and lies on the loop. c's only outgoing edge, to a,
        // lies on none.
        assertTrue(a.allOutgoingEdgesArePartOfFeedbackLoops());
        assertFalse(c.allOutgoingEdgesArePartOfFeedbackLoops());
    }
}

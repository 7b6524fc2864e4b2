package com.pelnotra.MoRe_elk.alg.layered.intermediate;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.math.KVectorChain;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the long edge dummies back into the edges they were split from. The edge that enters a
 * dummy is kept and leads on to the target of the edge that leaves it; its route passes the
 * dummy's ports, and it takes over the bend points and junction points of the edge that leaves.
 * A dummy that merged several long edges has as many incoming as outgoing edges; they are joined
 * pairwise in the order of the dummy's edge lists.
 *
 * <dl>
 *   <dt>Precondition:</dt><dd>a layered graph with routed edges</dd>
 *   <dt>Postcondition:</dt><dd>no long edge dummies are left in the layers</dd>
 * </dl>
 */
public final class LongEdgeJoiner implements ILayoutProcessor<LGraph> {

    @Override
    public void process(final LGraph graph, final IElkProgressMonitor monitor) {
        monitor.begin("Joining long edges", 1);
        // From left to right, so the edge that leaves the source port of a long edge survives and
        // reaches each further dummy of its chain before that dummy is joined.
        for (Layer layer : graph.getLayers()) {
            // Iterates over a copy, because joinAt takes the dummy out of the layer.
            for (LNode node : new ArrayList<>(layer.getNodes())) {
                if (node.getType() == LNode.NodeType.LONG_EDGE) {
                    joinAt(node);
                }
            }
        }
        monitor.done();
    }

    private static void joinAt(final LNode dummy) {
        List<LEdge> incoming = dummy.getIncomingEdgesAsList();
        List<LEdge> outgoing = dummy.getOutgoingEdgesAsList();
        // Only as many pairs are joined as the shorter of the two lists holds.
        for (int i = 0; i < Math.min(incoming.size(), outgoing.size()); i++) {
            join(incoming.get(i), outgoing.get(i));
        }
        dummy.setLayer(null);
    }

    private static void join(final LEdge in, final LEdge out) {
        KVectorChain points = in.getBendPoints();
        KVector next = out.getBendPoints().isEmpty() ? out.getTarget().getAbsoluteAnchor() : out.getBendPoints().getFirst();
        KVector last = points.isEmpty() ? in.getSource().getAbsoluteAnchor() : points.getLast();
        KVector entry = in.getTarget().getAbsoluteAnchor();
        KVector exit = out.getSource().getAbsoluteAnchor();
        // If both ports of the dummy share one anchor, that point is considered only once.
        if (!entry.equals(exit)) {
            last = addUnlessStraight(points, last, entry, exit);
        }
        // Example: the route starts at (0,0), the dummy is entered at (50,0) and left at (60,0),
        // and the next point is (60,40). (50,0) lies on the straight line from (0,0) to (60,0) and
        // is skipped; (60,0) is a bend and is added.
        addUnlessStraight(points, last, exit, next);
        points.addAll(out.getBendPoints());

        KVectorChain junctionPoints = in.getProperty(LayeredOptions.JUNCTION_POINTS);
        out.getProperty(LayeredOptions.JUNCTION_POINTS).stream()
                .filter(p -> !junctionPoints.contains(p))
                .forEach(junctionPoints::add);

        in.setTarget(out.getTarget());
        // Detached from both ports, the leaving edge drops out of the graph; the entering edge now
        // ends where it did, which may be the next dummy of the chain.
        out.setSource(null);
        out.setTarget(null);
    }

    /**
     * Adds a point where the route bends at it; a point on the straight line from its predecessor
     * to its successor is left out.
     *
     * @return the point the route now ends with
     */
    private static KVector addUnlessStraight(final KVectorChain points, final KVector prev, final KVector p,
            final KVector next) {
        // A point equal to its predecessor or successor is dropped as well.
        if (p.equals(prev) || p.equals(next) || prev.x == p.x && p.x == next.x || prev.y == p.y && p.y == next.y) {
            return prev;
        }
        points.add(p);
        return p;
    }
}

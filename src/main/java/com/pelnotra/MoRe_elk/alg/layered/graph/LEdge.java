package com.pelnotra.MoRe_elk.alg.layered.graph;

import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.core.math.KVectorChain;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A directed edge between two ports of the layered graph, with bend points (absolute
 * coordinates), labels and, while the edge stands for several combined ones, those edges.
 * <p>
 * A long edge spanning several layers is split into a chain of edges through dummy nodes of type
 * {@link LNode.NodeType#LONG_EDGE}; the "skipping long edges" queries follow such a chain to the
 * port where it really starts or ends.
 * </p>
 */
public class LEdge extends LGraphElement {

    /**
     * Fixed serialization id for edges that are written out with their graph.
     */
    private static final long serialVersionUID = 1429497419118554817L;

    /** the source port. */
    private LPort source;
    /** the target port. */
    private LPort target;
    /** the bend points. */
    private final KVectorChain bendPoints = new KVectorChain();
    /** the labels. */
    private final List<LLabel> labels = new ArrayList<>();
    /** the edges this edge stands for while they are combined. */
    private final List<LEdge> combinedEdges = new ArrayList<>();

    /* ==============================================================
     * Ends
     */

    /** @return the source port, or {@code null} */
    public LPort getSource() {
        return source;
    }

    /**
     * Sets the source port: the edge leaves the outgoing edges of the old source port and is
     * appended to those of the new one.
     *
     * @param port the new source port, or {@code null} to detach the edge at its source
     */
    public void setSource(final LPort port) {
        // The edge must leave the old port's list before the field changes, or that port would
        // keep listing it. Setting the same port again moves the edge to the end of that port's
        // list.
        if (source != null) {
            source.getOutgoingEdges().remove(this);
        }
        source = port;
        if (port != null) {
            port.getOutgoingEdges().add(this);
        }
    }

    /** @return the target port, or {@code null} */
    public LPort getTarget() {
        return target;
    }

    /**
     * Sets the target port: the edge leaves the incoming edges of the old target port and is
     * appended to those of the new one.
     *
     * @param port the new target port, or {@code null} to detach the edge at its target
     */
    public void setTarget(final LPort port) {
        // Same order as in setSource: drop the edge from the old port's incoming list first, then
        // append it to the new one.
        if (target != null) {
            target.getIncomingEdges().remove(this);
        }
        target = port;
        if (port != null) {
            port.getIncomingEdges().add(this);
        }
    }

    /** Returns the target port if {@code forward}, else the source port. */
    public LPort getPort(final boolean forward) {
        return forward ? target : source;
    }

    /** @return the node of the source port */
    public LNode getSourceNode() {
        // Both ends must be set, because a null source or target throws here and in the side and
        // node queries below.
        return source.getNode();
    }

    /** @return the node of the target port */
    public LNode getTargetNode() {
        return target.getNode();
    }

    /** Returns the target node if {@code forward}, else the source node. */
    public LNode getNode(final boolean forward) {
        return getPort(forward).getNode();
    }

    /** @return the side of the source port */
    public PortSide getSourceSide() {
        return source.getSide();
    }

    /** @return the side of the target port */
    public PortSide getTargetSide() {
        return target.getSide();
    }

    /** Returns whether the edge leaves a port on side {@code from} and enters one on side {@code to}. */
    public boolean isFromTo(final PortSide from, final PortSide to) {
        return getSourceSide() == from && getTargetSide() == to;
    }

    /** Returns whether the node is the source or the target node of the edge. */
    public boolean isConnectedTo(final LNode node) {
        return getSourceNode() == node || getTargetNode() == node;
    }

    /** Returns whether the edge starts or ends at the node or at one of its wide node dummies. */
    public boolean isConnectedToAnyWideNodeDummyOrNodeItself(final LNode node) {
        // For a node that was not split, the list holds only the node, so this works like
        // isConnectedTo.
        List<LNode> parts = node.getWideNodeDummiesOrNodeItself();
        return parts.contains(getSourceNode()) || parts.contains(getTargetNode());
    }

    /* ==============================================================
     * Long edges
     */

    /**
     * Follows the chain of long-edge dummies from this edge in the given direction and returns the
     * port of the first node that is not such a dummy.
     *
     * @param forward {@code true} towards the target, {@code false} towards the source
     * @return the port where the long edge really ends or starts
     */
    public LPort getPortSkippingLongEdges(final boolean forward) {
        LEdge edge = this;
        // Each long-edge dummy is expected to have an edge in this direction. Only the first one
        // is followed.
        while (edge.getNode(forward).isLongEdge()) {
            edge = edge.getNode(forward).getEdges(forward).get(0);
        }
        return edge.getPort(forward);
    }

    /** @return the port where the long edge this edge belongs to really starts */
    public LPort getSourceSkippingLongEdges() {
        return getPortSkippingLongEdges(false);
    }

    /**
     * Returns whether the edge enters a long-edge dummy in parallel to an earlier edge from the same
     * source port, as happens when merged dummies take over the edges of each other. Only the first
     * of such parallel edges is not a double edge.
     *
     * @return whether this is a second (third, ...) edge from its source port into the same dummy
     */
    public boolean isDoubleEdgeToLongEdgeDummy() {
        LNode targetNode = getTargetNode();
        if (!targetNode.isLongEdge()) {
            return false;
        }
        // The list order decides: setSource appends, so the edge that was connected first comes
        // first and is the only one not counted as double.
        for (LEdge edge : source.getOutgoingEdges()) {
            if (edge == this) {
                return false;
            }
            if (edge.getTargetNode() == targetNode) {
                return true;
            }
        }
        return false;
    }

    /* ==============================================================
     * Kinds of edges
     */

    /** @return whether source and target node lie in the same layer */
    public boolean isInLayerEdge() {
        // An edge at a layerless node is never an in-layer edge, even when both ends are
        // layerless.
        Layer layer = getSourceNode().getLayer();
        return layer != null && layer == getTargetNode().getLayer();
    }

    /** @return whether the edge runs from one layer to another, i.e. is no in-layer edge */
    public boolean isHorizontal() {
        // This is also true for edges whose nodes have no layer yet.
        return !isInLayerEdge();
    }

    /** @return whether the edge joins two dummies of a split wide node */
    public boolean isInnerWideNodeEdge() {
        return source.isWideNodeInnerPort();
    }

    /* ==============================================================
     * Split edges: several edges leave one port towards different ports of the next layer. Their
     * target ports are ordered from top to bottom by the order of their nodes in the layer and,
     * within a node, by their y coordinate.
     */

    /**
     * Returns the distinct target ports of the edges leaving this edge's source port towards the
     * layer of this edge's target, from top to bottom. Empty for an in-layer edge.
     */
    private List<LPort> getSplitTargetPortsTopToBottom() {
        // The target must be set before the check below, because its node is read first.
        Layer targetLayer = getTargetNode().getLayer();
        if (isInLayerEdge()) {
            return new ArrayList<>();
        }
        // distinct() counts several edges into one port only once. Ties in node index are broken
        // by the port's y. Example: ports a (node 1, y 5), b (node 1, y 2) and c (node 0) sort to
        // c, b, a.
        return source.getOutgoingEdges().stream().map(LEdge::getTarget)
                .filter(p -> p.getNode().getLayer() == targetLayer).distinct()
                .sorted(Comparator.comparingInt((LPort p) -> p.getNode().getIndex())
                        .thenComparingDouble(p -> p.getPosition().y))
                .collect(Collectors.toList());
    }

    /**
     * Position of this edge's target among the split target ports, counted from the top or from the
     * bottom; -1 if the edge is not split.
     */
    private int getSplitIndex(final boolean fromBottom) {
        List<LPort> ports = getSplitTargetPortsTopToBottom();
        // Fewer than two distinct target ports means the edge is not split, for example two edges
        // from one port into the same port.
        if (ports.size() < 2) {
            return -1;
        }
        // Example: for ports [a, b, c] and target c, the index from the top is 2 and the index
        // from the bottom is 0.
        int ix = ports.indexOf(target);
        return fromBottom ? ports.size() - 1 - ix : ix;
    }

    /** @return whether the edge is a split edge leading to the highest of the split target ports */
    public boolean isSplitEdgeToHighestPort() {
        return getSplitIndex(false) == 0;
    }

    /** @return whether the edge is a split edge leading to the lowest of the split target ports */
    public boolean isSplitEdgeToLowestPort() {
        return getSplitIndex(true) == 0;
    }

    /** @return whether the edge is a split edge leading neither to the highest nor the lowest port */
    public boolean isSplitEdgeToMiddlePort() {
        // This is only possible with at least three distinct target ports.
        return isSplitEdgeToNonHighestPort() && isSplitEdgeToNonLowestPort();
    }

    /** @return whether the edge is a split edge not leading to the highest port */
    public boolean isSplitEdgeToNonHighestPort() {
        return getSplitIndex(false) > 0;
    }

    /** @return whether the edge is a split edge not leading to the lowest port */
    public boolean isSplitEdgeToNonLowestPort() {
        return getSplitIndex(true) > 0;
    }

    /* ==============================================================
     * Reversal
     */

    /**
     * Reverses the edge: source and target swap, and {@link InternalProperties#REVERSED} is toggled,
     * so reversing twice restores the edge and its flag.
     *
     * @param graph the graph containing the edge
     * @param adaptPorts whether the ends should move to other ports; every caller keeps the two
     *            ports ({@code false}), which is all this method does
     */
    public void reverse(final LGraph graph, final boolean adaptPorts) {
        LPort oldSource = source;
        // The setters keep both ports' edge lists in step. Each end is moved with its own setter,
        // so the edge changes lists at both ports.
        setSource(target);
        setTarget(oldSource);
        // A missing flag counts as false, so the first reversal sets it to true.
        setProperty(InternalProperties.REVERSED, !Boolean.TRUE.equals(getProperty(InternalProperties.REVERSED)));
    }

    /* ==============================================================
     * Geometry and labels
     */

    /** @return the live list of bend points, from source to target */
    public KVectorChain getBendPoints() {
        return bendPoints;
    }

    /** @return the live list of labels */
    public List<LLabel> getLabels() {
        return labels;
    }

    /** @return the live list of edges this edge stands for while they are combined */
    public List<LEdge> getCombinedEdges() {
        return combinedEdges;
    }

    @Override
    public String toString() {
        return "E(" + source + " -> " + target + ")";
    }
}

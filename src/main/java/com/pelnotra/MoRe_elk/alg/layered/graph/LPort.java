package com.pelnotra.MoRe_elk.alg.layered.graph;

import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A port of a node in the layered graph. Its position is relative to the node, its anchor (where
 * edges attach) relative to the port position. The lists of incoming and outgoing edges are kept
 * by {@link LEdge#setSource(LPort)} and {@link LEdge#setTarget(LPort)}; callers only read them.
 * <p>
 * "True" nodes are the nodes that dummies stand for: all dummies of a split wide node have one
 * true node (see {@link LNode#getTrueNode()}).
 * </p>
 */
public class LPort extends LShape {

    private static final long serialVersionUID = -3406558719744943360L;

    /** the owning node. */
    private LNode owner;
    /** the side of the node the port lies on. */
    private PortSide side = PortSide.UNDEFINED;
    /** the point where edges attach, relative to the port position. */
    private final KVector anchor = new KVector();
    /** edges that end at this port. */
    private final List<LEdge> incomingEdges = new ArrayList<>();
    /** edges that start at this port. */
    private final List<LEdge> outgoingEdges = new ArrayList<>();
    /** whether the label merger moved a label of an edge starting here into the node. */
    private boolean labelWasRemovedByLabelMerger;

    /* ==============================================================
     * Node, side, position
     */

    /** @return the owning node, or {@code null} */
    public LNode getNode() {
        return owner;
    }

    /**
     * Moves the port to another node: it leaves the port list of its current node and is appended
     * to the one of the new node.
     *
     * @param node the new owner, or {@code null} to detach the port
     */
    public void setNode(final LNode node) {
        // Leaving the old node's list first keeps a port in at most one list. Passing the current
        // node again removes the port and appends it, so it moves to the end and getIndex changes.
        if (owner != null) {
            owner.getPorts().remove(this);
        }
        owner = node;
        if (node != null) {
            node.getPorts().add(this);
        }
    }

    /**
     * Returns the side of the node the port lies on. A port whose side was never set takes it from
     * its edges: {@link PortSide#EAST} when edges only leave it, {@link PortSide#WEST} when they
     * only enter it (so the inner ports that join the dummies of a wide node lie on the sides their
     * edges run to).
     *
     * @return the side; {@link PortSide#UNDEFINED} if neither set nor implied
     */
    public PortSide getSide() {
        // The derived side is computed on each call and never stored, so it follows the edges as
        // they are added or removed. A port with both incoming and outgoing edges, or with none,
        // stays UNDEFINED.
        if (side == PortSide.UNDEFINED) {
            if (incomingEdges.isEmpty() && !outgoingEdges.isEmpty()) {
                return PortSide.EAST;
            }
            if (outgoingEdges.isEmpty() && !incomingEdges.isEmpty()) {
                return PortSide.WEST;
            }
        }
        return side;
    }

    /** @param side the side of the node the port lies on */
    public void setSide(final PortSide side) {
        this.side = side;
    }

    /** Returns whether the port lies on the given side. */
    public boolean isOnSide(final PortSide portSide) {
        // This goes through getSide, so a side implied by the edges counts as well.
        return getSide() == portSide;
    }

    /** @return whether the port lies on the top or bottom side of its node */
    public boolean isNorthOrSouthPort() {
        PortSide s = getSide();
        return s == PortSide.NORTH || s == PortSide.SOUTH;
    }

    /** @return whether the port joins two dummies of a split wide node */
    public boolean isWideNodeInnerPort() {
        // An unset property reads as null, which counts as false here.
        return Boolean.TRUE.equals(getProperty(InternalProperties.WIDE_NODE_INNER_PORT));
    }

    /** @return the anchor, relative to the port position; the vector itself */
    public KVector getAnchor() {
        return anchor;
    }

    /** @return a new vector: node position plus port position plus anchor */
    public KVector getAbsoluteAnchor() {
        // The owner must not be null. The sum is a new vector, so adding the anchor leaves the
        // node position unchanged. For example, node (10, 20), port (0, 5) and anchor (2, 3) give
        // (12, 28).
        return KVector.sum(owner.getPosition(), getPosition()).add(anchor);
    }

    /** @return the index of the port in its node's port list, -1 without a node */
    public int getIndex() {
        return owner == null ? -1 : owner.getPorts().indexOf(this);
    }

    /**
     * @return the index of the port among the true ports on its side of its true node, ordered from
     *         top to bottom
     */
    public int getTrueSideIndex() {
        // The owner must not be null. The side may be the one implied by the edges.
        return owner.getTruePortsSortedTopToBottom(getSide()).indexOf(this);
    }

    /** @return the dummy node standing for this north or south port, or {@code null} */
    public LNode getPortDummyNode() {
        return getProperty(InternalProperties.PORT_DUMMY);
    }

    /* ==============================================================
     * Order of the ports of one node (by their y coordinate)
     */

    /** Returns whether this port lies lower than the other port of the same node. */
    public boolean isBelow(final LPort other) {
        // Positions are relative to the node, so these comparisons only mean something for ports
        // of one node.
        return getPosition().y > other.getPosition().y;
    }

    /** Returns whether this port lies lower than the other port of the same node, or level with it. */
    public boolean isBelowOrEqual(final LPort other) {
        return getPosition().y >= other.getPosition().y;
    }

    /** Returns whether this port lies higher than the other port of the same node, or level with it. */
    public boolean isAboveOrEqual(final LPort other) {
        return getPosition().y <= other.getPosition().y;
    }

    /** Returns whether both ports belong to the same node. */
    public boolean isOnSameNodeAs(final LPort other) {
        // Two detached ports count as being on the same node, since both owners are null.
        return owner == other.owner;
    }

    /** Returns whether both ports belong to the same true node. */
    public boolean isOnSameTrueNodeAs(final LPort other) {
        // Both ports need an owner.
        return owner.getTrueNode() == other.owner.getTrueNode();
    }

    /**
     * @param other a port
     * @return whether both ports lie on the same side of the same true node with no other true
     *         port between them
     */
    public boolean isNeighborOf(final LPort other) {
        // The cheap side check runs first, so the index lookups only run for candidates on the
        // same side.
        return other != this && getSide() == other.getSide() && isOnSameTrueNodeAs(other)
                && Math.abs(getTrueSideIndex() - other.getTrueSideIndex()) == 1;
    }

    /** @return whether no other true port lies on the side of the true node this port lies on */
    public boolean isOnlyPortOnSide() {
        // The port counts itself, so a size of 1 means no other true port shares the side.
        return owner.getTruePorts(getSide()).size() == 1;
    }

    /* ==============================================================
     * Edges
     */

    /** @return the live list of edges ending here; change it only through {@link LEdge} */
    public List<LEdge> getIncomingEdges() {
        return incomingEdges;
    }

    /** @return the live list of edges starting here; change it only through {@link LEdge} */
    public List<LEdge> getOutgoingEdges() {
        return outgoingEdges;
    }

    /** @return a new list of the incoming, then the outgoing edges */
    public List<LEdge> getConnectedEdges() {
        // This is a copy, so a caller may change it without touching the port's edge lists.
        List<LEdge> edges = new ArrayList<>(incomingEdges);
        edges.addAll(outgoingEdges);
        return edges;
    }

    /** @return the incoming, then the outgoing edges */
    public Stream<LEdge> getConnectedEdgesAsStream() {
        return getConnectedEdges().stream();
    }

    /** @return the number of connected edges */
    public int getDegree() {
        return incomingEdges.size() + outgoingEdges.size();
    }

    /** @return whether any edge is connected */
    public boolean hasEdges() {
        return getDegree() > 0;
    }

    /** @return whether an edge ends here */
    public boolean hasIncomingEdges() {
        return !incomingEdges.isEmpty();
    }

    /** @return whether an edge starts here */
    public boolean hasOutgoingEdges() {
        return !outgoingEdges.isEmpty();
    }

    /* ==============================================================
     * Connected ports
     */

    /** @return the ports at the other end of the edges: sources of incoming, then targets of outgoing ones */
    public Stream<LPort> getConnectedPortsAsStream() {
        // A self-loop on this port yields the port itself twice, once as a source and once as a
        // target.
        return Stream.concat(incomingEdges.stream().map(LEdge::getSource),
                outgoingEdges.stream().map(LEdge::getTarget));
    }

    /** @return a new list of the ports at the other end of the connected edges, one per edge */
    public List<LPort> getConnectedPorts() {
        // Duplicates are kept: two edges to the same port give that port twice.
        return getConnectedPortsAsStream().collect(Collectors.toList());
    }

    /** @return the same as {@link #getConnectedPorts()} */
    public List<LPort> getConnectedPortsAsList() {
        return getConnectedPorts();
    }

    /** @param portSide a side @return the connected ports that lie on this side of their node */
    public List<LPort> getConnectedPorts(final PortSide portSide) {
        return getConnectedPortsAsStream().filter(p -> p.getSide() == portSide).collect(Collectors.toList());
    }

    /**
     * @param portSide a side
     * @param node a node, possibly a split wide node
     * @return the connected ports on this side of the node or of one of its wide node dummies
     */
    public List<LPort> getConnectedPorts(final PortSide portSide, final LNode node) {
        // The parts list is built once rather than inside the filter.
        List<LNode> parts = node.getWideNodeDummiesOrNodeItself();
        return getConnectedPortsAsStream().filter(p -> p.getSide() == portSide && parts.contains(p.getNode()))
                .collect(Collectors.toList());
    }

    /** @return the port at the other end of the first connected edge (incoming edges first) */
    public LPort getFirstConnectedPort() {
        // This returns null when the port has no edges.
        return getConnectedPortsAsStream().findFirst().orElse(null);
    }

    /** @return the target ports of the outgoing edges */
    public List<LPort> getSuccessorPorts() {
        return outgoingEdges.stream().map(LEdge::getTarget).collect(Collectors.toList());
    }

    /** @return the distinct connected ports whose node lies in another layer than this port's node */
    public List<LPort> getDistinctConnectedPortsInOtherLayer() {
        // The owner must not be null. Ports reached by in-layer edges are left out.
        return getConnectedPortsAsStream().filter(p -> p.getNode().getLayer() != owner.getLayer()).distinct()
                .collect(Collectors.toList());
    }

    /** @return the size of {@link #getDistinctConnectedPortsInOtherLayer()} */
    public long getNumberOfDistinctConnectedPortsInOtherLayer() {
        return getDistinctConnectedPortsInOtherLayer().size();
    }

    /**
     * @return the port where the first incoming edge really starts: long-edge dummies on the way
     *         are skipped
     */
    public LPort getSourceSkippingLongEdgeDummies() {
        // This needs at least one incoming edge. On an empty list, get(0) throws
        // IndexOutOfBoundsException.
        return incomingEdges.get(0).getSourceSkippingLongEdges();
    }

    /* ==============================================================
     * Connected nodes
     */

    /** @return the distinct nodes at the other end of the connected edges */
    public List<LNode> getConnectedNodes() {
        return getConnectedPortsAsStream().map(LPort::getNode).distinct().collect(Collectors.toList());
    }

    /**
     * @param forward {@code true} for the targets of the outgoing edges, {@code false} for the
     *            sources of the incoming edges
     * @return the distinct nodes at the other end of these edges
     */
    public List<LNode> getConnectedNodes(final boolean forward) {
        return nodesAtOtherEnd(forward, n -> true).collect(Collectors.toList());
    }

    /** @return the distinct true nodes the incoming edges come from */
    public List<LNode> getTrueSourceNodes() {
        return nodesAtOtherEnd(false, n -> true).map(LNode::getTrueNode).distinct().collect(Collectors.toList());
    }

    /** @return the distinct true nodes the outgoing edges go to */
    public List<LNode> getTrueTargetNodes() {
        return nodesAtOtherEnd(true, n -> true).map(LNode::getTrueNode).distinct().collect(Collectors.toList());
    }

    /**
     * @param forward direction of the edges, see {@link #getConnectedNodes(boolean)}
     * @return the distinct nodes these edges lead to in the next layer in that direction, from top
     *         to bottom
     */
    public List<LNode> getConnectedNodesInNextLayerFromTopToBottom(final boolean forward) {
        Layer next = owner.getLayer().getNextLayer(forward);
        // In the last layer in that direction next is null. Without the null check, nodes with no
        // layer would match, so the result would not be empty.
        return sortedTopToBottom(nodesAtOtherEnd(forward, n -> n.getLayer() == next && next != null));
    }

    /**
     * @param forward direction of the edges, see {@link #getConnectedNodes(boolean)}
     * @return the distinct nodes these edges lead to in the layer of this port's node, from top to
     *         bottom
     */
    public List<LNode> getConnectedNodesInSameLayerFromTopToBottom(final boolean forward) {
        return sortedTopToBottom(nodesAtOtherEnd(forward, n -> n.getLayer() == owner.getLayer()));
    }

    private Stream<LNode> nodesAtOtherEnd(final boolean forward, final Predicate<LNode> filter) {
        Function<LEdge, LPort> otherEnd = forward ? LEdge::getTarget : LEdge::getSource;
        // Duplicates are dropped before sorting, so a node reached by several edges appears once.
        return (forward ? outgoingEdges : incomingEdges).stream().map(otherEnd).map(LPort::getNode).filter(filter)
                .distinct();
    }

    private static List<LNode> sortedTopToBottom(final Stream<LNode> nodes) {
        // This orders by index within the layer. Stream.sorted is stable on these ordered streams,
        // so ties keep the order of the edge lists.
        return nodes.sorted(Comparator.comparingInt(LNode::getIndex)).collect(Collectors.toList());
    }

    /* ==============================================================
     * Label merger flag
     */

    /** @return whether the label merger moved a label of an edge starting here into the node */
    public boolean labelWasRemovedByLabelMerger() {
        return labelWasRemovedByLabelMerger;
    }

    /** @param removed whether the label merger moved a label of an edge starting here into the node */
    public void setLabelWasRemovedByLabelMerger(final boolean removed) {
        labelWasRemovedByLabelMerger = removed;
    }

    @Override
    public String toString() {
        // A detached port prints as index -1 with a null owner.
        return "P" + getIndex() + "_" + getSide() + "(" + owner + ")";
    }
}

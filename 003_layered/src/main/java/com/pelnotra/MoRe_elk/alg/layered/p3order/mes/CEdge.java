/*
 * Wraps one layered-graph edge for crossing minimization and exposes its ports and nodes. It also
 * offers derived tests used when weighting crossings: whether the edge is split, shares ports or
 * end nodes with another edge, or is a wide-node inner edge. From either end it can follow a chain
 * of linear nodes to where the edge effectively starts or ends, and from that it decides whether
 * an end is a twig, i.e. leads to a leaf node. getIndicatorPort combines these tests and, for a
 * twig, returns the port at the opposite end.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.core.options.PortSide;

/**
 * Wrapper around an LEdge used when counting crossings.
 * 
 * Besides the plain edge ends it can determine the ends skipping long edges and linear nodes,
 * which is used to detect "twigs", i.e. edges leading to a leaf node.
 */
public final class CEdge {

    // fields
    private LEdge lEdge;

    public CEdge(LEdge lEdge) {
        this.lEdge = lEdge;
    }

    public LPort getIndicatorPort() {
        LPort indicatorPort = getPotentialIndicatorPort();
        // A north/south port is never returned as an indicator; null comes back for it, just as
        // when neither end is a twig.
        return indicatorPort != null && indicatorPort.isNorthOrSouthPort()
                ? null : indicatorPort;
    }

    private LPort getPotentialIndicatorPort() {
        // The source-twig check runs first, so when both ends lead to leaves, the target-side port
        // is returned.
        if (isSourceTwig()) {
            return getTargetSkippingLinearNodes();
        }
        if (isTargetTwig()) {
            return getSourceSkippingLinearNodes();
        }
        return null;
    }

    private boolean isSourceTwig() {
        return isTwig(false);
    }

    public boolean isTargetTwig() {
        return isTwig(true);
    }

    /**
     * forward=true walks toward the target and false toward the source. The node reached at the
     * end of the walk is then tested as a leaf in that same direction.
     */
    private boolean isTwig(boolean forward) {
        return isLeafNode(
                getPortSkippingLinearNodes(forward).getNode(), forward);
    }

    private static boolean isLeafNode(LNode node, boolean forward) {

        // A leaf has no true edges further in the walking direction, exactly one true edge back
        // the way the walk came, and neither a north/south port nor a north/south dummy role.
        if (node.getTrueEdges(forward).isEmpty()
                && node.getTrueEdges(!forward).size() == 1
                && !node.hasNorthSouthPort()
                && !node.isNorthSouthDummy()) {
            return true;
        }
        return false;
    }

    /**
     * returns the source or target port of the long edge or of the last edge of a
     *  sequence of edges going through linear nodes (nodes with exactly one
     *  incoming and one outgoing edge)
     * 
     * symmetric for sources and targets
     */
    private LPort getSourceSkippingLinearNodes() {
        return getPortSkippingLinearNodes(false);
    }

    private LPort getTargetSkippingLinearNodes() {
        return getPortSkippingLinearNodes(true);
    }

    private LPort getPortSkippingLinearNodes(boolean forward) {

        // The walk starts past this edge's long-edge dummies and repeats the same step from each
        // linear node it reaches. The loop ends at the first node that is not linear.
        LPort curPort = lEdge.getPortSkippingLongEdges(forward);
        while (isLinearNode(curPort.getNode())) {
            // The walk continues along the node's first true edge in the walking direction, again
            // skipping long-edge dummies.
            curPort = curPort.getNode().getTrueEdges(forward).get(0).getPortSkippingLongEdges(forward);
        }
        return curPort;
    }

    private boolean isLinearNode(LNode node) {

        // Linear means exactly one true incoming edge, exactly one true outgoing edge and no
        // north/south port, so a walk through the node has only one way to continue.
        if (node.getTrueIncomingEdges().size() == 1
                && node.getTrueOutgoingEdges().size() == 1 &&
                !node.hasNorthSouthPort()) {
            return true;
        }
        return false;
    }

    public LNode getTargetNodeSkippingLinearNodes() {

        return getTargetSkippingLinearNodes().getNode();
    }

    public LPort getPortSkippingLongEdges(boolean forward) {
        return lEdge.getPortSkippingLongEdges(forward);
    }

    public LPort getTargetSkippingLongEdges() {

        return lEdge.getTargetSkippingLongEdges();
    }

    public LPort getSourceSkippingLongEdges() {

        return lEdge.getSourceSkippingLongEdges();
    }

    public boolean isWideNodeInnerEdge() {

        return getSource().isWideNodeInnerPort();
    }

    public boolean isInLayerEdge() {

        return lEdge.isInLayerEdge();
    }

    public PortSide getInLayerSide() {
        return getSource().getSide();
    }

    public LPort getSource() {

        return lEdge.getSource();
    }

    public LPort getTarget() {

        return lEdge.getTarget();
    }

    public LNode getNode(boolean forward) {
        return forward ? getTargetNode() : getSourceNode();
    }

    public LNode getSourceNode() {

        return lEdge.getSourceNode();
    }

    public LNode getTargetNode() {

        return lEdge.getTargetNode();
    }

    public LNode getSourceNodeRespectingReversing() {

        // For an edge marked REVERSED, the current target node is reported as the source.
        return lEdge.getProperty(InternalProperties.REVERSED)
                ? getTargetNode() : getSourceNode();
    }

    public boolean isSplit() {

        // Split means the port where the edge starts, after skipping long-edge dummies, has more
        // than one outgoing edge; e.g. a port with three outgoing edges makes each of them split.
        if (getSourceSkippingLongEdges().getOutgoingEdges().size() > 1) {
            return true;
        }
        return false;
    }

    public boolean hasSameSourceAndTargetNodeAs(CEdge edge) {

        if (getSourceNode() == edge.getSourceNode()
                && getTargetNode() == edge.getTargetNode()) {
            return true;
        }
        return false;
    }

    public boolean hasCommonPortWith(CEdge edge) {

        // Ports are compared by identity, so two edges leaving the same port share a port, while
        // two edges leaving different ports of one node do not.
        if (getSource() == edge.getSource()
                || getSource() == edge.getTarget()
                || getTarget() == edge.getSource()
                || getTarget() == edge.getTarget()) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return lEdge.toString();
    }
}

package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.List;

/** 
 * Wrapper for {@link LEdge}s to be able to treat all edges the same way,
 * even those that are reversed.
 * 
 */
public final class CEdge {
  /** 
   * The wrapped edge.
   */
  private LEdge lEdge;
  
  /**
   * Constructs a new Cedge by wrapping the given edge. 
   */
  public CEdge(final LEdge lEdge) {
    this.lEdge = lEdge;
  }
  
  /**
   * Gets the port where the edge ends near the node that is the only one it reaches.
   * Does this by ignoring long edges and linear chains of nodes.
   * 
   * @return the indicator port if the edge is a twig and the port is neither a north nor a south port.
   *         <code>null</code> otherwise.
   */
  public LPort getIndicatorPort() {
    LPort indicatorPort = getPotentialIndicatorPort();
    // Twig ends on north or south ports are discarded, because those ports are placed through
    // their dummies and not by the twig heuristic.
    return (indicatorPort == null || indicatorPort.isNorthOrSouthPort()) 
        ? null : indicatorPort;
  }
  
  /**
   * Gets the port where the edge ends near the node that is the only one it reaches.
   * Does this by ignoring long edges and linear chains of nodes.
   * 
   * @return the potential indicator port if the edge is a twig.
   *         <code>null</code> otherwise.
   */
  private LPort getPotentialIndicatorPort() {
    // The source-twig test runs first. If both ends are leaves, the indicator is the far end on
    // the target side.
    if (isSourceTwig()) {
      return getTargetSkippingLinearNodes();
    }
    if (isTargetTwig()) {
      return getSourceSkippingLinearNodes();
    }
    return null;
  }
  
  /**
   * Whether this edge is a source twig.
   * Source twigs are at the source node the only edge reaching a leaf node.
   * 
   */
  private boolean isSourceTwig() {
    return isTwig(false);
  }
  
  /**
   * Whether this edge is a target twig.
   * Target twigs are at the target node the only edge reaching a leaf node.
   * 
   */
  public boolean isTargetTwig() {
    return isTwig(true);
  }
  
  /**
   * Checks whether the node reached on the target side (if forward is set) or on the source side
   * (if forward is not set) is a leaf node.
   * Ignores linear nodes.
   * 
   */
  private boolean isTwig(final boolean forward) {
    // Walks past long-edge dummies and linear nodes before testing, so a twig is judged at the
    // first node that branches or ends, not at an intermediate dummy.
    return isLeafNode(getPortSkippingLinearNodes(forward).getNode(), forward);
  }
  
  /**
   * Whether this node is only connected to the same edge as the edge for which {@link 
   * #isTwig(boolean)} was called. 
   */
  private static boolean isLeafNode(final LNode node, final boolean forward) {
    // A leaf has no true edges in the walking direction and exactly one coming back, which must be
    // the edge that led here. Nodes with north/south ports and north/south dummies never count as
    // leaves, so their placement stays with the dummy ordering.
    if (node.getTrueEdges(forward).isEmpty()
        && node.getTrueEdges(!forward).size() == 1
        && !node.hasNorthSouthPort()
        && !node.isNorthSouthDummy()) {
      return true;
    }
    return false;
  }
  
  /**
   * Returns the source port skipping linear nodes.
   * Linear nodes are nodes with a single in- and single out-edge.
   * 
   * @return the port found at the first non-linear node on the source side.
   */
  private LPort getSourceSkippingLinearNodes() {
    return getPortSkippingLinearNodes(false);
  }
  
  /**
   * Returns the target port skipping linear nodes.
   * Linear nodes are nodes with a single in- and single out-edge.
   * 
   * @return the port found at the first non-linear node on the target side.
   */
  private LPort getTargetSkippingLinearNodes() {
    return getPortSkippingLinearNodes(true);
  }
  
  /**
   * Follows the chain of single-in, single-out nodes in the given direction until a node with a
   * different degree or a north/south port is reached. If the true edges form a cycle made only of
   * linear nodes, this loop would not end.
   */
  private LPort getPortSkippingLinearNodes(final boolean forward) {
    LPort curPort = lEdge.getPortSkippingLongEdges(forward);
    while (isLinearNode(curPort.getNode())) {
      // On a linear node, getTrueEdges(forward) holds exactly one edge, so index 0 is the only
      // continuation.
      LEdge curEdge = curPort.getNode().getTrueEdges(forward).get(0);
      curPort = curEdge.getPortSkippingLongEdges(forward);
    }
    return curPort;
  }
  
  /**
   * Here, linear means exactly one true incoming and one true outgoing edge, and no north/south
   * port. Nodes with north/south ports are kept as stopping points.
   */
  private boolean isLinearNode(final LNode node) {
    if (node.getTrueIncomingEdges().size() == 1
        && node.getTrueOutgoingEdges().size() == 1
        && !node.hasNorthSouthPort()) {
      return true;
    }
    return false;
  }
  
  /**
   * @return the target node of this edge skipping linear nodes.
   * Linear nodes are nodes with a single in- and single out-edge.
   */
  public LNode getTargetNodeSkippingLinearNodes() {
    return getTargetSkippingLinearNodes().getNode();
  }
  
  /**
   * @return the port at the end of this edge skipping long edge dummies.
   * @param forward
   *          whether to return the target side (true) or the source side (false).
   */
  public LPort getPortSkippingLongEdges(final boolean forward) {
    return lEdge.getPortSkippingLongEdges(forward);
  }
  
  /**
   * @return the target port of this edge skipping long edge dummies.
   * @see #getPortSkippingLongEdges(boolean)
   */
  public LPort getTargetSkippingLongEdges() {
    return lEdge.getTargetSkippingLongEdges();
  }
  
  /**
   * @return the source port of this edge skipping long edge dummies.
   * @see #getPortSkippingLongEdges(boolean)
   */
  public LPort getSourceSkippingLongEdges() {
    return lEdge.getSourceSkippingLongEdges();
  }
  
  /**
   * @return whether the edge is an inner edge of a wide node, that is whether its source port
   *     is a wide node inner port.
   */
  public boolean isWideNodeInnerEdge() {
    return getSource().isWideNodeInnerPort();
  }
  
  /**
   * Returns the index of the layer to the left of the edge.
   * 
   * @return the index of the left layer. 
   */
  public int getLeftLayerIndex() {
    // The smaller of the two layer indices is used, because a reversed edge can have its source in
    // the right layer. For layers 3 and 2, the result is 2.
    return Math.min(getSourceNode().getLayer().getIndex(), getTargetNode().getLayer().getIndex());
  }
  
  /**
   * Whether this is an in-layer edge.
   */
  public boolean isInLayerEdge() {
    return lEdge.isInLayerEdge();
  }
  
  /**
   * The side of this in-layer edge, taken from its source port.
   * 
   * @return the side of the in-layer edge.
   */
  public PortSide getInLayerSide() {
    return getSource().getSide();
  }
  
  /**
   * @return the source port of this edge. This method ignores long-edges and 
   *    reversing edges.
   * @see #getSourceSkippingLongEdges()
   */
  public LPort getSource() {
    return lEdge.getSource();
  }
  
  /**
   * @return the target port of this edge. This method ignores long-edges and 
   *    reversing edges.
   * @see #getTargetSkippingLongEdges()
   */
  public LPort getTarget() {
    return lEdge.getTarget();
  }
  
  /**
   * @param forward
   *          whether to look at the target node or not
   * @return source node if forward is set to false, target node otherwise
   */
  public LNode getNode(final boolean forward) {
    return forward ? getTargetNode() : getSourceNode();
  }
  
  /**
   * @return the source node of this edge when seen as happening left to right in this layered graph.
   */
  public LNode getSourceNode() {
    return lEdge.getSourceNode();
  }
  
  /**
   * @return the target node of this edge when seen as happening left to right in this layered graph.
   */
  public LNode getTargetNode() {
    return lEdge.getTargetNode();
  }
  
  /**
   * @return the actual source node of this edge, that is, when the edge is reversed,
   *          returns the target node of the original edge.
   */
  public LNode getSourceNodeRespectingReversing() {
    // Reversed edges are drawn left to right, so for them the original source is the drawn target.
    return isReversed() ? getTargetNode() : getSourceNode();
  }

  /**
   * @return whether this edge was reversed to be drawn the other way around.
   */
  private boolean isReversed() {
    return lEdge.getProperty(InternalProperties.REVERSED);
  }
  
  /**
   * @return true if {@link #getNumOfSplitEdges()} is greater than one. False otherwise.
   */
  public boolean isSplit() {
    if (getNumOfSplitEdges() > 1) {
      return true;
    }
    return false;
  }
  
  /**
   * @return the number of (directed) edges originating from the source side of this edge.
   *     In case the edge reverses it returns the number of incoming edges at the target side.
   *     Takes long edges into account.  
   */
  public int getNumOfSplitEdges() {
    // For a reversed edge, the original source side is the drawn target, so the split fan-out is
    // counted as incoming edges there.
    if (isReversed()) {
      LPort targetPortSkippingLongEdge = getTargetSkippingLongEdges();
      return targetPortSkippingLongEdge.getIncomingEdges().size();
    }
    LPort sourcePortSkippingLongEdge = getSourceSkippingLongEdges();
    return sourcePortSkippingLongEdge.getOutgoingEdges().size();
  }
  
  /**
   * @param otherEdge
   *          the other edge to check for 
   * @return true if the other egde has the same source and target node as this edge. Dummies are considered as well.
   *     Long-edges are not taken into account. False otherwise.
   */
  public boolean hasSameSourceAndTargetNodeAs(final CEdge otherEdge) {
    // Nodes and ports are compared by identity, never with equals.
    if (this.getSourceNode() == otherEdge.getSourceNode()
        && this.getTargetNode() == otherEdge.getTargetNode()) {
      return true;
    }
    return false;
  }
  
  /**
   * @param otherEdge
   *          the other edge to check for 
   * @return True if the other edge uses a port of this edge.
   *  Long-edges are not taken into account. False otherwise. Edge direction is also not taken into account.
   */
  public boolean hasCommonPortWith(final CEdge otherEdge) {
    // Returns true if any endpoint port of one edge is also an endpoint of the other, in either
    // role.
    if (this.getSource() != otherEdge.getSource()
        && this.getSource() != otherEdge.getTarget()
        && this.getTarget() != otherEdge.getSource()
        && this.getTarget() != otherEdge.getTarget()) {
      return false;
    }
    return true;
  }
  
  /**
   * @return whether this edge is part of a feedback loop, which is encoded in the 
   *     {@link InternalProperties#FEEDBACK_LOOP_IDS} property. 
   */
  public boolean isPartOfFeedbackLoop() {
    return !getFeedbackLoopIds().isEmpty();
  }

  /**
   * @param otherEdge
   *          the other edge to check for 
   * @return whether this edge shares at least one feedback loop with the other edge.
   */
  public boolean isPartOfSameFeedbackLoopsAs(final CEdge otherEdge) {
    List<Integer> feedbackLoopIdsOfOtherEdge = otherEdge.getFeedbackLoopIds();
    // Returns true if the two ID lists share at least one element. If either list is empty, the
    // result is false.
    return getFeedbackLoopIds().stream().anyMatch(feedbackLoopIdsOfOtherEdge::contains);
  }

  private List<Integer> getFeedbackLoopIds() {
    return lEdge.getProperty(InternalProperties.FEEDBACK_LOOP_IDS);
  }
  
  @Override
  public String toString() {
    return lEdge.toString();
  }
}

/*
 * Preference for the relative order of two nodes in the same layer. The expression is
 * isBelow(nodeA, nodeB), and the coefficient sums three parts: in-layer edge direction, name
 * order, and port block number. Each part is plus or minus its constant, or zero, with the sign
 * flipping when the preferred order is the opposite one. For example, two port block nodes with
 * names a and b (not long edges) and block numbers 1 and 2 give 0 + 1 + 100 = 101. With block
 * numbers 3 and 2 instead, they give 0 + 1 - 100 = -99.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.google.ortools.sat.LinearArgument;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.List;

/** These are higher level objective that prefer pairwise in layer ordering */
public class NodeOrderObjective implements IObjective {

  private final LinearArgument expression;
  private final long coeff;


  public NodeOrderObjective(final LNode nodeA, final LNode nodeB, final BinaryOrderProblem orderProblem) {

    this.expression = orderProblem.isBelow(nodeA, nodeB);
    this.coeff = getCoeff(nodeA, nodeB);
  }

  private long getCoeff(final LNode nodeA, final LNode nodeB) {

    return getCoeffForClockwiseInlayerEdges(nodeA, nodeB) + getPreferredOrderCoeff(nodeA, nodeB);
  }

  private long getCoeffForClockwiseInlayerEdges(final LNode nodeA, final LNode nodeB) {

    List<CEdge> connectingInlayerEdges = getConnectingInlayerEdges(nodeA, nodeB);

    // CONSTRAINT_LIKE is far larger than the name and port-block constants, so a connecting
    // in-layer edge effectively decides the sign of the whole coefficient.
    return !connectingInlayerEdges.isEmpty() 
      ? makeNegativeIfFalse(
          ObjectiveCoeffs.CONSTRAINT_LIKE,
          nodeAShouldBeAboveNodeBAccordingToInlayerEdgeDirection(nodeA, nodeB, connectingInlayerEdges)
        )
      : 0;
  }


  private List<CEdge> getConnectingInlayerEdges(final LNode nodeA, final LNode nodeB) {

    List<CEdge> connectingEdges = Lists.newArrayList();
    // Every edge of nodeA that also touches nodeB is collected, in either direction.
    nodeA.getConnectedEdges().forEach(e -> addIfIsConnectedTo(nodeB, e, connectingEdges));

    return connectingEdges;
  }

  private void addIfIsConnectedTo(final LNode nodeB, final LEdge edge, List<CEdge> connectingEdges) {
    
    if (edge.isConnectedTo(nodeB))
      connectingEdges.add(new CEdge(edge));
  }

  private boolean nodeAShouldBeAboveNodeBAccordingToInlayerEdgeDirection(final LNode nodeA, final LNode nodeB, final List<CEdge> connectingInlayerEdges) {
    
    // Only the first connecting edge decides the direction; any further edges are ignored.
    CEdge inlayerEdge = connectingInlayerEdges.get(0);
  
    // On the east side, nodeA is preferred above when it is the source; on the west side, when
    // nodeB is the source. The source is taken with edge reversal accounted for.
    if (inlayerEdge.getInLayerSide() == PortSide.EAST) {
      if (inlayerEdge.getSourceNodeRespectingReversing() == nodeA)
        return true;
      else
        return false;
    }
    else {   // West
      if (inlayerEdge.getSourceNodeRespectingReversing() == nodeB)
        return true;
      else
        return false;
    }
  }

  private long getPreferredOrderCoeff(final LNode nodeA, final LNode nodeB) {
    
    return getCoeffForAlphabeticalOrder(nodeA, nodeB) + getCoeffForPortBlockOrder(nodeA, nodeB);
  }

  private long getCoeffForAlphabeticalOrder(final LNode nodeA, final LNode nodeB) {
    
    return haveUsableSortableNames(nodeA, nodeB)
      ? makeNegativeIfFalse(
          ObjectiveCoeffs.ALPHABETIC_ORDER,
          nodeAShouldBeAboveNodeBAccordingToAlphabet(nodeA, nodeB)
        )
      : 0;
  }

  
  private boolean haveUsableSortableNames(final LNode nodeA, final LNode nodeB) {

    return hasUsableSortableName(nodeA) && hasUsableSortableName(nodeB);
  }

  private boolean hasUsableSortableName(final LNode node) {
    
    // Long-edge dummies and nodes whose toString is null take no part in name ordering.
    return !node.isLongEdge() && node.toString() != null;
  }

  private long getCoeffForPortBlockOrder(final LNode nodeA, final LNode nodeB) {
    
    return bothArePortBlockNodes(nodeA, nodeB) 
      ? makeNegativeIfFalse(
          ObjectiveCoeffs.PORT_BLOCK_ORDER,
          nodeAShouldBeAboveNodeBAccordingToPortNumber(nodeA, nodeB)
        )
      : 0;
  }

  private boolean nodeAShouldBeAboveNodeBAccordingToAlphabet(final LNode nodeA, final LNode nodeB) {
    
    // Equal names count as nodeA above nodeB, so the alphabetical part is then +1.
    return nodeA.toString().compareTo(nodeB.toString()) <= 0;
  }

  private boolean bothArePortBlockNodes(final LNode nodeA, final LNode nodeB) {

    return nodeA.isPortBlockNode() && nodeB.isPortBlockNode();
  }

  private boolean nodeAShouldBeAboveNodeBAccordingToPortNumber(final LNode nodeA, final LNode nodeB) {
    
    // Equal port block numbers yield false, which makes the port-block part -100.
    return nodeA.getPortBlockNumber() < nodeB.getPortBlockNumber();
  }

  private static long makeNegativeIfFalse(final long a, final boolean tf) {
    
    return tf ? a : -a;
  }

  @Override
  public long getCoeff() {
    
    return coeff;
  }

  @Override
  public LinearArgument getExpression() {
    
    return expression;
  }

}

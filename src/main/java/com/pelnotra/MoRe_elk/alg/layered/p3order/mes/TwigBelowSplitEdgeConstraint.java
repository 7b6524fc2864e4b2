package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.List;

/**
 * This class checks all pairs of nodes within each layer.
 * If one node is a long-edge dummy and the other is a twig end in the same
 * tree, it will check if the target of the long egde is behind the twig end.
 * If it is behind, a constraint saying the long edge dummy is above the twig end is set.
 *
 */
public class TwigBelowSplitEdgeConstraint {
  public TwigBelowSplitEdgeConstraint(LGraph graph, BinaryOrderProblem orderProblem) {
    // Each pair is tested in one orientation only, with the first node as twig end and the second
    // as long-edge dummy, so which pair orders are covered depends on getAllPairsAsStream.
    graph.getLayers().forEach(l ->
      MesUtilMethods.getAllPairsAsStream(l.getNodes()).forEach(p ->
          setConstraintIfDesired(p.getFirst(), p.getSecond(), orderProblem)));
  }

  private void setConstraintIfDesired(LNode presumedTwigEnd, LNode presumedLongEdgeDummy,
      BinaryOrderProblem orderProblem) {
    if (isTwigEndInSameTreeAsLongEdgeDummy(presumedTwigEnd, presumedLongEdgeDummy)
        && targetOfLongEdgeDummyIsBehindTwigEnd(presumedTwigEnd, presumedLongEdgeDummy) ) {
      orderProblem.setFirstNodeAboveSecondNode(presumedLongEdgeDummy, presumedTwigEnd);
    }
  }

  private static boolean isTwigEndInSameTreeAsLongEdgeDummy(LNode presumedTwigEnd, LNode presumedLongEdgeDummy) {
    // The twig end's single incoming edge is followed back past linear nodes; the tree matches
    // when that source port is the very port stored as the long edge's source, compared by
    // reference.
    if (presumedLongEdgeDummy.isLongEdge() && isTwigEnd(presumedTwigEnd)
        && getSourceSkippingLinearNodes(presumedTwigEnd.getTrueIncomingEdges().get(0))
        == presumedLongEdgeDummy.getProperty(InternalProperties.LONG_EDGE_SOURCE)) {
      return true;
    }
    return false;
  }

  public static boolean isTwigEnd(LNode node) {
    // A twig end has exactly one incoming edge and one connected node, and no north/south
    // involvement. This guarantees get(0) in the caller is valid.
    if (!node.isLongEdge() && !node.hasTrueNorthSouthPort()
        && !node.isNorthSouthDummy() && node.getTrueConnectedNodes().size() == 1
        && node.getTrueIncomingEdges().size() == 1) {
      return true;
    }
    return false;
  }

  private static LPort getSourceSkippingLinearNodes(LEdge edge) {
    LPort curPort = edge.getPort(false);
    while (isLinearNode(curPort.getNode())) {
      // Walks upstream one node at a time. It ends only when a node with other than one west input
      // and one east output is reached, which is the first non-linear node.
      curPort = curPort.getNode().getTrueEdges(false).get(0).getPort(false);
    }
    return curPort;
  }

  private static boolean isLinearNode(LNode node) {
    if (hasExactlyOneIncomingEdgeOnWestSide(node) && hasExactlyOneOutgoingEdgeOnEastSide(node)
        && !node.hasTrueNorthSouthPort()) {
      return true;
    }
    return false;
  }

  private static boolean hasExactlyOneIncomingEdgeOnWestSide(LNode node) {
    List<LEdge> trueIncomingEdges = node.getTrueIncomingEdges();
    if (trueIncomingEdges.size() == 1 && trueIncomingEdges.get(0).getTarget().getSide().equals(PortSide.WEST)) {
      return true;
    }
    return false;
  }

  private static boolean hasExactlyOneOutgoingEdgeOnEastSide(LNode node) {
    List<LEdge> trueOutgoingEdges = node.getTrueOutgoingEdges();
    // Together with the previous check this means straight left-to-right flow.
    if (trueOutgoingEdges.size() == 1 && trueOutgoingEdges.get(0).getSource().getSide().equals(PortSide.EAST)) {
      return true;
    }
    return false;
  }

  private boolean targetOfLongEdgeDummyIsBehindTwigEnd(LNode twigEnd, LNode longEgdeDummy) {
    // Uses the last layer spanned by a wide twig end. The constraint applies only when the long
    // edge ends in a strictly later layer.
    if (twigEnd.getLastWideNodeDummy().getLayer().getIndex() 
        < longEgdeDummy.getProperty(InternalProperties.LONG_EDGE_TARGET).getNode().getLayer().getIndex()) {
      return true;
    }
    return false;
  }
}

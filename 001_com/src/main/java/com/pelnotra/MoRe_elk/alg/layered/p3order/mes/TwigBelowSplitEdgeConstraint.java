/*
 * Adds ordering constraints to a BinaryOrderProblem, with all the work done in the constructor.
 * For each node pair of every layer, it tests whether the first node is a twig end fed from the
 * port where the second node's long edge starts, looking through linear nodes. It also tests
 * whether that long edge ends in a layer after the twig end's last wide node dummy. Matching pairs
 * get the long edge dummy fixed above the twig end.
 */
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
 * For each pair of nodes in a layer, places the long edge dummy above the twig end if
 * <ul>
 * <li>the second node is a long edge dummy,</li>
 * <li>the first node is a twig end whose source, skipping linear nodes, is the source of the
 * long edge, and</li>
 * <li>the target of the long edge lies in a layer behind the last wide node dummy of the twig
 * end.</li>
 * </ul>
 */
public class TwigBelowSplitEdgeConstraint {

  public TwigBelowSplitEdgeConstraint(LGraph graph, BinaryOrderProblem orderProblem) {
    graph
        .getLayers()
         .forEach(l -> MesUtilMethods.getAllPairsAsStream(l.getNodes())
          .forEach(p -> setConstraintIfDesired(p.getFirst(), p.getSecond(), orderProblem)));
  }

  private void setConstraintIfDesired(LNode presumedTwigEnd,
                                      LNode presumedLongEdgeDummy,
                                      BinaryOrderProblem orderProblem) {
    // The tree test runs first, so the layer comparison, which reads LONG_EDGE_TARGET, is reached
    // only for nodes that passed isLongEdge.
    if (isTwigEndInSameTreeAsLongEdgeDummy(presumedTwigEnd, presumedLongEdgeDummy)
        && targetOfLongEdgeDummyIsBehindTwigEnd(presumedTwigEnd, presumedLongEdgeDummy)) {
      // The long edge dummy is passed first, so it is the node placed above the twig end.
      orderProblem.setFirstNodeAboveSecondNode(presumedLongEdgeDummy, presumedTwigEnd);
    }
  }

  private static boolean isTwigEndInSameTreeAsLongEdgeDummy(LNode presumedTwigEnd,
                                                            LNode presumedLongEdgeDummy) {
    // isTwigEnd runs before get(0) and guarantees exactly one true incoming edge, so the index is
    // valid. The port comparison is by reference.
    if (presumedLongEdgeDummy.isLongEdge() && isTwigEnd(presumedTwigEnd)
        && getSourceSkippingLinearNodes(presumedTwigEnd.getTrueIncomingEdges().get(0))
        == presumedLongEdgeDummy.getProperty(InternalProperties.LONG_EDGE_SOURCE)) {
      return true;
    }
    return false;
  }

  private static boolean isTwigEnd(LNode node) {
    // A twig end here is not a long edge dummy and not a north/south dummy, and has no true
    // north/south port. It has exactly one true connected node and exactly one true incoming edge.
    if (!node.isLongEdge() && !node.hasTrueNorthSouthPort() && !node.isNorthSouthDummy()
        && node.getTrueConnectedNodes().size() == 1 && node.getTrueIncomingEdges().size() == 1) {
      return true;
    }
    return false;
  }

  private static LPort getSourceSkippingLinearNodes(LEdge edge) {
    LPort curPort = edge.getPort(false);
    // Walks back while the reached node is linear, each step taking the first edge of
    // getTrueEdges(false) and its port(false). The port on the first non-linear node is returned.
    while(isLinearNode(curPort.getNode())) {
      curPort = curPort.getNode().getTrueEdges(false).get(0).getPort(false);
    }
    return curPort;
  }

  private static boolean isLinearNode(LNode node) {
    // Linear means one true incoming edge entering a WEST port, one true outgoing edge leaving an
    // EAST port, and no true north/south port.
    if (hasExactlyOneIncomingEdgeOnWestSide(node)
        && hasExactlyOneOutgoingEdgeOnWestSide(node)
        && !node.hasTrueNorthSouthPort()) {
      return true;
    }
    return false;
  }

  private static boolean hasExactlyOneIncomingEdgeOnWestSide(LNode node) {
    List<LEdge> trueIncomingEdges = node.getTrueIncomingEdges();
    if (trueIncomingEdges.size() == 1
        && trueIncomingEdges.get(0).getTarget().getSide().equals(PortSide.WEST)) {
      return true;
    }
    return false;
  }

  private static boolean hasExactlyOneOutgoingEdgeOnWestSide(LNode node) {
    List<LEdge> trueOutgoingEdges = node.getTrueOutgoingEdges();
    if (trueOutgoingEdges.size() == 1
        && trueOutgoingEdges.get(0).getSource().getSide().equals(PortSide.EAST)) {
      return true;
    }
    return false;
  }

  private boolean targetOfLongEdgeDummyIsBehindTwigEnd(LNode twigEnd, LNode longEgdeDummy) {
    // The comparison is strict: with the last wide node dummy in layer 3, a target in layer 5
    // passes, while a target in layer 3 does not.
    if (twigEnd.getLastWideNodeDummy().getLayer().getIndex()
            < longEgdeDummy.getProperty(InternalProperties.LONG_EDGE_TARGET).getNode()
                           .getLayer().getIndex()) {
      return true;
    }
    return false;
  }

}

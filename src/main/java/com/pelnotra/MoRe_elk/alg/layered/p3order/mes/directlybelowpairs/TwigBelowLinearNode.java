/*
 * Finds, in each layer, single-source twig ends that lie beside a linear node whose chain starts
 * at the same source port. For each match, records the twig side as lying directly below the
 * linear side at every layer back to that source. A pair is taken only when the shared source port
 * has degree two and the linear node's chain ends in a later layer than the twig end. Results from
 * all layers go into one map from lower node to upper node.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes.directlybelowpairs;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.p3order.mes.ConnectedPortViaLinearNodesDetector;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Detects twig ends that must lie directly below a linear node sharing their source,
 * and pairs the nodes back up to that common source.
 */
public class TwigBelowLinearNode {
  private LGraph graph;
  private Map<LNode, LNode> directlyBelowPairs = new HashMap<>();
  private ConnectedPortViaLinearNodesDetector connectedPortViaLinearNodesDetector = new ConnectedPortViaLinearNodesDetector();

  public TwigBelowLinearNode(LGraph graph) {
    this.graph = graph;
  }

  public Map<LNode, LNode> detect() {
    graph.getLayers().forEach(this::detect);
    return directlyBelowPairs;
  }

  private void detect(Layer layer) {
    layer.getNodes().stream()
    .filter(n -> isTwigEnd(n))
    .forEach(this::detect);
  }

  private boolean isTwigEnd(LNode node) {
    // A twig end here is a node that is its own last wide-node dummy and is not a long-edge or
    // north/south node. It has one true neighbour, reached through one true incoming edge.
    if (
         node == node.getLastWideNodeDummy() // only the last dummy of a wide node
      && ! node.isLongEdge()
      && ! node.hasTrueNorthSouthPort()
      && ! node.isNorthSouthDummy()
      && node.getTrueConnectedNodes().size() == 1
      && node.getTrueIncomingEdges().size() == 1 // only twigs with single source
    )
      return true;
    return false;
  }

  private void detect(LNode twigEnd) {
    Stream<LNode> linearNodesInSameLayer = twigEnd.getLayer().getNodes().stream()
        .filter(n -> connectedPortViaLinearNodesDetector.isLinearNode(n));
    // Every linear node of the layer is tried against the twig end, so one twig end can match
    // several linear nodes, and later puts overwrite earlier ones for the same twig-side node.
    linearNodesInSameLayer.forEach(n -> detect(twigEnd, n));
  }

  private void detect(LNode twigEnd, LNode linearNode) {
    if (
         haveSameSourceSkippingLinearNodesAndSourceHasDegree2(twigEnd, linearNode)
      && targetOfLinearNodeIsBehindTwigEnd(twigEnd, linearNode)
    )
      addPairsBackwardsTillCommonSource(twigEnd, linearNode);
  }

  private boolean haveSameSourceSkippingLinearNodesAndSourceHasDegree2(LNode twigEnd, LNode linearNode) {
    LPort sourceA = getSourceSkippingLinearNodes(twigEnd);
    LPort sourceB = getSourceSkippingLinearNodes(linearNode);
    // Both backward walks must end at the very same port object, and that port must have degree
    // two.
    if (
        sourceA == sourceB
     && sourceA.getDegree() == 2
    )
      return true;
    return false;
  }

  private LPort getSourceSkippingLinearNodes(LNode node) {
    // Follows the first true incoming edge backward, skipping linear nodes, to the port where the
    // edge starts. For a twig end this is its only true incoming edge.
    return connectedPortViaLinearNodesDetector.detect(node.getTrueIncomingEdges().get(0), false);
  }

  private boolean targetOfLinearNodeIsBehindTwigEnd(LNode twigEnd, LNode linearNode) {
    LNode targetOfLinearNode = connectedPortViaLinearNodesDetector.detectIfLinearNode(linearNode, true).getNode();
    // The index must be strictly greater, so the linear chain must continue past the twig end's
    // layer.
    if (targetOfLinearNode.getLayer().getIndex() > twigEnd.getLayer().getIndex())
      return true;
    return false;
  }

  private void addPairsBackwardsTillCommonSource(LNode twigEnd, LNode linearNode) {
    LNode currentLinearNode = linearNode;
    LNode currentTwigNode = twigEnd;
    // Walks both branches back one source node per step, pairing the twig side below the linear
    // side at each step, until both reach the same node, which itself gets no pair. The loop ends
    // only if both walks arrive at that node on the same step.
    while (currentTwigNode != currentLinearNode) {
      directlyBelowPairs.put(currentTwigNode, currentLinearNode);
      currentTwigNode = currentTwigNode.getSourceNodes().get(0);
      currentLinearNode = currentLinearNode.getSourceNodes().get(0);
    }
  }

}

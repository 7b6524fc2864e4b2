/*
 * Tells whether two nodes may be ordered freely in one direction. A pair is free if neither node
 * has a node reachable from it in that direction that leads back to another node of its layer. A
 * pair is also free if both nodes lead through linear nodes to one and the same port. Reachability
 * comes from a ReachableNodesDetector, and per-node answers are stored in a map keyed by node and
 * direction whose entries are never removed.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.core.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detects restrictions on the relative order of two nodes that result from their forward and
 * backward connections.
 */
public class OrderRestrictionsDetector {

  private ReachableNodesDetector reachableNodesDetector = new ReachableNodesDetector();
  private ConnectedPortViaLinearNodesDetector connectedPortViaLinearNodesDetector = new ConnectedPortViaLinearNodesDetector();
  private Map<Pair<LNode, Boolean>, Boolean> forwardNodesHaveNoOtherBackwardNodeInLayer = new HashMap<>();

  public boolean haveNoRestrictions(LNode nodeA, LNode nodeB, boolean forward) {
    return noRestrictionsByForwardBackwardNodes(nodeA, nodeB, forward)
        || connectedToSamePortViaLinearNodes(nodeA, nodeB, forward);
  }

  private boolean noRestrictionsByForwardBackwardNodes(LNode nodeA, LNode nodeB, boolean forward) {
    return forwardNodesHaveNoOtherBackwardNodeInLayer(nodeA, forward)
        && forwardNodesHaveNoOtherBackwardNodeInLayer(nodeB, forward);
  }

  private boolean forwardNodesHaveNoOtherBackwardNodeInLayer(LNode node, boolean forward) {
    return this.forwardNodesHaveNoOtherBackwardNodeInLayer
        .computeIfAbsent(new Pair<>(node, forward),
            p -> computeForwardNodesHaveNoOtherBackwardNodeInLayer(p.getFirst(), p.getSecond()));
  }

  private boolean computeForwardNodesHaveNoOtherBackwardNodeInLayer(LNode node, boolean forward) {
    List<LNode> forwardNodes = this.reachableNodesDetector.detect(node, forward);
    // Example: A and C share layer 1 and both feed D. Forward from A reaches D, and backward from
    // D reaches C, so A is restricted.
    return forwardNodes.stream().noneMatch(n -> hasOtherBackwardNodeInLayer(n, node, forward));
  }


  private boolean hasOtherBackwardNodeInLayer(LNode startNode, LNode node, boolean forward) {
    List<LNode> backwardNodes = reachableNodesDetector.detect(startNode, !forward);
    // The start node itself is excluded, because walking back from its own forward nodes can lead
    // to it again.
    return backwardNodes.stream().anyMatch(n -> n != node && n.getLayer() == node.getLayer());
  }

  private boolean connectedToSamePortViaLinearNodes(LNode nodeA, LNode nodeB, boolean forward) {
    LPort connectedPortA = connectedPortViaLinearNodesDetector.detectIfLinearNode(nodeA, forward);
    LPort connectedPortB = connectedPortViaLinearNodesDetector.detectIfLinearNode(nodeB, forward);
    // The null check stops two null results from counting as a connection to the same port.
    return connectedPortA != null && connectedPortA == connectedPortB;
  }
}

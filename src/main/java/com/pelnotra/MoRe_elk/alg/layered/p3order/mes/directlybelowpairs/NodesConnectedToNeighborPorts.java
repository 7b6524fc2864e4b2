/*
 * Finds pairs of nodes in adjacent layers that must sit directly above one another because both
 * hang off neighbouring ports of one shared node, and returns them as a map from lower node to
 * upper node. Two passes run over all nodes. The first follows east ports to the next layer and
 * the second follows west ports back, and both add to the same map. Each accepted pair is extended
 * layer by layer along its successors while those successors still qualify. A node with several
 * successors is analysed first so that its results can be reused.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes.directlybelowpairs;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.alg.layered.p3order.mes.ConnectedPortViaLinearNodesDetector;
import com.pelnotra.MoRe_elk.alg.layered.p3order.mes.OrderRestrictionsDetector;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;

/**
 * Detects nodes that are forced to be directly below or above each other because
 * they are both connected to the same (upper or lower) node through neighboring
 * ports.
 */
public class NodesConnectedToNeighborPorts {
  private LGraph graph;
  /**
   * Maps each lower node to the node that must lie directly above it. Both passes fill it, and a
   * later put for the same lower node replaces the earlier one.
   */
  private Map<LNode, LNode> directlyBelowPairs = new HashMap<>();

  // temporary fields changing during detection
  private boolean forward; // TRUE if current detection pass is from left to right, FALSE if backwards
  /**
   * Holds the nodes already expanded in the current pass. It is cleared at the start of each pass
   * so that the backward pass revisits every node, and each lookup is linear in its size.
   */
  private List<LNode> visited = Lists.newArrayList();
  private OrderRestrictionsDetector orderRestrictionsDetector = new OrderRestrictionsDetector();
  private ConnectedPortViaLinearNodesDetector connectedPortViaLinearNodesDetector = new ConnectedPortViaLinearNodesDetector();

  public NodesConnectedToNeighborPorts(LGraph graph) {
    this.graph = graph;
  }

  public Map<LNode, LNode> detect() {
    // With one layer or none, no node has a neighbouring layer, so the empty map is returned.
    if (graph.getLayers().size() > 1) {
      detect(true);
      detect(false);
    }
    return directlyBelowPairs;
  }

  private void detect(boolean detectForward) {
    forward = detectForward;
    visited.clear();
    graph.getNodesFromAllLayers().forEach(n -> detectFrom(n));
  }

  private void detectFrom(LNode node) {
    // Recursion from getNextLowerUpperNode also enters here, so this check keeps a node from being
    // expanded twice in one pass and ends chains of mutual calls.
    if (markVisited(node))
      detectFromNewNode(node);
  }

  private boolean markVisited(LNode node) {
    if ( ! visited.contains(node)) {
      visited.add(node);
      return true;
    }
    return false;
  }

  private void detectFromNewNode(LNode node) {
    List<LNode> connectedNodesTopToBottom = getConnectedNodesTopToBottom(node);
    // Each consecutive pair of successors, in port order at node, becomes a candidate. The pair's
    // second node is tested as lying directly below its first, with node as the shared neighbour.
    MesUtilMethods.getConsecutivePairsAsStream(connectedNodesTopToBottom)
      .forEach(p -> detectFrom(p.getSecond(), p.getFirst(), node));
  }

  /**
   * Returns the distinct nodes connected to the given node's east ports (forward pass)
   * or west ports (backward pass), in the top-to-bottom order of those ports.
   */
  private List<LNode> getConnectedNodesTopToBottom(LNode node) {
    return node.getPortsSortedTopToBottom(forward ? PortSide.EAST : PortSide.WEST).stream()
      .flatMap(p -> p.getConnectedNodes(forward).stream())
      .distinct()
      .collect(Collectors.toList());
  }

  private void detectFrom(LNode lowerNode, LNode upperNode, LNode previousNode) {
    // A candidate must first pass the check against the shared previous node. The forward check
    // then records it and follows the chain onward.
    if (shouldBeDirectlyBelowLookingBack(lowerNode, upperNode, previousNode))
      detectFromLookingForward(lowerNode, upperNode);
  }

  private boolean shouldBeDirectlyBelowLookingBack(LNode lowerNode, LNode upperNode, LNode previousNode) {
    if (
          couldBeDirectlyBelow(lowerNode, upperNode, previousNode.getLayer())
       && shouldBeDirectlyBelowBasedOnConnectionsToSameNode(lowerNode, upperNode, previousNode)
    )
      return true;
    return false;
  }

  private boolean couldBeDirectlyBelow(LNode lowerNode, LNode upperNode, Layer previousLayer) {
    if (
      lowerNode != null // may be null when called from detectFromNextNodesLookingForward
        && upperNode != null
        && shouldBeTreated(upperNode, previousLayer)
        && shouldBeTreated(lowerNode, previousLayer)
    )
      return true;
    return false;
  }

  private boolean shouldBeTreated(LNode node, Layer previousLayer) {
    // A candidate must lie exactly one layer onward from the shared node in the pass direction and
    // have exactly one neighbour back toward it.
    if (
         ! node.isNorthSouthDummy()
      && node.getLayer().equals(previousLayer.getNextLayer(forward)) // lies in the layer next to the previous one
      && node.getConnectedNodes(! forward).size() == 1 // connected to exactly one node on the previous side
    )
      return true;
    return false;
  }

  private static boolean shouldBeDirectlyBelowBasedOnConnectionsToSameNode(LNode lowerNode, LNode upperNode, LNode connectedNode) {
    // Uses the candidates' ports at the shared node. Every such port must reach only one node, and
    // the lower candidate's ports must sit directly below the upper candidate's ports.
    List<LPort> lowerPortsAtConnectedNode = lowerNode.getConnectedPortsAt(connectedNode);
    List<LPort> upperPortsAtConnectedNode = upperNode.getConnectedPortsAt(connectedNode);
    if (
       haveOneConnectedNodeEach(lowerPortsAtConnectedNode)
    && haveOneConnectedNodeEach(upperPortsAtConnectedNode)
    && areDirectlyBelow(lowerPortsAtConnectedNode, upperPortsAtConnectedNode)
    )
      return true;
    return false;
  }

  private static boolean haveOneConnectedNodeEach(List<LPort> ports) {
    return ports.stream().allMatch(p -> p.getConnectedNodes().size()==1);
  }

  private static boolean areDirectlyBelow(List<LPort> lowerPorts, List<LPort> upperPorts) {
    if (
      areBelow(lowerPorts, upperPorts)
    && noOtherPortsBetween(lowerPorts, upperPorts)
    )
      return true;
    return false;
  }

  private static boolean areBelow(List<LPort> lowerPorts, List<LPort> upperPorts) {
    // A greater y means further down. For example, upper ports at y 10 and 12 and a lower port at
    // 30 give min 30 > max 12. Both lists must be non-empty, because getAsDouble throws on an
    // empty stream.
    if (
      getMinPosY(lowerPorts) > getMaxPosY(upperPorts)
    )
      return true;
    return false;
  }

  private static double getMinPosY(List<LPort> ports) {
    return getPosY(ports).min().getAsDouble();
  }

  private static double getMaxPosY(List<LPort> ports) {
    return getPosY(ports).max().getAsDouble();
  }

  private static DoubleStream getPosY(List<LPort> ports) {
    return ports.stream().mapToDouble(p -> p.getPosition().y);
  }

  private static boolean noOtherPortsBetween(List<LPort> lowerPorts, List<LPort> upperPorts) {
    LNode node = upperPorts.get(0).getNode();
    double maxPosYOfLowerPorts = getMaxPosY(lowerPorts);
    double minPosYOfUpperPorts = getMinPosY(upperPorts);
    PortSide side = upperPorts.get(0).getSide();
    // Scans every port on that side of the shared node. A foreign port fails only when it falls in
    // the gap between the minimum upper y and the maximum lower y. For example, with upper at 10
    // and lower at 30, a port at 20 fails while one at 40 passes.
    return node.getPortsAsStream(side)
      .allMatch(p ->
           lowerPorts.contains(p)
        || upperPorts.contains(p)
        || p.getPosition().y > maxPosYOfLowerPorts
        || p.getPosition().y < minPosYOfUpperPorts
      );
  }

  private void detectFromLookingForward(LNode lowerNode, LNode upperNode) {
    if (couldBeDirectlyBelowLookingForward(lowerNode, upperNode)) {
      saveAsDirectlyBelow(lowerNode, upperNode);
      detectFromNextNodesLookingForward(lowerNode, upperNode);
    }
  }

  private boolean couldBeDirectlyBelowLookingForward(LNode lowerNode, LNode upperNode) {
    // The pair is rejected only when both tests fail: order restrictions exist, and the nodes do
    // not reach one node through linear nodes at degree-one ports lying directly below each other.
    if (
      ! noOrderRestrictionsLookingForward(lowerNode, upperNode)
      && ! connectedDirectlyBelowToSameNodeViaLinearNodes(lowerNode, upperNode)
    )
      return false;
    return true;
  }

  private boolean noOrderRestrictionsLookingForward(LNode lowerNode, LNode upperNode) {
    return orderRestrictionsDetector.haveNoRestrictions(lowerNode, upperNode, forward);
  }

  private boolean connectedDirectlyBelowToSameNodeViaLinearNodes(LNode lowerNode, LNode upperNode) {
    LPort connectedLowerPort = connectedPortViaLinearNodesDetector.detectIfLinearNode(lowerNode, forward);
    LPort connectedUpperPort = connectedPortViaLinearNodesDetector.detectIfLinearNode(upperNode, forward);
    if (
       connectedLowerPort != null
    && connectedUpperPort != null
    && connectedLowerPort.getNode() == connectedUpperPort.getNode()
    && connectedLowerPort.getDegree() == 1
    && connectedUpperPort.getDegree() == 1
    && isDirectlyBelow(connectedLowerPort, connectedUpperPort)
    )
      return true;
    return false;
  }

  private boolean isDirectlyBelow(LPort lowerPort, LPort upperPort) {
    return areDirectlyBelow(Lists.newArrayList(lowerPort), Lists.newArrayList(upperPort));
  }

  private void saveAsDirectlyBelow(LNode lowerNode, LNode upperNode) {
    directlyBelowPairs.put(lowerNode, upperNode);
  }

  private void detectFromNextNodesLookingForward(LNode lowerNode, LNode upperNode) {
    // The chain continues with the topmost successor of the lower node and the bottommost
    // successor of the upper node, since those two would be adjacent if both groups are stacked.
    // Either may be null, and couldBeDirectlyBelow rejects null.
    LNode nextLowerNode = getNextLowerUpperNode(lowerNode, l -> l.get(0));
    LNode nextUpperNode = getNextLowerUpperNode(upperNode, l -> l.get(l.size()-1));
    if (couldBeDirectlyBelow(nextLowerNode, nextUpperNode, lowerNode.getLayer()))
      detectFromLookingForward(nextLowerNode, nextUpperNode);
  }

  /**
   * Returns the correctly detected nextLower or nextUpper node, or null if none was detected
   */
  private LNode getNextLowerUpperNode(LNode node, Function<List<LNode>, LNode> getFirstOrLast) {
    List<LNode> nextNodes = getConnectedNodesTopToBottom(node);
    // Exactly one successor is returned as is. With several, the node is analysed first, unless
    // already visited in this pass, so that the map shows whether its successors form one stacked
    // column; only then is the end successor returned. No successors, or an unstacked group, yield
    // null.
    if (nextNodes.size() == 1) {
      return nextNodes.get(0);
    } else if (nextNodes.size() > 1) {
      detectFrom(node);
      if (allDirectlyBelowEachOther(nextNodes)) {
        return getFirstOrLast.apply(nextNodes);
      }
    }
    return null;
  }

  private boolean allDirectlyBelowEachOther(List<LNode> nodes) {
    // True when each successor is recorded as directly below its predecessor in the list. A list
    // of one node or none is true vacuously.
    return MesUtilMethods.getConsecutivePairsAsStream(nodes)
        .allMatch(p -> directlyBelowPairs.get(p.getSecond()) == p.getFirst());
  }

}

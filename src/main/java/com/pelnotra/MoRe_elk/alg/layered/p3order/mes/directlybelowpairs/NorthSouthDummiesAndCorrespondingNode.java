/*
 * For every node in every layer, collects the dummy nodes behind its north and south ports and
 * records them as stacks: north dummies above the node and south dummies below it. Each pair is
 * entered as the lower node mapped to the node directly above it. Ports are ordered by x position,
 * split by whether their dummy has incoming edges, and that order decides which dummy sits next to
 * the node. Layers are processed one at a time and all results share one map.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes.directlybelowpairs;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Detects the north dummies that must lie directly above their corresponding node
 * and the south dummies that must lie directly below it.
 */
public class NorthSouthDummiesAndCorrespondingNode {
  private LGraph graph;
  private Map<LNode, LNode> directlyBelowPairs = new HashMap<>();

  public NorthSouthDummiesAndCorrespondingNode(LGraph graph) {
    this.graph = graph;
  }

  public Map<LNode, LNode> detect() {
    graph.getLayers().forEach(this::detect);
    return directlyBelowPairs;
  }

  private void detect(Layer layer) {
    detectNorthDummiesAboveCorrespondingNode(layer);
    detectSouthDummiesBelowCorrespondingNode(layer);
  }

  private void detectNorthDummiesAboveCorrespondingNode(Layer layer) {
    Map<LNode, List<LNode>> dummies = getNorthDummies(layer);
    orderAboveCorrespondingNode(dummies);
  }

  private void detectSouthDummiesBelowCorrespondingNode(Layer layer) {
    Map<LNode, List<LNode>> dummies = getSouthDummies(layer);
    orderBelowCorrespondingNode(dummies);
  }

  private Map<LNode, List<LNode>> getNorthDummies(Layer layer) {
    return getDummiesOfSide(layer, PortSide.NORTH);
  }

  private Map<LNode, List<LNode>> getSouthDummies(Layer layer) {
    return getDummiesOfSide(layer, PortSide.SOUTH);
  }

  private Map<LNode, List<LNode>> getDummiesOfSide(Layer layer, PortSide portSide) {
    // Yields one entry per node of the layer, including nodes with no dummies on that side, whose
    // empty lists later add nothing.
    return layer.getNodes().stream()
        .collect(Collectors.toMap(node -> node, node -> getCorrespondingDummiesOfSide(node, portSide)));
  }

  private List<LNode> getCorrespondingDummiesOfSide(LNode node, PortSide portSide) {
    // Ports without a dummy node are dropped after sorting, so the list holds only dummies, in
    // sorted port order.
    return getNorthOrSouthPortsSortedAsTheyShouldBeOrdered(node, portSide).stream()
        .map(p -> p.getPortDummyNode())
        .filter(d -> d != null)
        .collect(Collectors.toList());
  }

  private List<LPort> getNorthOrSouthPortsSortedAsTheyShouldBeOrdered(LNode node, PortSide portSide) {
    return node.getPortsAsList(portSide).stream()
        .sorted(Comparator.comparing(NorthSouthDummiesAndCorrespondingNode::getSortingValueForNorthSouthPort))
        .collect(Collectors.toList());
  }

  private static double getSortingValueForNorthSouthPort (LPort port) {
    // Ports whose dummy has incoming edges sort by ascending x, and the others by descending x.
    // For example, an incoming-edge port at x 5 and others at x 3 and 8 give the values 5, -3 and
    // -8, so the order is 8, 3, 5.
    return northSouthPortHasIncomingEdges(port) ? port.getPosition().x : - port.getPosition().x;
  }

  private static boolean northSouthPortHasIncomingEdges(LPort northSouthPort) {
    LNode northSouthDummyNode = northSouthPort.getPortDummyNode();
    if (
         northSouthDummyNode != null
      && ! northSouthDummyNode.getIncomingEdgesAsList().isEmpty()
    )
      return true;
    return false;
  }

  private void orderAboveCorrespondingNode(Map<LNode, List<LNode>> dummies) {
    dummies.forEach((node, northDummies) -> orderAboveNode(node, northDummies));
  }

  private void orderAboveNode (LNode node, List<LNode> northDummies) {
    // The first sorted dummy ends directly above the node, the next one above that dummy, and so
    // on.
    List<LNode> nodeOrderFromBottomToTop = Lists.newArrayList(node);
    nodeOrderFromBottomToTop.addAll(northDummies);
    enforceOrder (nodeOrderFromBottomToTop);
  }

  private void orderBelowCorrespondingNode(Map<LNode, List<LNode>> dummies) {
    dummies.forEach((node, southDummies) -> orderBelowNode(node, southDummies));
  }

  private void orderBelowNode(LNode node, List<LNode> southDummies) {
    // Reversing makes the first sorted dummy the one directly below the node. It changes the list
    // that getCorrespondingDummiesOfSide built for this node.
    Collections.reverse(southDummies);
    List<LNode> nodeOrderFromBottomToTop = Lists.newArrayList(southDummies);
    nodeOrderFromBottomToTop.add(node);
    enforceOrder (nodeOrderFromBottomToTop);
  }

  private void enforceOrder(List<LNode> nodeOrderFromBottomToTop) {
    // Each neighbouring pair in the list becomes lower mapped to upper. For example, [S2, S1, N]
    // gives S2 to S1 and S1 to N. Lists shorter than two add nothing.
    for (int ix = 1; ix < nodeOrderFromBottomToTop.size(); ix++) {
      LNode lowerNode = nodeOrderFromBottomToTop.get(ix - 1);
      LNode upperNode = nodeOrderFromBottomToTop.get(ix);
      directlyBelowPairs.put(lowerNode, upperNode);
    }
  }

}

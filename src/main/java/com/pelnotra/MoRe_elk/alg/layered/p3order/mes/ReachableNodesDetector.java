/*
 * Collects, per start node and direction, the nodes reachable by following connections
 * transitively. detect stores each result and recurses through computeFromNewNode, which lists the
 * direct neighbours followed by everything detect returns for each of them. A shared visited list
 * marks node-direction pairs already entered, so a revisit yields an empty list and recursion
 * stops on cycles.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.core.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Computes reachable nodes following a specific direction.
 */
public class ReachableNodesDetector {

  private Map<Pair<LNode, Boolean>, List<LNode>> reachableNodes = new HashMap<>();
  /**
   * visited is never cleared, so a pair stays marked across all later detect calls on this
   * instance.
   */
  private  List<Pair<LNode, Boolean>> visited = Lists.newArrayList();

  public List<LNode> detect(LNode startNode, boolean forward) {
    Pair<LNode, Boolean> key = new Pair<>(startNode, forward);
    if (!this.reachableNodes.containsKey(key)) {
      // compute runs before put. If the recursion comes back to this key, it first stores an empty
      // list, which this put then overwrites with the full result.
      this.reachableNodes.put(key, compute(startNode, forward));
    }
    return this.reachableNodes.get(key);
  }

  private List<LNode> compute(LNode node, boolean forward) {
    if (markVisited(node, forward)) {
      return computeFromNewNode(node, forward);
    } else {
      return Lists.newArrayList();
    }
  }

  /**
   * @return True if node was not visited before.
   */
  private boolean markVisited(LNode node, boolean forward) {
    Pair<LNode, Boolean> key = new Pair<>(node, forward);
    if (!this.visited.contains(key)) {
      this.visited.add(key);
      return true;
    } else {
      return false;
    }
  }

  private List<LNode> computeFromNewNode(LNode node, boolean forward) {
    List<LNode> directlyConnectedNodes = getDirectlyConnectedNodes(node, forward);
    List<LNode> indirectlyConnectedNodes = getIndirectlyConnectedNodes(
        directlyConnectedNodes, forward);
    return MesUtilMethods.concatLists(directlyConnectedNodes, indirectlyConnectedNodes);
  }

  private static List<LNode> getDirectlyConnectedNodes(LNode node, boolean forward) {
    if (node.isNorthSouthDummy()) {
      return getDirectlyConnectedNodesOfNorthSouthDummy(node, forward);
    }
    // A regular node adds its north/south port dummies whatever the direction.
    return MesUtilMethods
        .concatLists(node.getConnectedNodes(forward), node.getNorthSouthPortDummies());
  }

  private static List<LNode> getDirectlyConnectedNodesOfNorthSouthDummy(LNode node,
                                                                       boolean forward) {
    List<LNode> connectedNodes = node.getConnectedNodes(forward);
    // A north/south dummy with no neighbours in this direction falls back to the node owning its
    // origin port, so the walk continues through that node.
    return connectedNodes.isEmpty() ? Lists.newArrayList(node.getOriginPort().getNode())
                                    : connectedNodes;
  }

  private List<LNode> getIndirectlyConnectedNodes(List<LNode> directlyConnectedNodes,
                                                  boolean forward) {
    // A node reachable from several direct neighbours can appear more than once, because the lists
    // are joined without removing duplicates.
    return directlyConnectedNodes
        .stream()
        .flatMap(n -> detect(n, forward).stream())
        .collect(Collectors.toList());
  }
}

/*
 * Replaces runs of horizontal edges that leave neighbouring east ports of one node and end at
 * neighbouring ports of one target node with a single new edge that records the originals. combine
 * walks each node's east ports top to bottom, building the current run in currentEdgesToCombine
 * and flushing it when an edge breaks the run or the node's last port is reached. The originals
 * are detached, and their endpoints are kept in the two maps so that decombine can reattach them.
 * decombine relies on combine having run on the same instance.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Combines subsequent horizontally aligned edges between nodes on east side into
 * a single edge. Subsequent edges means that no other edge lies in between.
 */
public class EdgeCombiner {
  
  private LGraph graph;
  /**
   * Edges created by combine, each holding its originals in getCombinedEdges; decombine walks this
   * list.
   */
  private List<LEdge> edgesCombinedInto = Lists.newArrayList();
  /** Edges to combine one after another. */
  private List<LEdge> currentEdgesToCombine = Lists.newArrayList();
  /**
   * Source and target of each original edge at the moment it was detached, read back by reconnect.
   */
  private Map<LEdge, LPort> sourceOfEdgeBefore = new HashMap<>();
  private Map<LEdge, LPort> targetOfEdgeBefore = new HashMap<>();
  
  public EdgeCombiner(LGraph graph) {
    this.graph = graph;
  }
  
  public void combine() {
    graph.getNodesFromAllLayers().stream().forEach(n -> combineEastOutEdges(n));
  }
  
  private void combineEastOutEdges(LNode node) {
    List<LPort> eastPorts = node.getPortsSortedTopToBottom(PortSide.EAST);
    for (int ix = 0; ix < eastPorts.size(); ix++) {
      // The last-port flag forces a flush, so a run never carries over into the next node's ports.
      tryToCombineOutEdgeWithPreviousEdges(eastPorts.get(ix), ix == (eastPorts.size() - 1));
    }
  }

  private void tryToCombineOutEdgeWithPreviousEdges(LPort eastPort, boolean isLastPort) {
    LEdge edge = getCombinableOutEdge(eastPort);
    // A null edge, meaning the port is not combinable, is never added and ends the current run.
    boolean combineEdgeWithPreviousEdge = shouldBeCombinedWithPreviousEdge(edge);
    if (combineEdgeWithPreviousEdge) {
      currentEdgesToCombine.add(edge);
    }
    // An edge that breaks the run is not added after the flush, so it does not start the next run;
    // the next combinable edge finds an empty run and starts one.
    if (!combineEdgeWithPreviousEdge || isLastPort) {
      combine(currentEdgesToCombine);
      currentEdgesToCombine.clear();
    }
  }

  private static LEdge getCombinableOutEdge(LPort eastPort) {
    // The port must have degree 1 and that edge must be outgoing, and the edge's target port must
    // also have degree 1.
    if (eastPort.hasOutgoingEdges() && eastPort.getDegree() == 1) {
      LEdge edge = eastPort.getOutgoingEdges().get(0);
      if (edge.isHorizontal() && edge.getTarget().getDegree() == 1) {
        return edge;
      }
      else {
        return null;
      }
    }
    else {
      return null;
    }
  }
  
  private boolean shouldBeCombinedWithPreviousEdge(LEdge edge) {
    LEdge previousEdge = MesUtilMethods.getLastElementOrNull(currentEdgesToCombine);
    // An empty run accepts any combinable edge. Otherwise the new target must sit on the previous
    // target's node, with no other edged port between the two.
    if (edge != null && (previousEdge == null ||
           areAtSameNodeAndNoOtherPortWithEdgesBetween(previousEdge.getTarget(), edge.getTarget()))) {
      return true;
    }
    else {
      return false;
    }
  }
  
  /**
   * Checks whether upper and lower are at the same node and there is no other port of this node with edges
   * between these ports.
   */
  private static boolean areAtSameNodeAndNoOtherPortWithEdgesBetween(LPort upper, LPort lower) {
    // Example: previous target p1 and new target p3 on one node, with p2 between them carrying an
    // edge. p2 is neither at or above p1 nor at or below p3, so the check fails. Only ports on
    // upper's side are checked.
    if (upper.isOnSameNodeAs(lower) && upper.getNode().getPortsWithEdgesAsStream(upper.getSide())
           .allMatch(p -> p.isAboveOrEqual(upper) || p.isBelowOrEqual(lower))) {
      return true;
    }
    else {
      return false;
    }
  }

  private void combine(List<LEdge> edges) {
    // Runs of zero or one edge are left untouched.
    if (edges.size() > 1) {
      // The new edge takes the topmost edge's source and target before the originals are detached.
      LEdge newEdge = copyEdge(edges.get(0));
      edges.forEach(e -> disconnect(e));
      newEdge.getCombinedEdges().addAll(edges);
      edgesCombinedInto.add(newEdge);
    }
  }
  
  private LEdge copyEdge(LEdge edge) {
    LEdge newEdge = new LEdge();
    newEdge.setSource(edge.getSource());
    newEdge.setTarget(edge.getTarget());
    return newEdge;
  }

  private void disconnect(LEdge edge) {
    sourceOfEdgeBefore.put(edge, edge.getSource());
    targetOfEdgeBefore.put(edge, edge.getTarget());
    edge.setSource(null);
    edge.setTarget(null);
  }
  
  public void decombine() {
    edgesCombinedInto.forEach(e -> decombine(e));
  }

  private void decombine(LEdge edge) {
    // The combined edge is detached first so it no longer sits on the shared ports, and then every
    // original is put back.
    edge.setSource(null);
    edge.setTarget(null);
    edge.getCombinedEdges().forEach(e -> reconnect(e));
    edge.getCombinedEdges().clear();
  }

  private void reconnect(LEdge edge) {
    edge.setSource(sourceOfEdgeBefore.get(edge));
    edge.setTarget(targetOfEdgeBefore.get(edge));
  }

}

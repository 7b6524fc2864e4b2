/*
 * Finds feedback loops, as cycles of child nodes returned by Finder over ElkGraphAdapter, and
 * turns each loop into the edges between consecutive nodes. It then tests every unique pair of
 * those edges for a crossing with NodeLabelEdgeIntersection. The first crossing pair is stored in
 * crossingPairOfEdges as a side effect, and the message is built from it. That is why the search
 * must run before the message is formatted. An empty string means no crossing was found.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.core.util.Pair;
import com.pelnotra.MoRe_elk.core.util.feedbackloop.Finder;
import com.pelnotra.MoRe_elk.core.util.feedbackloop.IGraphAdapter;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.util.ElkGraphUtil;

import java.util.List;
import java.util.stream.Stream;

//This class searches all edges of feedbackloops for crossings
public final class SelfCrossingFeedbackLoop {

  private ElkNode graph;
  private NodeLabelEdgeIntersection nodeLabelEdgeIntersection;
  /**
   * This field is null until crossingEdgesFound records a pair. It is read only by
   * getErrorMsgFromFoundCrossingEdges.
   */
  private Pair<ElkEdge, ElkEdge> crossingPairOfEdges;

  public SelfCrossingFeedbackLoop(ElkNode graph) {
    this.graph = graph;
    this.nodeLabelEdgeIntersection = new NodeLabelEdgeIntersection(graph);
  }

  public String getErrorMsg() {

    // The condition is evaluated first, so crossingPairOfEdges is filled before the message is
    // built from it.
    return foundCrossingEdgesOfFeedbackLoop()
        ? getErrorMsgFromFoundCrossingEdges()
        : "";
  }

  private boolean foundCrossingEdgesOfFeedbackLoop() {

    // anyMatch stops at the first loop with a crossing, so the stored pair belongs to that loop.
    return getEdgesOfFeedbackLoops().anyMatch(e -> containsCrossingEdges(e));
  }

  private Stream<List<ElkEdge>> getEdgesOfFeedbackLoops() {

    return getFeedbackLoops().stream().map(l -> getEdgesOfFeedbackLoop(l));
  }

  private List<List<ElkNode>> getFeedbackLoops() {

    Finder<ElkNode> feedbackLoopFinder = new Finder<ElkNode>(
        new ElkGraphAdapter(graph));
    return feedbackLoopFinder.findAll();
  }

  private List<ElkEdge> getEdgesOfFeedbackLoop(List<ElkNode> feedbackLoop) {

    List<ElkEdge> edgesOfFeedbackLoop = Lists.newArrayList();

    for (int i = 0; i < feedbackLoop.size(); i++) {

      ElkNode source = feedbackLoop.get(i);
      // The modulo wraps around to close the loop. A loop [A, B, C] yields the edges A→B, B→C and
      // C→A, and a one-node loop [A] yields A's edges to itself.
      ElkNode target = feedbackLoop.get((i + 1) % feedbackLoop.size());

      // All edges from source to target are added, so parallel edges between two loop nodes all
      // take part in the pair checks.
      edgesOfFeedbackLoop.addAll(source.getOutgoingEdgesTo(target));
    }

    return edgesOfFeedbackLoop;
  }

  private boolean containsCrossingEdges(List<ElkEdge> edgesOfFeedbackLoop) {

    // Every unique pair within one loop is tried, so the work grows with the square of the loop's
    // edge count.
    return MesUtilMethods.getUniquePairsAsStream(edgesOfFeedbackLoop)
        .anyMatch(edgePair -> crossingEdgesFound(edgePair));
  }

  private boolean crossingEdgesFound(Pair<ElkEdge, ElkEdge> edgePair) {
    //crossing of two edges with the same source and target node won't be detected
    if (edgesCross(edgePair) && !haveSameSourceAndTargetNode(edgePair)) {

      crossingPairOfEdges = edgePair;
      return true;
    } else {

      return false;
    }
  }

  private boolean edgesCross(Pair<ElkEdge, ElkEdge> edgePair) {
    return nodeLabelEdgeIntersection.edgesCross(edgePair.getFirst(),
        edgePair.getSecond());
  }

  private boolean haveSameSourceAndTargetNode(Pair<ElkEdge, ElkEdge> edgePair) {
    return edgePair.getFirst()
        .hasSameSourceAndTargetNodeAs(edgePair.getSecond());
  }

  private String getErrorMsgFromFoundCrossingEdges() {

    return MesUtilMethods.getDescription(
        crossingPairOfEdges.getFirst()) + " crosses "
        + MesUtilMethods.getDescription(crossingPairOfEdges.getSecond());
  }

  /**
   * Adapts the graph to IGraphAdapter for Finder. Its nodes are the graph's direct children, and
   * its edges are the graph's contained edges reduced to their source and target nodes.
   */
  class ElkGraphAdapter implements IGraphAdapter<ElkNode> {

    private ElkNode graph;

    ElkGraphAdapter(ElkNode graph) {
      this.graph = graph;
    }

    @Override
    public List<ElkNode> getNodes() {
      return graph.getChildren();
    }

    @Override
    public List<IGraphAdapter.Edge<ElkNode>> getEdges() {

      List<IGraphAdapter.Edge<ElkNode>> edges = Lists.newArrayList();
      // Port information is dropped here. Several edges between the same two nodes become several
      // adapter edges with identical endpoints.
      graph.getContainedEdges().forEach(elkEdge -> edges
          .add(new IGraphAdapter.Edge<ElkNode>(
              ElkGraphUtil.getSourceNode(elkEdge),
              ElkGraphUtil.getTargetNode(elkEdge))));
      return edges;
    }
  }
}

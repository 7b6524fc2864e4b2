/*
 * Orders the nodes of every layer by building a binary ordering problem over the layered graph and
 * solving it. order() first fills a fresh BinaryOrderProblem with crossing terms and then with
 * node-order preferences. For each pair of edges sharing a gap, the pair becomes either a hard
 * equality in the solver or weighted objectives from CrossingObjectivesFactory. The problem is
 * then solved and its result written back onto the node indices. The orderProblem and
 * crossingObjectivesFactory fields are replaced on each construction and are shared by all the
 * helper methods.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class MesCrossingMinimizer {

  /*==================|
  |  final constants  |
  |==================*/

  public static final String PRINT_PREFIX = MesCrossingMinimizer.class.getSimpleName();

  /*==================|  
  |  general context  |
  |==================*/

  private LGraph graph;

  /*===================================|
  |  things needed for partial results  |
  |===================================*/

  private BinaryOrderProblem orderProblem;
  private CrossingObjectivesFactory crossingObjectivesFactory;

  /*==============|
  |  constructors  |
  |==============*/

  public MesCrossingMinimizer(final LGraph layeredGraph) {

    this.graph = layeredGraph;
  }

  /*========================|
  |  call crossing minimizer |
  |========================*/

  public void order() throws InterruptedException {

    // The problem must be fully built before solving, and the solved order is only copied onto the
    // nodes afterwards; calling these out of order would solve or transfer a problem that is empty
    // or stale.
    constructOrderProblem();
    orderProblem.findBestOrder();
    orderProblem.transferOrderOnNodeIndices();

  }

  /*=====================|
  |  order problem setup  |
  |=====================*/

  /** Fill order problem with objectives and constraints */
  private void constructOrderProblem() {
    
    orderProblem = new BinaryOrderProblem(graph);
    // The factory is bound to the problem it receives, so it is recreated together with each new
    // problem.
    crossingObjectivesFactory = new CrossingObjectivesFactory(orderProblem);

    avoidCrossings();
    preferNodeOrder();  
  }

  /*==========================================|
  |  avoid crossings through objectives and constraints |
  |==========================================*/

  private void avoidCrossings() {
    
    // Three passes cover every gap: the west side of the first layer, each gap between
    // neighbouring layers, and the east side of the last layer.
    avoidLeftOutsideCrossings();
    avoidCrossingsWithinLayers();
    avoidRightOutsideCrossings();
  }

  private void avoidLeftOutsideCrossings() {

    Layer firstLayer = graph.getFirstLayer();
    avoidInLayerCrossingsOnWestSide(firstLayer);

  }

  private void avoidInLayerCrossingsOnWestSide(Layer layer) {

    List<CEdge> inLayerEdgesOnWestSide = getOutgoingEdgesOnWestSide(layer);
    avoidCrossings(inLayerEdgesOnWestSide);
  }

  private List<CEdge> getOutgoingEdgesOnWestSide(Layer layer) {
    
    return getEdgesOfAllNodes(layer, node -> getOutgoingEdgesOnWestSide(node));
  }

  private List<CEdge> getOutgoingEdgesOnWestSide(LNode node) {

    return getOutgoingEdgesOnSide(node, PortSide.WEST);
  }

  private void avoidCrossings(List<CEdge> edges) {

    // Each pair of edges reported by forEachUniquePair is handed to avoidCrossing, so work grows
    // with the square of the edge count in a gap.
    MesUtilMethods.forEachUniquePair(edges, this::avoidCrossing);
  }




  // is the crossing forbidden?
  // yes  -> add constraint that prevents the crossing
  // no   -> add objectives
  private void avoidCrossing(final CEdge edgeA, final CEdge edgeB) {

    // A forbidden pair becomes a hard solver equality; any other pair only adds weighted
    // objectives, which the solver may trade off against one another.
    if (crossingIsForbidden(edgeA, edgeB)){
      ensureNoCrossing(edgeA, edgeB);
    }
    else
      orderProblem.addObjectives(getCrossingObjectives(edgeA, edgeB));
  }

  /** Crossing which must be avoided at all cost */
  private boolean crossingIsForbidden(final CEdge a, final CEdge b) {
    
    return isForbiddenWideNodeInnerCrossing(a, b) || isForbiddenLongEdgeCrossingWithSameSource(a, b);
  }

private boolean isForbiddenWideNodeInnerCrossing(final CEdge a, final CEdge b) {

    // A crossing that involves a wide-node inner edge is only made hard when neither target is a
    // north-south dummy and neither edge is an in-layer edge; in all other cases it stays a
    // weighted objective.
    return
      isWideNodeInnerCrossing(a, b)
      && cannotLeadToInfeasable(a, b)
      && cannotHinderClockwiseFeedbackLoops(a, b);
  }

  /** Wide node inner crossings are very bad and lead to disconnected topology */
  private boolean isWideNodeInnerCrossing(final CEdge a, final CEdge b) {
    
    return a.isWideNodeInnerEdge() || b.isWideNodeInnerEdge();
  }

  /** Prevents wide node dummies (NSS & NSY) dead locked with their best crossing free order being not feasible anymore */
  private boolean cannotLeadToInfeasable(final CEdge a, final CEdge b) {
    
    return !a.getTargetNode().isNorthSouthDummy() && !b.getTargetNode().isNorthSouthDummy();
  }

  private boolean cannotHinderClockwiseFeedbackLoops(final CEdge a, final CEdge b) {

    return ! (a.isInLayerEdge() || b.isInLayerEdge());
  }

  /** There can be layerless series of long edges with same source that can lead to forced non crossing that are non planar */
  private boolean isForbiddenLongEdgeCrossingWithSameSource(final CEdge a, final CEdge b) {
    
    // Two long-edge dummies count as having the same source when, after skipping along their long
    // edges, both reach the same node.
    return
      ! (a.isInLayerEdge() || b.isInLayerEdge())
      && a.getSourceNode().isLongEdge()
      && b.getSourceNode().isLongEdge()
      && a.getSourceSkippingLongEdges() == b.getSourceSkippingLongEdges();
  }

  /** Add this hard constraint to the solver */
  private void ensureNoCrossing(final CEdge a, final CEdge b) {
    
    // This ties the two end orders together: a's source is below b's source exactly when a's
    // target is below b's target. If a starts above b, it must also end above b, so the two edges
    // cannot cross.
    orderProblem.getSolverWrapper()
      .addEquality(
          orderProblem.isBelow(a.getSource(), b.getSource()),
          orderProblem.isBelow(a.getTarget(), b.getTarget())
        );
  }


  private List<IObjective> getCrossingObjectives(final CEdge edgeA, final CEdge edgeB) {
    
    return crossingObjectivesFactory.createObjectives(edgeA, edgeB);
  }

  private void avoidCrossingsWithinLayers() {
    
    // The bound stops at size - 1 so that ixLayer + 1 is always a valid index; a graph with zero
    // or one layer runs no iterations.
    for (int ixLayer = 0; ixLayer < graph.getLayers().size() - 1; ixLayer ++) {

      Layer leftLayer  = graph.getLayers().get(ixLayer);
      Layer rightLayer = graph.getLayers().get(ixLayer + 1);
      avoidCrossingsWithin(leftLayer, rightLayer);
    }
  }


  private void avoidCrossingsWithin(final Layer leftLayer, final Layer rightLayer) {
    
    List<CEdge> edges = getEdgesBetweenLayers(leftLayer, rightLayer);
    avoidCrossings(edges);
  }

  private List<CEdge> getEdgesBetweenLayers(final Layer leftLayer, final Layer rightLayer) {
    
    List<CEdge> edges = Lists.newArrayList();
    // West-side outgoing edges of the right layer lie in the same gap as the edges leaving the
    // left layer eastward, so both sets are paired together.
    edges.addAll(getOutgoingEdgesOnEastSide(leftLayer));
    edges.addAll(getOutgoingEdgesOnWestSide(rightLayer));
    return edges;
  }

  private List<CEdge> getOutgoingEdgesOnEastSide(final Layer layer) {
    
    return getEdgesOfAllNodes(layer, node -> getOutgoingEdgesOnEastSide(node));
  }

  private List<CEdge> getEdgesOfAllNodes(Layer layer, Function<LNode, List<CEdge>> getEdges) {

    return layer.getNodes().stream().flatMap(n -> getEdges.apply(n).stream()).collect(Collectors.toList());
  }


  /** outgoing = also inner wide node edges */
  private List<CEdge> getOutgoingEdgesOnEastSide(final LNode node) {
    
    // A non-last wide-node dummy contributes only its inner edge to the next layer, in place of
    // its east-side edges.
    return hasOnlyWideNodeInnerEdgesToNextLayer(node)
      ? getInnerWideNodeEdgeToNextLayer(node)
      : getOutgoingEdgesOnSide(node, PortSide.EAST);
  }

  private static boolean hasOnlyWideNodeInnerEdgesToNextLayer(final LNode node) {
    
    return node.isNonLastWideNodeDummy();
  }

  private List<CEdge> getInnerWideNodeEdgeToNextLayer(final LNode node) {
    
    LEdge innerWideNodeEdgeToNextLayer =
      node.getOutgoingEdgesAsList()
        .stream()
        .filter(e -> e.getSource().isWideNodeInnerPort())
        .findFirst()
        .orElse(null);

    return Lists.newArrayList(new CEdge(innerWideNodeEdgeToNextLayer));
  }

  private List<CEdge> getOutgoingEdgesOnSide(final LNode node, PortSide portSide) {
    
    List<CEdge> outEdgesOnSide = Lists.newArrayList();

    // An edge is counted on a side by the side of its source port; each match is wrapped in a new
    // CEdge.
    node.getOutgoingEdgesAsList().stream()
      .filter(outEdge -> outEdge.getSource().getSide() == portSide)
      .forEach(edge -> outEdgesOnSide.add(new CEdge(edge)));

    return outEdgesOnSide;
  }

  private void avoidRightOutsideCrossings() {

    // This mirrors the first-layer pass, using the east-side edges of the last layer.
    Layer lastLayer = graph.getLastLayer();
    avoidInLayerCrossingsOnEastSide(lastLayer);
  }

  private void avoidInLayerCrossingsOnEastSide(final Layer layer) {

    List<CEdge> inLayerEdgesOnEastSide = getOutgoingEdgesOnEastSide(layer);
    avoidCrossings(inLayerEdgesOnEastSide);
  }

  /*===============|
  |  node order     |
  |===============*/

  private void preferNodeOrder() {

    // Pairwise preferences are added first, and then the twig constraints and objectives.
    preferPairwiseNodeOrder();
    preferNodeOrderForTwigs();
  }

  private void preferPairwiseNodeOrder() {
    
    graph.getLayers().forEach(this::preferPairwiseNodeOrder);
  }

  private void preferPairwiseNodeOrder(final Layer layer) {
    
    List<LNode> nodes = layer.getNodes();
    // Every pair of nodes within one layer receives its own NodeOrderObjective; nodes in different
    // layers are never compared.
    MesUtilMethods.forEachUniquePair(nodes, this::preferPairwiseNodeOrder);
  }

  private void preferPairwiseNodeOrder(final LNode nodeA, final LNode nodeB) {
    
    orderProblem.addObjective(new NodeOrderObjective(nodeA, nodeB, orderProblem));
  }

  /*================|
  |  twigs in graph  |
  |================*/

  // the constructors add their constraints and objectives to the order problem
  private void preferNodeOrderForTwigs() {
      
    new TwigBelowSplitEdgeConstraint(graph, orderProblem);
    new EdgesShouldSplitUpAfterTwigsObjectives(graph, orderProblem);
  }

}

package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class MesCrossingMinimizer {
  /**
   * The graph with the layers from the previous phases that is ordered by this crossing minimizer.
   */
  private LGraph graph;
  
  /**
   * The binary order problem to be solved by MES called internally.
   */
  private BinaryOrderProblem orderProblem;
  
  /**
   * Constructs a new crossing minimizer which internally uses an instance of MES.
   * @param layeredGraph
   *          the layered graph to be ordered.
   */
  public MesCrossingMinimizer(final LGraph layeredGraph) {
    this.graph = layeredGraph;
  }
  
  /**
   * Triggers the minimization of crossings.
   * The graph should already be sorted into layers.
   * The found order is transferred onto the node indices.
   */
  public void order() throws InterruptedException {
    // The objectives must all be added before solving, and node indices change only after
    // findBestOrder has returned.
    constructOrderProblem();
    orderProblem.findBestOrder();
    orderProblem.transferOrderOnNodeIndices();
  }

  /**
   * Constructs {@link #orderProblem} for the given {@link #graph}.
   * First constructs the order problem and then adds objectives to it. 
   */
  private void constructOrderProblem() {
    orderProblem = new BinaryOrderProblem(graph);
    addObjectivesToOrderProblem();
  }
  
  /**
   * Adds all necessary objectives, which are crossing, node order and north south objectives.
   */
  private void addObjectivesToOrderProblem() {
    // Crossing objectives come first, then pairwise node-order objectives. North/south dummies are
    // fixed last, as hard adjacency relations.
    addCrossingObjectives();
    addNodeOrderObjectives();
    orderNorthSouthDummiesToCorrespondingNode();
  }
  
  /**
   * Adds crossing objectives for all edge pairs that require it.
   */
  private void addCrossingObjectives() {
    addObjectivesForLeftOutsideCrossings();
    addObjectivesForCrossingsWithinLayers();
    addObjectivesForRightOutsideCrossings();
  }

  /**
   * Adds objectives for crossings of edges on the west side of the first layer.
   */
  private void addObjectivesForLeftOutsideCrossings() {
    Layer firstLayer = graph.getFirstLayer();
    addObjectivesForInLayerCrossingsOnWestSide(firstLayer);
  }

  /**
   * Adds crossing objectives for all crossings of edges within a layer on the West side.
   * @param layer the layer to treat. 
   */
  private void addObjectivesForInLayerCrossingsOnWestSide(final Layer layer) {
    // Edges whose source port faces west in the first layer loop back within that layer, so they
    // can only cross each other.
    List<CEdge> inLayerEdgesOnWestSide = getOutgoingEdgesOnWestSide(layer);
    addCrossingObjectives(inLayerEdgesOnWestSide);
  }
  
  /**
   * Lists the outgoing edges on the west side of all nodes of the given layer,
   * in the order of the nodes in the layer.
   */
  private List<CEdge> getOutgoingEdgesOnWestSide(final Layer layer) {
    return getEdgesOfAllNodes(layer, node -> getOutgoingEdgesOnWestSide(node));
  }
  
  /**
   * Gets all outgoing edges of the given node whose source port is on the west side.
   * 
   * @param node
   *          the node for which to get all edges on west side.
   * @return a list of all these edges wrapped as {@link CEdge}s.
   */
  private List<CEdge> getOutgoingEdgesOnWestSide(final LNode node) {
    return getOutgoingEdgesOnSide(node, PortSide.WEST);
  }

  /**
   * Adds crossing objectives for all pairs of edges between each two neighboring layers.
   */
  private void addObjectivesForCrossingsWithinLayers() {
    // For each pair of layers
    for (int ixLayer = 0; ixLayer < graph.getLayers().size() - 1; ixLayer++) {
      Layer leftLayer = graph.getLayers().get(ixLayer);
      Layer rightLayer = graph.getLayers().get(ixLayer + 1);
      addObjectivesForCrossingsWithin(leftLayer, rightLayer);
    }
  }

  /**
   * Adds objectives for all pairs of crossing edges that have one endpoint in the left layer and one in the right layer.
   * 
   * @param leftLayer
   *          the layer that lies to the left.
   * @param rightLayer
   *          the layer that lies to the right.
   */
  private void addObjectivesForCrossingsWithin(final Layer leftLayer,
      final Layer rightLayer) {
    // Get edges between layers
    List<CEdge> edges = getEdgesBetweenLayers(leftLayer, rightLayer);
    // Add objectives for all pairs
    addCrossingObjectives(edges);
  }

  /**
   * @param leftLayer
   *          the layer that lies to the left between the returned edges.
   * @param rightLayer
   *          the layer that lies to the right between the returned edges.
   * @return the outgoing edges on the east side of the left layer followed by the
   *     outgoing edges on the west side of the right layer, as {@link CEdge}s.
   */
  private List<CEdge> getEdgesBetweenLayers(final Layer leftLayer,
      final Layer rightLayer) {
    // list to be returned for result
    List<CEdge> edges = Lists.newArrayList();
    // Also includes the west-side outgoing edges of the right layer, so edges that run back into
    // the left layer are compared with the forward edges.
    edges.addAll(getOutgoingEdgesOnEastSide(leftLayer));
    edges.addAll(getOutgoingEdgesOnWestSide(rightLayer));
    return edges;
  }
  
  /**
   * Gets all edges that reach to the east side of the given layer.
   * 
   * @see #getOutgoingEdgesOnEastSide(LNode)
   * @param layer the layer to get the edges from.
   * @return a list of all edges (contains {@link CEdge}s) on the east side of the given layer.
   */
  private List<CEdge> getOutgoingEdgesOnEastSide(final Layer layer) {
    return getEdgesOfAllNodes(layer, node -> getOutgoingEdgesOnEastSide(node)); 
  }
  
  /**
   * For the given layer uses the given function to get a list of edges for each 
   * node and then sews them together in order to return the list of all edges of the nodes.
   * 
   * @param layer the layer containing the nodes for which to get the edges.
   * @param getEdges the function returning for a node a list of edges.
   *     The function could e.g. map a node to its east side edges.
   * @return all edges, as implied by the given function. In total returns the edges for
   *     all nodes in the given layer in the order in which they are stored in the given layer.
   */
  private List<CEdge> getEdgesOfAllNodes(final Layer layer, 
      final Function<LNode, List<CEdge>> getEdges) {
    return layer.getNodes().stream().flatMap(n -> getEdges.apply(n).stream()).collect(Collectors.toList());
  }

  /**
   * Gets all outgoing edges on the east side of the given node.
   * For wide node dummies that are not the last one of their wide node,
   * only the inner wide node edge to the next layer is returned.
   * 
   * @param node
   *          the node for which to get all edges on east side.
   * @return a list of all these edges (contains {@link CEdge}s).
   */
  private List<CEdge> getOutgoingEdgesOnEastSide(final LNode node) {
    // Each wide-node dummy except the last contributes only its inner edge to the next layer. Its
    // own east ports are represented by the last dummy.
    return (hasOnlyWideNodeInnerEdgesToNextLayer(node))
        ? getInnerWideNodeEdgeToNextLayer(node)
        : getOutgoingEdgesOnSide(node, PortSide.EAST);
  }

  private static boolean hasOnlyWideNodeInnerEdgesToNextLayer(final LNode node) {
    return node.isNonLastWideNodeDummy();
  }

  private List<CEdge> getInnerWideNodeEdgeToNextLayer(final LNode node) {
    LEdge innerWideNodeEdgeToNextLayer = node.getOutgoingEdgesAsList()
        .stream()
        .filter(e -> e.getSource().isWideNodeInnerPort())
        .findFirst()
        .orElse(null);
    // If no inner port is found, the CEdge wraps null and will fail when it is first used.
    return Lists.newArrayList(new CEdge(innerWideNodeEdgeToNextLayer));
  }

  /**
   * Gets all outgoing edges of the given node whose source port is on the given side.
   * 
   * @param node
   *          the node for which to get all edges on given side.
   * @param portSide
   *          the side on which the edges should lie.
   * @return a list of all these edges wrapped as {@link CEdge}s.
   */
  private List<CEdge> getOutgoingEdgesOnSide(final LNode node, final PortSide portSide) {
    List<CEdge> outEdgesOnSide = Lists.newArrayList();
    node.getOutgoingEdgesAsList()
        .stream()
        .filter(outEdge -> outEdge.getSource().getSide() == portSide)
        .forEach(edge -> outEdgesOnSide.add(new CEdge(edge)));
    return outEdgesOnSide;
  }


  /**
   * Adds crossing objectives for edges on the east side of the last layer.
   */
  private void addObjectivesForRightOutsideCrossings() {
    Layer lastLayer = graph.getLastLayer();
    addObjectivesForInLayerCrossingsOnEastSide(lastLayer);
  }
  
  /**
   * Adds crossing objectives for all crossings of edges within a layer on the East side.
   * @param layer the layer to treat. 
   */
  private void addObjectivesForInLayerCrossingsOnEastSide(final Layer layer) {
    List<CEdge> inLayerEdgesOnEastSide = getOutgoingEdgesOnEastSide(layer);
    addCrossingObjectives(inLayerEdgesOnEastSide);
  }

  /**
   * Adds crossing objectives for all pairs of the given edges.
   * @param edges list of edges, which are tested pairwise for crossing.
   */
  private void addCrossingObjectives(final List<CEdge> edges) {
    forEachPair(edges, (edgeA, edgeB) -> addCrossingObjectives(edgeA, edgeB));
  }
  
  /**
   * Adds crossing objectives for the given pair of two edges.
   * 
   * @param edgeA
   *          one of the given edges to cross
   * @param edgeB
   *          the other of the edges to cross
   */
  private void addCrossingObjectives(final CEdge edgeA, final CEdge edgeB) {
    orderProblem.addObjectives(getCrossingObjectives(edgeA, edgeB));
  }
  
  /**
   * Gets crossing objectives for the given pair of two edges.
   * 
   * @param edgeA
   *          one of the given edges to cross
   * @param edgeB
   *          the other of the edges to cross
   * @return a list containing the objectives that correspond to the given pair of edges.
   * 
   */
  private List<IObjective> getCrossingObjectives(final CEdge edgeA, final CEdge edgeB) {
    return new CrossingObjectivesFactory(orderProblem).createObjectives(edgeA, edgeB);
  }

  /**
   * Adds objectives that lead to the ordering of north or south dummies to their corresponding node.
   * 
   * @see #orderNorthSouthDummiesToCorrespondingNode(Layer)
   */
  private void orderNorthSouthDummiesToCorrespondingNode() {
    graph.getLayers().forEach(layer -> orderNorthSouthDummiesToCorrespondingNode(layer));
  }
  
  /**
   * Adds objectives that lead to the ordering of north or south dummies to their corresponding node.
   * Does so by creating a chain of necessary "node-above-node" relations using
   * {@link #enforceOrder(List)}. 
   * @param layer
   *          the layer to treat.
   */
  private void orderNorthSouthDummiesToCorrespondingNode(final Layer layer) {
    orderNorthDummiesAboveCorrespondingNode(layer);
    orderSouthDummiesBelowCorrespondingNode(layer);
  }
  
  /**
   * Adds objectives that lead to the ordering of north dummies above their corresponding node.
   * Does so by creating a map from nodes to their corresponding north dummies and then
   * calling {@link #orderAboveCorrespondingNode(Map)} with this map.
   * @param layer the layer to treat.
   */
  private void orderNorthDummiesAboveCorrespondingNode(final Layer layer) {
    Map<LNode, List<LNode>> dummies = getNorthDummies(layer);
    orderAboveCorrespondingNode(dummies);
  }
  
  /**
   * Adds objectives that lead to the ordering of south dummies below their corresponding node.
   * Does so by creating a map from nodes to their corresponding south dummies and then
   * calling {@link #orderBelowCorrespondingNode(Map)} with this map. 
   * @param layer the layer to treat.
   */
  private void orderSouthDummiesBelowCorrespondingNode(final Layer layer) {
    Map<LNode, List<LNode>> dummies = getSouthDummies(layer);
    orderBelowCorrespondingNode(dummies);
  }

  /**
   * Gets a map from nodes to their corresponding north dummies.
   * 
   * @param layer the layer to treat.
   * @return a map from nodes to their corresponding north dummies.
   * @see #getDummiesOfSide(Layer, PortSide)
   */
  private Map<LNode, List<LNode>> getNorthDummies(final Layer layer) {
    return getDummiesOfSide(layer, PortSide.NORTH);
  }
  
  /**
   * Gets a map from nodes to their corresponding south dummies.
   * 
   * @param layer the layer to treat.
   * @return a map from nodes to their corresponding south dummies.
   * @see #getDummiesOfSide(Layer, PortSide)
   */
  private Map<LNode, List<LNode>> getSouthDummies(final Layer layer) {
    return getDummiesOfSide(layer, PortSide.SOUTH);
  }
  
  /**
   * Gets a map from nodes to their corresponding north or south dummies.
   * Each list is ordered as implemented in {@link #getCorrespondingDummiesOfSide(LNode, PortSide)}.
   * 
   * @param layer the layer to treat.
   * @param portSide the side for where to get the dummies.
   * @return a map from nodes to their corresponding dummies at the given side of them.
   */
  private Map<LNode, List<LNode>> getDummiesOfSide(final Layer layer, final PortSide portSide) {
    // Every node in the layer gets an entry, even with an empty dummy list. Collectors.toMap would
    // throw if a node appeared twice.
    return layer.getNodes().stream().collect(Collectors.toMap(node -> node, 
        node -> getCorrespondingDummiesOfSide(node, portSide)));
  }

  /**
   * Returns a list of the given node's corresponding dummy nodes of the ports at the given side,
   * in the order of {@link #getNorthOrSouthPortsSortedAsTheyShouldBeOrdered(LNode, PortSide)}.
   * 
   * Ports without a dummy are skipped.
   * 
   * @param node
   *          the node for which to get the corresponding dummies sorted.
   * @param portSide
   *          the side of the ports whose dummies are returned.
   * @return a list of the given node's corresponding dummy nodes sorted.
   */
  private List<LNode> getCorrespondingDummiesOfSide(final LNode node, final PortSide portSide) {
    // The ports are sorted first and ports without a dummy dropped afterwards, so the relative
    // order of the remaining dummies is kept.
    return getNorthOrSouthPortsSortedAsTheyShouldBeOrdered(node, portSide).stream()
        .map(p -> p.getPortDummyNode())
        .filter(d -> d != null)
        .collect(Collectors.toList());
  }

  /**
   * Gets all ports that are at the given side of the given node,
   * sorted ascending by {@link #getSortingValueForNorthSouthPort(LPort)}.
   * @param node
   *          the node to get the ports for.
   * @param portSide
   *          the port side to get the ports for.
   * @return the sorted north or south ports.
   */
  private List<LPort> getNorthOrSouthPortsSortedAsTheyShouldBeOrdered(final LNode node, final PortSide portSide) {
    return node.getPortsAsList(portSide)
        .stream()
        .sorted(Comparator.comparing(MesCrossingMinimizer::getSortingValueForNorthSouthPort)).collect(Collectors.toList());
  }
  
  /**
   * Gets a sorting value for the given north or south port.
   * For ports that have incoming edges, the sorting value is the x-position.
   * For ports without incoming edges, the sorting value is the negated x-position.
   * 
   * @param northSouthPort
   *          the north or south port to get the sorting value for.
   * @return the sorting value for the given port. 
   */
  private static double getSortingValueForNorthSouthPort(final LPort northSouthPort) {
    // Ports with incoming edges sort by ascending x, those without by descending x. For x = 10 and
    // 20 with no incoming edges, the values are -10 and -20, so the port at 20 comes first.
    return (northSouthPortHasIncomingEdges(northSouthPort))
          ? northSouthPort.getPosition().x
          : -northSouthPort.getPosition().x;
  }

  /**
   * @param northSouthPort
   *          a north or south port.
   * @return true if the given port has a dummy and the dummy has incoming edges.
   *   False otherwise.
   */
  private static boolean northSouthPortHasIncomingEdges(final LPort northSouthPort) {
    LNode northSouthDummyNode = northSouthPort.getPortDummyNode();
    if (northSouthDummyNode == null || northSouthDummyNode.getIncomingEdgesAsList().isEmpty()) {
      return false;
    }
    return true;
  }

  private void orderAboveCorrespondingNode(final Map<LNode, List<LNode>> dummies) {
    dummies.forEach((node, northDummies) -> orderAboveNode(node, northDummies));
  }

  private void orderAboveNode(final LNode node, final List<LNode> northDummies) {
    // The node comes first and its north dummies follow, so the first dummy in sorted order sits
    // directly above the node.
    List<LNode> nodeOrderFromBottomToTop = Lists.newArrayList(node);
    nodeOrderFromBottomToTop.addAll(northDummies);
    enforceOrder(nodeOrderFromBottomToTop);
  }
  
  private void orderBelowCorrespondingNode(final Map<LNode, List<LNode>> dummies) {
    dummies.forEach((node, southDummies) -> orderBelowNode(node, southDummies));
  }
 
  private void orderBelowNode(final LNode node, final List<LNode> southDummies) {
    // This reverses the caller's list in place. After that the last sorted south dummy is lowest,
    // and the first sorted one sits directly under the node.
    Collections.reverse(southDummies);
    List<LNode> nodeOrderFromBottomToTop = Lists.newArrayList(southDummies);
    nodeOrderFromBottomToTop.add(node);
    enforceOrder(nodeOrderFromBottomToTop);
  }

  /**
   * Places each node of the given list directly above its predecessor in the list.
   */
  private void enforceOrder(final List<LNode> nodeOrderFromBottomToTop) {
    // Starts at 1 so that each adjacent pair (ix-1, ix) is linked. A list of size 0 or 1 adds no
    // relation.
    for (int ix = 1; ix < nodeOrderFromBottomToTop.size(); ix++) {
      LNode lowerNode = nodeOrderFromBottomToTop.get(ix - 1);
      LNode upperNode = nodeOrderFromBottomToTop.get(ix);
      // The arguments are in (upper, lower) order. Swapping them would put the dummies on the
      // wrong side of their node.
      orderProblem.setFirstNodeDirectlyAboveSecondNode(upperNode, lowerNode);
    }
  }

  /**
   * Adds objectives for the relative order between each possible pair of 
   * nodes in one layer.
   */
  private void addNodeOrderObjectives() {
    graph.getLayers().forEach(layer -> addNodeOrderObjectivesInLayer(layer));
  }
  
  private void addNodeOrderObjectivesInLayer(final Layer layer) {
    List<LNode> nodes = layer.getNodes();
    forEachPair(nodes, (nodeA, nodeB) -> addNodeOrderObjectives(nodeA, nodeB));
  }
  
  /**
   * Iterates over all pairs of distinct positions (i, j) with i &lt; j in a list
   * and executes the action on the elements at these positions.
   * 
   * @param list
   *          the list of element to get pairs from.
   * @param action
   *          the operation to execute for each pair (a,b). Receives
   *          the elements of the pair as parameters. 
   */
  public static <T> void forEachPair(final List<T> list, final BiConsumer<T, T> action) {
    // Only pairs with i < j are visited: n elements give n(n-1)/2 calls, for example 4 elements
    // give 6 calls. No element is paired with itself.
    for (int i = 0; i < list.size(); i++) {
      for (int j = i + 1; j < list.size(); j++) {
        action.accept(list.get(i), list.get(j));
      }
    }
  }
  
  /**
   * Adds an objective for the relative order of nodeA and nodeB.
   * 
   * @param nodeA one of the two nodes for which objectives will be generated.
   * @param nodeB the other of the two nodes for which objectives will be generated.
   */
  private void addNodeOrderObjectives(final LNode nodeA, final LNode nodeB) {
    IObjective nodeOrderObjective = new NodeOrderObjective(nodeA, nodeB, orderProblem);
    orderProblem.addObjective(nodeOrderObjective);
  }
}

/*
 * A layout processor that removes crossings near wide nodes, which are split into chains of
 * dummies across consecutive layers. While the detector reports a crossing, the dummies from the
 * chain's start up to and including the reported source dummy are merged into the remaining
 * dummies. Their width is spread over the remaining dummies and their west and north ports move
 * over. Edges at the moved west ports are split or rerouted through the layers the merged dummies
 * occupied, and the merged dummies are then removed. The fields graph, dummiesToMerge and
 * remainingDummies carry state between these steps within one iteration. Each iteration ends with
 * an assertion that every edge spans at most one layer.
 */
package com.pelnotra.MoRe_elk.alg.layered.intermediate.widenodesplitting;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.intermediate.LongEdgeSplitter;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.options.PortSide;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public final class WideNodeCrossingAvoider implements ILayoutProcessor<LGraph> {

  /**
   * Holds the result of its last detect call; getSourceWideNodeDummyOfCrossing is read only after
   * detect returned true.
   */
  private WideNodeCrossingDetector detector = new WideNodeCrossingDetector();

  private LGraph graph;

  /**
   * Both this and remainingDummies are subList views over the same wide node's dummy list, so
   * changes to that list show through them.
   */
  private List<LNode> dummiesToMerge;

  private List<LNode> remainingDummies;
 

  @Override
  public void process(final LGraph layeredGraph, final IElkProgressMonitor monitor) {
    graph = layeredGraph;
    // Each pass shortens the chain that had the crossing, and detection reruns on the modified
    // graph.
    while (crossingExists()) {
      avoidCrossing();
    }
  }

  private boolean crossingExists() {
    return detector.detect(graph);
  }

  private void avoidCrossing() {
    LNode sourceDummyOfCrossing = detector.getSourceWideNodeDummyOfCrossing();
    
    mergeNecessaryWideNodeDummies(sourceDummyOfCrossing);  
    
    assertAllEdgesAreValid();
  }

  private void mergeNecessaryWideNodeDummies(final LNode sourceDummyOfCrossing) {
    determineDummiesToMergeAndRemainingDummies(sourceDummyOfCrossing);
    mergeDummiesIntoRemainingDummies();
    
  }

  private void determineDummiesToMergeAndRemainingDummies(final LNode sourceDummyOfCrossing) {
    List<LNode> wideNodeDummies = sourceDummyOfCrossing.getWideNodeDummies();
    // Example: for the chain [d0, d1, d2, d3, d4] with source d1, the merge list is [d0, d1] and
    // the remaining list is [d2, d3, d4]. Later steps read the first remaining dummy and divide by
    // the remaining count, so at least one dummy must remain.
    int ixSourceDummyOfCrossing = wideNodeDummies.indexOf(sourceDummyOfCrossing);
    
    dummiesToMerge = wideNodeDummies.subList(0, ixSourceDummyOfCrossing + 1);
    remainingDummies = wideNodeDummies.subList(ixSourceDummyOfCrossing + 1, wideNodeDummies.size());
  }


  /**
   * Order matters. Width goes first because the north-port transfer uses the first remaining
   * dummy's new width. Edge handling needs the merged dummies' layers and indices, so removal
   * comes last, also because both lists are views over the list it changes.
   */
  private void mergeDummiesIntoRemainingDummies() {
    transferWidthToRemainingDummies();
    transferPortsToRemainingDummies();
    handleLongWestEdges();
    
    removeDummiesToMerge();
  }

  private void transferWidthToRemainingDummies() {
    double mergedWidth = getMergedWidth();
    transferGivenWidthToRemainingWideNodeDummies(mergedWidth);
  }

  /**
   * Each merged dummy contributes its width plus one layer gap. Example: two dummies 20 wide with
   * spacing 10 give 60, which adds 20 to each of three remaining dummies.
   */
  private double getMergedWidth() {
    double layerSpacing = graph.getProperty(LayeredOptions.SPACING_NODE_NODE_BETWEEN_LAYERS);
    double mergeWidth = 0;
    for (LNode dummy : dummiesToMerge) {
      mergeWidth += dummy.getSize().x + layerSpacing;
    }
    return mergeWidth;
  }

  private void transferGivenWidthToRemainingWideNodeDummies(final double mergeWidth) {
    double widthPerDummy = mergeWidth / remainingDummies.size();
    remainingDummies.forEach(d -> d.getSize().x += widthPerDummy);
  }

  private void transferPortsToRemainingDummies() {
    transferWestPortsToRemainingDummies();
    transferToAndUpdateTopPortsOfRemainingDummies();
    
    remainingDummies.forEach(dummy -> dummy.cachePortSides());
  }

  /**
   * Detaches the first remaining dummy's own west ports by setting their node to null. Then moves
   * the west ports of the chain's first dummy, the wide node's west side, onto it.
   */
  private void transferWestPortsToRemainingDummies() {    
    removeWestPorts(remainingDummies.get(0));
    transferWestPorts(dummiesToMerge.get(0), remainingDummies.get(0));
  }

  private void removeWestPorts(final LNode node) {
    transferWestPorts(node, null);
  }

  private void transferWestPorts(final LNode origNode, final LNode newNode) {
    origNode.getPortsAsList(PortSide.WEST).forEach(p -> p.setNode(newNode)); 
  }

  private void transferToAndUpdateTopPortsOfRemainingDummies() {
    double layerSpacing = graph.getProperty(LayeredOptions.SPACING_NODE_NODE_BETWEEN_LAYERS);
    // effDummyWidth is one remaining dummy's width plus the layer gap. It is passed with each
    // north port's original position to WideNodeSplitter.transferTopPort, which returns the
    // remaining dummy that now owns the port.
    double effDummyWidth = layerSpacing + remainingDummies.get(0).getSize().x;
    
    // Remaining dummies are redistributed as well because their widths have changed.
    remainingDummies.forEach(dummy -> transferTopPortsOfDummy(dummy, effDummyWidth));  
    dummiesToMerge.forEach(dummy -> transferTopPortsOfDummy(dummy, effDummyWidth)); 
  }
  
  private void transferTopPortsOfDummy(final LNode dummy, final double effDummyWidth) {
    dummy.getPortsAsList(PortSide.NORTH).forEach(p -> transferTopPortOfDummy(p, dummy, effDummyWidth));
  }
  
  private void transferTopPortOfDummy(final LPort topPort, final LNode dummy, final double effDummyWidth) {
    
    KVector portPos = topPort.getProperty(InternalProperties.ORIGINAL_PORT_POSITION);
    
    LNode newNodeOfTopPort = WideNodeSplitter.transferTopPort(topPort, remainingDummies, portPos, effDummyWidth);
    
    moveTopPortDummyToNewLayer(topPort, dummy, newNodeOfTopPort, remainingDummies.get(0));
  }
  
  private void moveTopPortDummyToNewLayer(final LPort topPort, final LNode origNodeOfTopPort, 
      final LNode newNodeOfTopPort, final LNode firstRemainigDummy) { 
    
    LNode portDummy = topPort.getProperty(InternalProperties.PORT_DUMMY);

    // Only a port dummy whose port changed owner moves. It goes into the new owner's layer at that
    // owner's index, and its origin is updated.
    if (portDummy != null && (newNodeOfTopPort != origNodeOfTopPort)) {
      portDummy.setProperty(InternalProperties.ORIGIN, newNodeOfTopPort);
      
      Layer newLayer = newNodeOfTopPort.getLayer();
      
      int inLayerIxOfNewNode = newLayer.getNodes().indexOf(newNodeOfTopPort);
      portDummy.setLayer(inLayerIxOfNewNode, newLayer);
      
      splitIncomingEdgesOfMovedTopPortDummy(portDummy, origNodeOfTopPort, newNodeOfTopPort);
    }
  }
  
  private void splitIncomingEdgesOfMovedTopPortDummy(final LNode portDummy, 
      final LNode origNodeOfTopPort, final LNode newNodeOfTopPort) {
    
    for (LEdge edgeToSplit : portDummy.getIncomingEdges()) {
      splitIncomingEdgeOfMovedTopPortDummy(edgeToSplit, origNodeOfTopPort, newNodeOfTopPort);
    }    
  }

  /**
   * Walks the chain through next pointers from the original owner up to, but not including, the
   * new owner. It splits once per layer so the edge still advances one layer at a time. Example:
   * an original owner d1 and new owner d3 give splits in the layers of d1 and d2.
   */
  private void splitIncomingEdgeOfMovedTopPortDummy(final LEdge edgeToSplit, final LNode origNodeOfTopPort,
      final LNode newNodeOfTopPort) {

    LEdge currentEdgeToSplit = edgeToSplit;
    LNode currentWideNodeDummy = origNodeOfTopPort;
    
    while (currentWideNodeDummy != newNodeOfTopPort) {
      Layer currentLayer = currentWideNodeDummy.getLayer();
      int indexOfCreatedDummyNodeInLayer = currentLayer.getNodes().indexOf(currentWideNodeDummy);
      
      currentEdgeToSplit = LongEdgeSplitter.splitEdge(currentEdgeToSplit, currentLayer, 
          indexOfCreatedDummyNodeInLayer);

      currentWideNodeDummy = currentWideNodeDummy.getNextWideNodeDummy();
    }
  }

  private void handleLongWestEdges() {
    // For each merged dummy, its in-layer index is read once before any split. Every split in that
    // layer then uses that index, so each edge at the west side gains one dummy per removed layer.
    // Ports are taken bottom-up.
    List<LPort> westPortsOfFirstRemainingDummy = getWestPortsOfFirstRemainingDummySortedBottomUp();
      
    for (LNode dummy : dummiesToMerge) {
      Layer layerOfDummy = dummy.getLayer();
      int indexOfCreatedDummyNodeInLayer = layerOfDummy.getNodes().indexOf(dummy);
      
      westPortsOfFirstRemainingDummy.forEach(p -> handleLongWestEdges(p, layerOfDummy, indexOfCreatedDummyNodeInLayer));
      
      westPortsOfFirstRemainingDummy.forEach(p -> handleWestWestEdgesToLongEdgeDummies(p));
    }
  }
 
  private void handleWestWestEdgesToLongEdgeDummies(final LPort p) {
    p.getOutgoingEdges().stream().filter(e -> e.getTargetNode().getType().equals(LNode.NodeType.LONG_EDGE))
        .forEach(e -> handleLongWestWestEdgeToLongEdgeDummy(e));
  }

  private List<LPort> getWestPortsOfFirstRemainingDummySortedBottomUp() {
    LNode firstRemainingDummy = remainingDummies.get(0);
    
    List<LPort> westPortsSortedBottomUp = firstRemainingDummy.getPortsSortedTopToBottom(PortSide.WEST);
    Collections.reverse(westPortsSortedBottomUp);
    
    return westPortsSortedBottomUp;
  }

  private void handleLongWestEdges(final LPort westPort, final Layer layerOfDummy, final int indexOfCreatedDummyNodeInLayer) {
    // Copies because splitting and reversing rewire the port's edge lists during the loops.
    List<LEdge> incomingEdges = new ArrayList<>(westPort.getIncomingEdges());
    List<LEdge> outgoingEdges = new ArrayList<>(westPort.getOutgoingEdges());
    
    incomingEdges.forEach(e -> LongEdgeSplitter.splitEdge(e, layerOfDummy, indexOfCreatedDummyNodeInLayer));
    
    outgoingEdges.forEach(e -> handleLongWestWestEdge(e, layerOfDummy, indexOfCreatedDummyNodeInLayer));
  }

  /**
   * West-west edges to ordinary nodes are reversed and then split in this layer. Those to
   * long-edge dummies are left for handleWestWestEdgesToLongEdgeDummies, which runs after all
   * splits for the layer.
   */
  private void handleLongWestWestEdge(final LEdge edge, final Layer layerOfDummy, final int indexOfCreatedDummyNodeInLayer) {
    LNode targetNode = edge.getTargetNode();
    
    boolean connectedToLongEdgeDummy = targetNode.getType().equals(LNode.NodeType.LONG_EDGE);
    if (!connectedToLongEdgeDummy) {
      handleLongWestWestEdgeToNormalNode(edge, layerOfDummy, indexOfCreatedDummyNodeInLayer);
    }
    
    // Do nothing in case of west-west edges connected to long edge dummies
    // as they will later be handled 
  }
  
  /**
   * Bypasses the long-edge dummy. Its single outgoing edge is detached at both ends and the dummy
   * is removed from its layer. The west-west edge is then retargeted to the port that edge led to.
   */
  private void handleLongWestWestEdgeToLongEdgeDummy(final LEdge edge) {
    LNode longEdgeDummy = edge.getTargetNode();

    List<LEdge> outgoingEdgesOfLongEdgeDummy = longEdgeDummy.getOutgoingEdgesAsList();
    assert(outgoingEdgesOfLongEdgeDummy.size() == 1);
    LEdge outgoingEdgeOfLongEdgeDummy = outgoingEdgesOfLongEdgeDummy.get(0);
    
    LPort targetPortOfLongEdgeDummy = outgoingEdgeOfLongEdgeDummy.getTarget();
    
    outgoingEdgeOfLongEdgeDummy.setSource(null);
    outgoingEdgeOfLongEdgeDummy.setTarget(null);
    
    longEdgeDummy.getLayer().getNodes().remove(longEdgeDummy);
    
    edge.setTarget(targetPortOfLongEdgeDummy);
  }

  private void handleLongWestWestEdgeToNormalNode(final LEdge edge, final Layer layerOfDummy,
      final int indexOfCreatedDummyNodeInLayer) {
    edge.reverse(graph, false);
    LongEdgeSplitter.splitEdge(edge, layerOfDummy, indexOfCreatedDummyNodeInLayer);
  }

  /**
   * Removes the dummies from their layers and from the wide node's dummy list, so later
   * getWideNodeDummies calls no longer return them.
   */
  private void removeDummiesToMerge() {
    dummiesToMerge.forEach(d -> d.getLayer().getNodes().remove(d));
    
    List<LNode> dummiesOfWideNode = dummiesToMerge.get(0).getWideNodeDummies();
    dummiesOfWideNode.removeAll(dummiesToMerge);
  }

  /**
   * The check fails only when assertions are enabled. It requires each outgoing edge to stay in
   * its layer or reach the next one, which the splits above are meant to ensure.
   */
  private void assertAllEdgesAreValid() {
      Stream<LEdge> edges = graph.getLayers().stream()
        .flatMap(l -> l.getNodes().stream()
        .flatMap(n -> n.getOutgoingEdgesAsList().stream()));
    edges.forEach(e -> assertEdgeIsValid(e));
  }
  
  private static void assertEdgeIsValid(final LEdge e) {
    int sourceIx = e.getSourceNode().getLayer().getIndex();
    int targetIx = e.getTargetNode().getLayer().getIndex();
    
    assert (sourceIx == targetIx || sourceIx == targetIx - 1)
      : "source node " + e.getSourceNode() + " is in layer " + sourceIx + ", but target node "
          + e.getTargetNode() + " is in layer " + targetIx;
  }

}

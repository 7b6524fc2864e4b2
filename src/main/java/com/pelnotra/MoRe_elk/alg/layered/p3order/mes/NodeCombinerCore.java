/*
 * Merges pairs of nodes in one layer into new nodes stacked top to bottom, and later splits them
 * back. The constructor saves every layer's node list and every node's ports, along with each
 * port's owner and position. decombine restores from this saved state, so it reflects the graph as
 * it was at construction time. Pairs are merged in order, and a node already merged is replaced by
 * the node it went into, so chained pairs build one node holding all the originals.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the core work of combining and decombining nodes.
 */
public class NodeCombinerCore {

  private LGraph graph;
  private Map<Layer, List<LNode>> nodesOfLayerBefore = new HashMap<>();
  private Map<LNode, List<LPort>> portsOfNodeBefore = new HashMap<>();
  private Map<LPort, LNode> nodeOfPortBefore = new HashMap<>();
  private Map<LPort, KVector> positionOfPortBefore = new HashMap<>();
  /** A map from a node to the node it was combined into. */
  private Map<LNode, LNode> nodeCombinedInto = new HashMap<>();
  
  public NodeCombinerCore(LGraph graph) {
    this.graph = graph;
    saveStateBefore();
  }
  
  private void saveStateBefore() {
    graph.getLayers().forEach(l -> nodesOfLayerBefore.put(l, new ArrayList<>(l.getNodes())));
    graph.getNodesFromAllLayers().forEach(this::saveStateBefore);
  }

  private void saveStateBefore(LNode node) {
    portsOfNodeBefore.put(node, new ArrayList<>(node.getPorts()));
    node.getPorts().forEach(this::saveStateBefore);
  }

  private void saveStateBefore(LPort port) {
    nodeOfPortBefore.put(port, port.getNode());
    // The position is saved as a new KVector because transferPort later changes port positions in
    // place.
    positionOfPortBefore.put(port, new KVector(port.getPosition()));
  }

  public void combine(List<Pair<LNode, LNode>> pairs) {
    pairs.forEach(p -> combine(p));
  }
  
  private void combine(Pair<LNode, LNode> pair) {
    // Example: the pairs (A,B) then (B,C) first build N1 from A and B; the second pair then maps B
    // to N1 and builds N2 from A, B and C.
    LNode upperNodeToCombine = getNodeToCombine(pair.getFirst());
    LNode lowerNodeToCombine = getNodeToCombine(pair.getSecond());
    LNode newNode = combine(upperNodeToCombine, lowerNodeToCombine);
    updateNodeCombinedIntoMap(newNode);
  }
  
  private LNode getNodeToCombine(LNode node) {
    return nodeCombinedInto.containsKey(node) ? nodeCombinedInto.get(node) : node;
  }
  
  private LNode combine(LNode upperNode, LNode lowerNode) {
    // The assert runs only with assertions enabled. It requires two distinct nodes in the same
    // layer, neither of which is a north-south dummy or has a north-south port.
    assert nodesCanBeCombined(upperNode, lowerNode);
    LNode newNode = replaceByNewNode(upperNode, lowerNode);
    setSize(newNode, upperNode, lowerNode);
    transferPorts(upperNode, lowerNode, newNode);
    setCombinedNodes(newNode, upperNode, lowerNode);
    return newNode;
  }
  
  private boolean nodesCanBeCombined(LNode a, LNode b) {
    if (a != b && nodeCanBeCombined(a) && nodeCanBeCombined(b) && a.getLayer() == b.getLayer()) {
      return true;
    }
    else {
      return false;
    }
  }
  
  private boolean nodeCanBeCombined(LNode node) {
    if (node.getLayer() == null || node.isNorthSouthDummy() || node.hasNorthSouthPort()) {
      return false;
    }
    else {
      return true;
    }
  }
  
  private LNode replaceByNewNode(LNode upperNode, LNode lowerNode) {
    LNode newNode = new LNode(upperNode.getGraph());
    // The new node takes the upper node's index, and both originals are then removed from the
    // layer.
    newNode.setLayer(upperNode.getIndex(), upperNode.getLayer());
    upperNode.setLayer(null);
    lowerNode.setLayer(null);
    return newNode;
  }

  private void setSize(LNode newNode, LNode upperNode, LNode lowerNode) {
    // Width is the maximum and height is the sum. For example, a 30x10 node above a 20x15 node
    // gives 30x25.
    newNode.getSize().x = Math.max(upperNode.getSize().x, lowerNode.getSize().x);
    newNode.getSize().y = upperNode.getSize().y + lowerNode.getSize().y;
  }
  
  private void transferPorts(LNode upperNode, LNode lowerNode, LNode newNode) {
    transferPorts(upperNode, newNode, 0);
    // Lower ports are shifted down by the upper node's height; a port at y=4 under a 10-high upper
    // node ends up at y=14.
    transferPorts(lowerNode, newNode, upperNode.getSize().y);
  }
  
  private void transferPorts(LNode source, LNode target, double yOffset) {
    // Only ports with edges move to the new node; the others stay on their original node.
    MesUtilMethods.iterableToList(source.getPorts()).stream().filter(LPort::hasEdges).forEach(p -> transferPort(p, target, yOffset));
  }

  private void transferPort(LPort port, LNode target, double yOffset) {
    port.setNode(target);
    port.getPosition().y = port.getPosition().y + yOffset;
  }
  
  private void setCombinedNodes(LNode newNode, LNode upperNode, LNode lowerNode) {
    List<LNode> combinedNodes = newNode.getCombinedNodes();
    // Upper entries come before lower entries, and decombineNodes reinserts nodes in this list
    // order.
    combinedNodes.addAll(upperNode.getCombinedNodesOrNodeItself());
    combinedNodes.addAll(lowerNode.getCombinedNodesOrNodeItself());
  }
  
  private void updateNodeCombinedIntoMap(LNode newNode) {
    newNode.getCombinedNodes().forEach(n -> nodeCombinedInto.put(n, newNode));
  }

  public void decombine(boolean restoreNodeOrder) {
    decombine();
    if (restoreNodeOrder) {
      restoreNodeOrder();
    }
  }

  private void decombine() {
    // After splitting, every node's port order is reset from the saved state, including nodes
    // whose ports were moved away and back.
    graph.getNodesFromAllLayers().stream().filter(LNode::isCombined).forEach(n -> decombine(n));
    graph.getNodesFromAllLayers().forEach(n -> restorePortOrder(n));
  }

  private void decombine(LNode node) {
    decombineNodes(node);
    decombinePorts(node);
  }
  
  private void decombineNodes(LNode node) {
    // Example: a combined node at index 2 holding A, B and C is removed, and then A goes to index
    // 2, B to 3 and C to 4.
    int ixNode = node.getIndex();
    Layer layer = node.getLayer();
    node.setLayer(null);
    for (LNode n : node.getCombinedNodes()) {
      n.setLayer(ixNode++, layer);
    }
  }

  private void decombinePorts(LNode node) {
    MesUtilMethods.iterableToList(node.getPorts()).forEach(p -> {
      // Each port returns to the owner and position saved at construction, which undoes the offset
      // added by transferPort.
      p.setNode(nodeOfPortBefore.get(p));
      p.getPosition().set(positionOfPortBefore.get(p));
    });
  }
  
  private void restorePortOrder(LNode node) {
    // The assert checks that the node has the same set of ports as before; the ports are then
    // reordered to match the saved list.
    assert MesUtilMethods.setEquals(node.getPorts(), portsOfNodeBefore.get(node));
    MesUtilMethods.replaceElements(node.getPorts(), portsOfNodeBefore.get(node));
  }
  
  /**
   * Without this step, originals keep the positions decombineNodes gave them next to their former
   * partners.
   */
  public void restoreNodeOrder() {
    graph.getLayers().forEach(this::restoreNodeOrder);
  }

  private void restoreNodeOrder(Layer layer) {
    assert MesUtilMethods.setEquals(layer.getNodes(), nodesOfLayerBefore.get(layer));
    MesUtilMethods.replaceElements(layer.getNodes(), nodesOfLayerBefore.get(layer));
  }

}

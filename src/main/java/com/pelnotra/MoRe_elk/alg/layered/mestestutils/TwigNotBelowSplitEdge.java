/*
 * Reports the first direct child of the given graph that is a twig whose feeding port also has a
 * second outgoing edge that passes over it. A twig is a node with one port that has exactly one
 * incoming edge and no outgoing edge. The sibling edge counts when one of its horizontal segments
 * overlaps the node in x and starts at a y greater than or equal to the node's y. getErrorMsg
 * returns a message naming the first such node, or an empty string when there is none.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.core.util.ElkUtil;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;

import java.util.stream.Stream;

/**
 * Checks that twig nodes are below a split edge.
 */
public class TwigNotBelowSplitEdge {
  private ElkNode graph;
  
  public TwigNotBelowSplitEdge(ElkNode graph) {
    this.graph = graph;
  }
  
  public String getErrorMsg() {
    // findFirst stops the stream at the first failing twig, so only one node is ever named and
    // later nodes go unchecked.
    ElkNode foundTwigNode = getTwigNodes().filter(this::isNotBelowSplitEdge).findFirst().orElse(null);
    return foundTwigNode == null ? "" : getErrorMsg(foundTwigNode);
  }
  
  private Stream<ElkNode> getTwigNodes() {
    return graph.getChildren().stream().filter(n -> isTwigNode(n));
  }
  
  private static boolean isTwigNode(ElkNode node) {
    if (node.getPorts().size() == 1) {
      ElkPort port = node.getPorts().get(0);
      if (port.getOutgoingEdges().size() == 0 && port.getIncomingEdges().size() == 1) {
        return true;
      }
      else {
        return false;
      }
    }
    else {
      return false;
    }
  }
  
  private boolean isNotBelowSplitEdge(ElkNode node) {
    // isTwigNode has already ensured one port with exactly one incoming edge, so these get(0)
    // calls have an element to return; only the edge's first source is examined.
    ElkEdge inEdge = node.getPorts().get(0).getIncomingEdges().get(0);
    ElkPort srcPort = inEdge.getSources().get(0);
    // Only a source port with exactly two outgoing edges is treated as a split; with one or three
    // or more edges the twig is not reported.
    if (srcPort.getOutgoingEdges().size() == 2) {
      ElkEdge splitEdge = srcPort.getOutgoingEdges().stream().filter(e -> e != inEdge).findFirst().get();
      return isNotBelowSplitEdge(node, splitEdge);
    }
    else {
      return false;
    }
  }
  
  private boolean isNotBelowSplitEdge(ElkNode node, ElkEdge splitEdge) {
    // Example: a segment from (10,50) to (40,50) and a node at x=30, width 20, y=40 give a left
    // bound of 30, which lies in [10,40], and 50 >= 40, so the node is reported.
    return ElkUtil.getSegments(splitEdge).stream().anyMatch(s -> s.isHorizontal() && xOverlap(node, s) && s.getStartPoint().y >= node.getY());
  }
  
  private boolean xOverlap(ElkNode node, ElkUtil.Segment segment) {
    double startX = segment.getStartPoint().x;
    double endX = segment.getEndPoint().x;
    // Only the node's left and right bounds are tested against the segment's start and end x. For
    // example, a segment from 12 to 18 under a node spanning 10 to 20 contains neither bound and
    // gives no overlap.
    if (inInterval(node.getX(), startX, endX) || inInterval(node.getX() + node.getWidth(), startX, endX)) {
      return true;
    }
    else {
      return false;
    }
  }
  
  private boolean inInterval(double x, double startX, double endX) {
    // Both ends are inclusive, so a node bound that only touches a segment end still counts as
    // overlapping.
    if (x >= startX && x <= endX) {
      return true;
    }
    else {
      return false;
    }
  }

  private static String getErrorMsg(ElkNode foundTwigNode) {
    return new StringBuilder("Twig node ").append(MesUtilMethods.getNameOfNode(foundTwigNode)).append(" not below split edge").toString();
  }
}

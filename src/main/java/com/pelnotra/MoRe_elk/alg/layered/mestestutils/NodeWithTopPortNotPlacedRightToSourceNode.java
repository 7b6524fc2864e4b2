/*
 * Scans the direct children of the graph for a source node and reports the first target, reached
 * by an edge from an EAST port to a NORTH port, whose widened rectangle does not begin right of
 * the source's rectangle. Candidate sources come from
 * getSrcNodesToBePlacedLeftToTheirTargetNodesWithTopPorts. Each candidate is then checked through
 * getTargetNodeNotPlacedRightToSourceNode, and the first hit stops the search. Rectangles come
 * from NodeLabelEdgeIntersection.getNodeRectangle, so port positions widen the boxes being
 * compared.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.pelnotra.MoRe_elk.core.util.Pair;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;
import com.pelnotra.MoRe_elk.graph.impl.ElkPortImpl;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

//Searches for source nodes with more than one target node where a target node,
//connected from an east port to a north port, is not placed right of its source node
public class NodeWithTopPortNotPlacedRightToSourceNode {

  private ElkNode graph;

  public NodeWithTopPortNotPlacedRightToSourceNode(ElkNode graph) {
    this.graph = graph;
  }

  public String getErrorMsg() {

    Pair<ElkNode, ElkNode> nodeWithTopPortThatIsNotPlacedCorrectlyAndItsSrcNode = getNodeWithTopPortThatIsNotPlacedCorrectlyAndItsSrcNode();

    // A null pair means no incorrectly placed target was found, and the empty string signals
    // success to the caller.
    if (nodeWithTopPortThatIsNotPlacedCorrectlyAndItsSrcNode == null) {
      return "";
    } else {
      return getErrorMsg(nodeWithTopPortThatIsNotPlacedCorrectlyAndItsSrcNode);
    }
  }

  //The pair contains the source node and the target node of a incorrectly placed
  //top port
  private Pair<ElkNode, ElkNode> getNodeWithTopPortThatIsNotPlacedCorrectlyAndItsSrcNode() {

    // Sources are visited in the order of the graph's children, so that order decides which pair
    // is reported when several are wrong.
    for (ElkNode srcNode : getSrcNodesToBePlacedLeftToTheirTargetNodesWithTopPorts()) {

      ElkNode targetNodePlacedIncorrectly = getTargetNodeNotPlacedRightToSourceNode(
          srcNode);

      if (targetNodePlacedIncorrectly != null) {

        return Pair.of(srcNode, targetNodePlacedIncorrectly);
      }
    }
    return null;
  }

  private List<ElkNode> getSrcNodesToBePlacedLeftToTheirTargetNodesWithTopPorts() {

    return graph.getChildren().stream()
        .filter(n -> hasMoreThanOneTargetNode(n)
            && hasTargetNodesWithTopPorts(n))
        .collect(Collectors.toList());
  }

  private boolean hasMoreThanOneTargetNode(ElkNode node) {

    if (node.getTargetNodes().size() > 1) {
      return true;
    } else {
      return false;
    }
  }

  private boolean hasTargetNodesWithTopPorts(ElkNode node) {

    // Counting consumes the stream, but getTargetNodesWithTopPorts builds a new stream on each
    // call, so the later lookup still works.
    if (getTargetNodesWithTopPorts(node).count() > 0) {
      return true;
    } else {
      return false;
    }
  }

  private Stream<ElkNode> getTargetNodesWithTopPorts(ElkNode node) {

    // distinct keeps a target with several qualifying NORTH ports from being listed more than
    // once.
    return getTargetTopPortsThatHaveEastSrcPort(node).map(p -> p.getParent())
        .distinct();
  }

  private Stream<ElkPort> getTargetTopPortsThatHaveEastSrcPort(ElkNode node) {

    // A port counts only when it is itself on the NORTH side and its source port is on the EAST
    // side.
    return node.getConnectedTargetPorts().stream().filter(
        p -> p.getPortSide().equals(ElkPortImpl.ElkPortSide.NORTH)
            && p.getSourcePort().getPortSide().equals(ElkPortImpl.ElkPortSide.EAST));
  }

  private ElkNode getTargetNodeNotPlacedRightToSourceNode(ElkNode srcNode) {

    return getTargetNodesWithTopPorts(srcNode)
        .filter(n -> !isTargetNodePlacedRightToSourceNode(srcNode, n)).findFirst()
        .orElse(null);
  }

  private boolean isTargetNodePlacedRightToSourceNode(ElkNode srcNode,
      ElkNode targetNode) {

    // The comparison is strict. With a source rectangle at x=10 and width 20, a target must start
    // at x greater than 30, so a target starting at exactly 30 is reported.
    if (getNodeRectangle(targetNode).x > getNodeRectangle(srcNode).x
        + getNodeRectangle(srcNode).width) {
      return true;
    } else {
      return false;
    }
  }

  private NodeWithLabelsRectangle getNodeRectangle(ElkNode node) {
    return NodeLabelEdgeIntersection.getNodeRectangle(node);
  }

  private String getErrorMsg(
      Pair<ElkNode, ElkNode> srcAndTargetNodes) {

    // The target is named first and the source second, matching the order in the pair built by
    // getNodeWithTopPortThatIsNotPlacedCorrectlyAndItsSrcNode.
    return srcAndTargetNodes.getSecond().toString() + " is not placed right to "
        + srcAndTargetNodes.getFirst().toString();
  }
}

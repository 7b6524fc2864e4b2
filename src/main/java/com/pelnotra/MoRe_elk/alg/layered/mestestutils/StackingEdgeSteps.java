/*
 * Reports the first child node whose incoming or outgoing edges, ordered by port y, contain a run
 * of more than seven consecutive pairs forming "stacking steps". A pair forms a step when both
 * edges are unsplit, come from different source ports, and do not share both source and target
 * node. In addition, some vertical segments of the two edges must overlap vertically and some
 * horizontal segments must overlap horizontally. Incoming edges are checked first, then outgoing
 * edges. The result is an empty string or a message naming the node.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.core.util.ElkUtil;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.util.ElkGraphUtil;

import java.util.List;

public class StackingEdgeSteps {

  /**
   * Only runs strictly longer than this are flagged, so eight step pairs in a row are needed,
   * which takes at least nine consecutive edges.
   */
  private static final int NUM_MAX_ALLOWED_STACKING_STEPS = 7;
  private ElkNode graph;

  public StackingEdgeSteps(ElkNode graph) {
    this.graph = graph;
  }

  public String getErrorMsg() {

    ElkNode nodeConnectedToStackingSteps = graph.getChildren().stream()
        .filter(n -> connectedEdgesFormStackingSteps(n)).findFirst()
        .orElse(null);

    return nodeConnectedToStackingSteps == null
        ? ""
        : getErrorMessage(nodeConnectedToStackingSteps);
  }

  private static boolean connectedEdgesFormStackingSteps(ElkNode node) {

    if (incomingEdgesFormStackingSteps(node)
        || outgoingEdgesFormStackingSteps(node)) {
      return true;
    } else {
      return false;
    }
  }

  private static boolean incomingEdgesFormStackingSteps(ElkNode node) {
    Iterable<ElkEdge> incomingEdges = ElkGraphUtil.allIncomingEdges(node);
    // The flag is passed on to edge.getPort, which picks the port whose y is used for sorting.
    return formStackingSteps(incomingEdges, true);
  }

  private static boolean outgoingEdgesFormStackingSteps(ElkNode node) {
    Iterable<ElkEdge> outgoingEdges = ElkGraphUtil.allOutgoingEdges(node);
    return formStackingSteps(outgoingEdges, false);
  }

  private static boolean formStackingSteps(Iterable<ElkEdge> edges,
      boolean incoming) {

    List<Boolean> pairStack = checkStackingPairWise(edges, incoming);

    if (getLongestStack(pairStack) > NUM_MAX_ALLOWED_STACKING_STEPS) {
      return true;
    } else {
      return false;
    }
  }

  //Checks each pair of consecutive edges (in port order) for forming a stacking step
  private static List<Boolean> checkStackingPairWise(Iterable<ElkEdge> edges,
      boolean incoming) {

    List<ElkEdge> edgesSortedByPortOrder = getEdgesSortedByPortOrder(edges,
        incoming);

    //Edges connected to the same source port are not considered and edges that
    //are split are omitted
    return MesUtilMethods.mapConsecutivePairs(edgesSortedByPortOrder,
        (a, b) -> isPairOfEdgesToCheck(a, b) && edgesFormStackingStep(a, b));
  }

  private static List<ElkEdge> getEdgesSortedByPortOrder(
      Iterable<ElkEdge> edges, boolean incoming) {
    // The edges are sorted by ascending port y, so only edges that are neighbours in this order
    // are paired.
    return MesUtilMethods.sorted(edges, edge -> edge.getPort(incoming).getY());
  }

  private static boolean isPairOfEdgesToCheck(ElkEdge edgeI, ElkEdge edgeJ) {

    if (!haveSameSourcePort(edgeI, edgeJ)
        && !edgeI.hasSameSourceAndTargetNodeAs(edgeJ)
        && areUnsplit(edgeI, edgeJ)) {
      return true;
    } else {
      return false;
    }
  }

  private static boolean haveSameSourcePort(ElkEdge edgeI, ElkEdge edgeJ) {

    // Ports are compared by reference, so only the identical port object counts as the same.
    if (ElkGraphUtil.getSourcePort(edgeI) == ElkGraphUtil
        .getSourcePort(edgeJ)) {
      return true;

    } else {
      return false;
    }
  }

  private static boolean areUnsplit(ElkEdge edgeI, ElkEdge edgeJ) {

    if (!edgeI.isSplit() && !edgeJ.isSplit()) {
      return true;
    } else {
      return false;
    }
  }

  private static Boolean edgesFormStackingStep(ElkEdge edgeI, ElkEdge edgeJ) {

    // Both overlaps must hold, a vertical one and a horizontal one. Overlap in only one direction
    // is not a step.
    if (verticalOverlapOfVerticalSegment(edgeI, edgeJ)
        && horizontalOverlapOfHorizontalSegment(edgeI, edgeJ)) {
      return true;
    } else {
      return false;
    }
  }

  private static boolean verticalOverlapOfVerticalSegment(ElkEdge edgeI,
      ElkEdge edgeJ) {

    List<ElkUtil.Segment> verticalSegmentsI = ElkUtil.getVerticalSegments(edgeI);
    List<ElkUtil.Segment> verticalSegmentsJ = ElkUtil.getVerticalSegments(edgeJ);

    return verticalSegmentsI.stream()
        .anyMatch(vSI -> verticalOverlap(vSI, verticalSegmentsJ));
  }

  private static boolean verticalOverlap(ElkUtil.Segment verticalSegmentI,
      List<ElkUtil.Segment> verticalSegmentsJ) {

    return verticalSegmentsJ.stream()
        .anyMatch(vSJ -> vSJ.overlapsVertically(verticalSegmentI));
  }

  private static boolean horizontalOverlapOfHorizontalSegment(ElkEdge edgeI,
      ElkEdge edgeJ) {

    List<ElkUtil.Segment> horizontalSegmentsI = ElkUtil.getHorizontalSegments(edgeI);
    List<ElkUtil.Segment> horizontalSegmentsJ = ElkUtil.getHorizontalSegments(edgeJ);

    return horizontalSegmentsI.stream()
        .anyMatch(hSI -> horizontalOverlap(hSI, horizontalSegmentsJ));
  }

  private static boolean horizontalOverlap(ElkUtil.Segment horizontalSegmentI,
      List<ElkUtil.Segment> horizontalSegmentsJ) {

    return horizontalSegmentsJ.stream()
        .anyMatch(hSJ -> hSJ.overlapsHorizontally(horizontalSegmentI));
  }

  /**
   * Returns the length of the longest run of true values. For example, [true, true, false, true,
   * true, true] has runs of 2 and 3, so it returns 3. An empty list returns 0.
   */
  private static int getLongestStack(List<Boolean> pairStack) {

    int longestLength = 0;
    int currentLength = 0;

    for (Boolean stack : pairStack) {

      // Comparing with true unboxes the element, and any false resets the current run to zero.
      if (stack == true) {
        currentLength++;
      } else {
        currentLength = 0;
      }

      if (currentLength > longestLength) {
        longestLength = currentLength;
      }
    }

    return longestLength;
  }

  private static String getErrorMessage(ElkNode nodeConnectedToStackingSteps) {

    return "Stacking Steps connected to "
        + MesUtilMethods.getNameOfNode(nodeConnectedToStackingSteps);
  }
}

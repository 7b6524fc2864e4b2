/*
 * Looks for a bend point on the edges leaving one source port where vertical segments meet it from
 * both ends and a horizontal segment passes strictly through it. Source ports are the first source
 * of each contained edge, with duplicates removed. For each port, all bend points of its outgoing
 * edge sections are tested against the segments of all its outgoing edges. found returns true at
 * the first match.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.pelnotra.MoRe_elk.core.util.ElkUtil;
import com.pelnotra.MoRe_elk.graph.ElkBendPoint;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

//Checks for bend points of edges from one source port at which segments run
//upwards, downwards and horizontally through the bend point
public class TripleBranches {

  private ElkNode graph;

  public TripleBranches(ElkNode graph) {
    this.graph = graph;
  }

  public boolean found() {

    Stream<ElkPort> srcPorts = graph.getContainedEdges().stream()
        .map(e -> e.getSources().get(0)).distinct();

    return srcPorts.anyMatch(p -> hasTripleBranches(p));
  }

  private static boolean hasTripleBranches(ElkPort srcPort) {

    Stream<ElkBendPoint> bendPoints = srcPort.getOutgoingEdges().stream()
        .flatMap(e -> e.getSections().stream())
        .flatMap(s -> s.getBendPoints().stream()).distinct();

    return bendPoints.anyMatch(bp -> isTripleBranchPoint(bp, srcPort));
  }

  private static boolean isTripleBranchPoint(ElkBendPoint bendPoint,
      ElkPort srcPort) {
    
    // The segment list is rebuilt for every bend point tested, so the cost grows with the number
    // of bend points times the number of segments.
    List<ElkUtil.Segment> segments = srcPort.getOutgoingEdges().stream()
        .flatMap(e -> ElkUtil.getSegments(e).stream()).collect(Collectors.toList());

    if (upwardSegmentStartsAt(segments, bendPoint)
        && downwardSegmentStartsAt(segments, bendPoint)
        && horizontalSegmentGoesThrough(segments, bendPoint)) {
      return true;
    } else {
      return false;
    }
  }

  private static boolean upwardSegmentStartsAt(List<ElkUtil.Segment> segments,
      ElkBendPoint bendPoint) {
    // Coordinates are compared with exact double equality, with no tolerance, so a segment end
    // that differs even slightly from the bend point is not matched.
    return segments.stream().anyMatch(s -> s.isVertical()
        && s.getLowerPoint().x == bendPoint.getX()
        && s.getLowerPoint().y == bendPoint.getY());
  }

  private static boolean downwardSegmentStartsAt(List<ElkUtil.Segment> segments,
      ElkBendPoint bendPoint) {
    return segments.stream().anyMatch(s -> s.isVertical()
        && s.getHigherPoint().x == bendPoint.getX()
        && s.getHigherPoint().y == bendPoint.getY());
  }

  private static boolean horizontalSegmentGoesThrough(List<ElkUtil.Segment> segments,
      ElkBendPoint bendPoint) {
    // The bounds are strict. A horizontal segment from x=0 to x=10 passes through a bend point at
    // x=5, but not one at x=10, where it merely ends.
    return segments.stream().anyMatch(s -> s.isHorizontal()
        && s.getLowerPoint().y == bendPoint.getY()
        && s.getLeftPoint().x < bendPoint.getX()
        && s.getRightPoint().x > bendPoint.getX());
  }
}

/*
 * Builds the constraints and weighted objective terms of a solver pass that sets the vertical
 * positions of nodes and ports. The public setUp stores the two wrappers and then adds three
 * groups of terms: edge length terms, a small weight on every node's top position, and hard
 * minimum distances between vertically adjacent nodes. The wrappers must be stored before any of
 * these are built, because every helper reads them from the fields. Several rules read current
 * absolute anchor y values, so the result depends on the layout as it stands when setUp runs.
 */
package com.pelnotra.MoRe_elk.alg.layered.p4nodes.mes;

import com.google.ortools.sat.BoolVar;
import com.google.ortools.sat.IntVar;
import com.google.ortools.sat.LinearArgument;
import com.google.ortools.sat.LinearExpr;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.UpDown;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.ortools.CpSolverWrapper;

import java.util.List;
import java.util.stream.Stream;

public class FinalPositioningProblem implements IProblem {

  private CpSolverWrapper solverWrapper;

  private ProblemWrapper problemWrapper;

  /**
   * Relative weights matter more than their exact sizes. An upward unit of edge length (11000)
   * outweighs a downward one (10000). Split edges to non-extreme ports weigh only 500–600 per
   * unit. The straight-middle-port term (1e9) dominates all others. The gap term (1) only breaks
   * ties.
   */
  private static class ObjectiveCoeffs {

    public final static long EDGE_LENGTH_UP = 11000;

    public final static long EDGE_LENGTH_DOWN = 10000;

    public final static long EDGE_LENGTH_DOWN_TO_LOWEST_SPLIT_PORT = 9500;

    public final static long EDGE_LENGTH_UP_TO_NON_HIGHEST_SPLIT_PORT = 600;

    public final static long EDGE_LENGTH_DOWN_TO_NON_LOWEST_SPLIT_PORT = 500;

    public final static long EDGE_LENGTH_IN_LAYER = 10_000;

    public final static long EDGE_LENGTH_NORTH_SOUTH = 10_000;

    public final static long SPLIT_EDGE_TO_MIDDLE_PORT_IS_STRAIGHT = 1_000_000_000;

    public final static long NO_VERTICAL_GAPS_BETWEEN_SEPARATE_COMPONENTS = 1;

  }

  @Override
  public void setUp( CpSolverWrapper solvWrapper, ProblemWrapper probWrapper ) {
    this.solverWrapper = solvWrapper;
    this.problemWrapper = probWrapper;
    setUp();
  }

  /*************************************************************************************/

  private void setUp() {
    treatEdges();
    noVerticalGapsBetweenSeparateComponents();
    nodesMustHaveCorrectYOrderAndDistance();
  }

  /*************************************************************************************/

  // Edges

  private void treatEdges() {
    treatHorizontalEdges();
    treatInLayerEdges();
    treatEdgesToTopPorts();
    treatEdgePairsToBeSymmetricalInYDirection();
  }

  private void treatHorizontalEdges() {
    problemWrapper.getHorizontalEdgesToTreat().forEach( e -> treatHorizontalEdge( e ) );
  }

  private void treatHorizontalEdge( LEdge edge ) {
    // Edges already straight in the current anchors get a hard equality; only the others get
    // weighted length terms.
    if ( wasMadeStraightInPreviousProblem( edge ) ) {
      ensureEdgeIsStraight( edge );
    } else {
      treatHorizontalNonStraightEdge( edge );
    }
  }

  private static boolean wasMadeStraightInPreviousProblem( LEdge edge ) {
    // Uses exact double equality, so a difference of 0.001 counts as not straight.
    if ( edge.getSource().getAbsoluteAnchor().y == edge.getTarget().getAbsoluteAnchor().y ) {
      return true;
    } else {
      return false;
    }
  }

  private void ensureEdgeIsStraight( LEdge edge ) {
    solverWrapper.addEquality( problemWrapper.getSourcePos( edge ),
        problemWrapper.getTargetPos( edge ) );
  }

  private void treatHorizontalNonStraightEdge( LEdge edge ) {
    yLengthOfEdgeShouldBeShort( edge );
    splitEdgeToMiddlePortShouldNotBeStraight( edge );
  }

  private void yLengthOfEdgeShouldBeShort( LEdge edge ) {
    UpDown<IntVar> diff = getEdgeYDiffUpDown( edge );
    UpDown<Long> coeff = getYLengthCoeff( edge );
    solverWrapper.addObjectiveFactor( diff.getDown(), coeff.getDown() );
    solverWrapper.addObjectiveFactor( diff.getUp(), coeff.getUp() );
  }

  private UpDown<IntVar> getEdgeYDiffUpDown( LEdge edge ) {
    // Source minus target is split into parts: index 0 is taken as the upward part and index 1 as
    // the downward part, so each direction can carry its own weight.
    IntVar diffUp = solverWrapper.minus( problemWrapper.getSourcePos( edge ),
        problemWrapper.getTargetPos( edge ) );
    IntVar[] diffUpPosNeg = solverWrapper.splitIntoPositiveAndNegative( diffUp );
    return new UpDown<>( diffUpPosNeg[0], diffUpPosNeg[1] );
  }

  private UpDown<Long> getYLengthCoeff( LEdge edge ) {
    long coeffUp = ObjectiveCoeffs.EDGE_LENGTH_UP;
    long coeffDown = ObjectiveCoeffs.EDGE_LENGTH_DOWN;
    // The up and down checks are independent. Among the down cases, non-lowest is tested first, so
    // it takes precedence over lowest. Example: a split edge to a port that is neither highest nor
    // lowest gets up 600 and down 500. A split edge to the lowest port that is not also highest
    // gets up 600 and down 9500.
    if ( edge.isSplitEdgeToNonHighestPort() ) {
      coeffUp = ObjectiveCoeffs.EDGE_LENGTH_UP_TO_NON_HIGHEST_SPLIT_PORT;
    }
    if ( edge.isSplitEdgeToNonLowestPort() ) {
      coeffDown = ObjectiveCoeffs.EDGE_LENGTH_DOWN_TO_NON_LOWEST_SPLIT_PORT;
    } else if ( edge.isSplitEdgeToLowestPort() ) {
      coeffDown = ObjectiveCoeffs.EDGE_LENGTH_DOWN_TO_LOWEST_SPLIT_PORT;
    }
    return new UpDown<>( coeffUp, coeffDown );
  }

  private void splitEdgeToMiddlePortShouldNotBeStraight( LEdge edge ) {
    if ( edge.isSplitEdgeToMiddlePort() ) {
      // The BoolVar is true when source and target positions are equal, so only a straight
      // middle-port edge pays the 1e9 weight.
      BoolVar edgeIsStraight = solverWrapper.isEqual( problemWrapper.getSourcePos( edge ),
          problemWrapper.getTargetPos( edge ) );
      solverWrapper.addObjectiveFactor( edgeIsStraight,
          ObjectiveCoeffs.SPLIT_EDGE_TO_MIDDLE_PORT_IS_STRAIGHT );
    }
  }

  private void treatInLayerEdges() {
    getInLayerEdges().forEach( e -> treatInLayerEdge( e ) );
  }

  private List<LEdge> getInLayerEdges() {
    return problemWrapper.getEdges( e -> e.isInLayerEdge() );
  }

  private void treatInLayerEdge( LEdge edge ) {
    // Edges whose endpoints are in the same layer are weighted by the absolute difference of their
    // end positions, at weight 10000.
    solverWrapper.absDiffShouldBeSmall( problemWrapper.getSourcePos( edge ),
        problemWrapper.getTargetPos( edge ),
        ObjectiveCoeffs.EDGE_LENGTH_IN_LAYER );
  }

  private void treatEdgesToTopPorts() {
    Stream<LNode> northSouthPortDummies = problemWrapper.getNodesFromAllLayers().stream()
        .filter( n -> n.getType().equals( LNode.NodeType.NORTH_SOUTH_PORT ) );
    northSouthPortDummies.forEach( n -> treatNorthSouthPortDummy( n ) );
  }

  private void treatNorthSouthPortDummy( LNode dummy ) {
    IntVar dummyTopPos = problemWrapper.getNodeTopPos( dummy );
    // The dummy's ORIGIN property is cast to LNode; any other type fails the cast with
    // ClassCastException.
    LNode blockWithTopPort = (LNode) dummy.getProperty( InternalProperties.ORIGIN );
    IntVar topPosOfBlockWithTopPort = problemWrapper.getNodeTopPos( blockWithTopPort );
    solverWrapper.absDiffShouldBeSmall( dummyTopPos, topPosOfBlockWithTopPort,
        ObjectiveCoeffs.EDGE_LENGTH_NORTH_SOUTH );
  }

  /*************************************************************************************/

  // Other

  private void noVerticalGapsBetweenSeparateComponents() {
    // Every node's top position carries weight 1, the smallest coefficient, so it only shifts
    // nodes when no other term prefers a position.
    problemWrapper.getNodesFromAllLayers().forEach( n -> solverWrapper.addObjectiveFactor(
        problemWrapper.getNodeTopPos( n ), ObjectiveCoeffs.NO_VERTICAL_GAPS_BETWEEN_SEPARATE_COMPONENTS ) );
  }

  private void nodesMustHaveCorrectYOrderAndDistance() {
    // These are hard constraints, unlike the weighted terms above, so conflicting distances make
    // the model infeasible.
    problemWrapper.getNodesToKeepDistanceToLowerNeighbor().forEach( n -> nodeMustKeepYDistanceToLowerNeighbor( n ) );
  }

  private void nodeMustKeepYDistanceToLowerNeighbor( LNode node ) {
    LinearArgument topTopDistance = problemWrapper.getTopTopDistanceToLowerNeighbor( node );
    long topTopDistanceToKeep = getTopTopDistanceToKeepToLowerNeighbor( node );
    solverWrapper.addGreaterOrEqual( topTopDistance, topTopDistanceToKeep );
  }

  private long getTopTopDistanceToKeepToLowerNeighbor( LNode node ) {
    double currentTopTopDistance = node.getTopTopDistanceToLowerNeighbor();
    double preferredTopTopDistance = node.getPreferredTopTopDistanceToLowerNeighbor();
    double minTopTopDistance = node.getMinTopTopDistanceToLowerNeighbor();
    double topTopDistanceToKeep;
    // Example: with preferred 30 and minimum 20, a current distance of 40 keeps 30, while a
    // current distance of 25 keeps 20. The long cast then truncates, so 20.7 becomes 20.
    if ( currentTopTopDistance >= preferredTopTopDistance ) {
      topTopDistanceToKeep = preferredTopTopDistance;
    } else {
      topTopDistanceToKeep = minTopTopDistance;
    }
    return (long) topTopDistanceToKeep;
  }

  /*************************************************************************************/

  // Edge pairs

  private void treatEdgePairsToBeSymmetricalInYDirection() {
    problemWrapper.getEdgePairsToBeSymmetricalInYDirection().forEach( p -> edgesShouldBeSymmetricalInYDirection(
        p.getFirst(), p.getSecond() ) );
  }

  private void edgesShouldBeSymmetricalInYDirection( PEdge upperEdge, PEdge lowerEdge ) {
    // The upper edge's drop is target minus source, and the lower edge's rise is source minus
    // target. For a mirror-image pair, both values come out with the same sign.
    double diffDownUpperEdge = getCurrentPositionDiff( upperEdge.getTarget(), upperEdge.getSource() );
    double diffUpLowerEdge = getCurrentPositionDiff( lowerEdge.getSource(), lowerEdge.getTarget() );

    double absDiff = Math.abs( diffDownUpperEdge - diffUpLowerEdge );
    int tolerance = 5;

    // Example: drops of 12 and 9 differ by 3, which is within the tolerance of 5. Each difference
    // is then fixed to its own current value, 12 and 9, not to a shared one. Pairs where either
    // value is 0 are left free.
    if ( !( diffDownUpperEdge == 0 ) && !( diffUpLowerEdge == 0 ) && absDiff <= tolerance ) {
      fixPositionDiff( upperEdge.getTarget(), upperEdge.getSource(), diffDownUpperEdge );
      fixPositionDiff( lowerEdge.getSource(), lowerEdge.getTarget(), diffUpLowerEdge );
    }
  }

  private double getCurrentPositionDiff( LPort p1, LPort p2 ) {
    return p1.getAbsoluteAnchor().y - p2.getAbsoluteAnchor().y;
  }

  private void fixPositionDiff( LPort p1, LPort p2, double d ) {
    LinearExpr posDiff = problemWrapper.getPosDiff( p1, p2 );
    // The int cast truncates toward zero, so a difference of 7.9 becomes 7 and -7.9 becomes -7.
    solverWrapper.addEquality( posDiff, LinearExpr.constant( (int) d ) );
  }

}

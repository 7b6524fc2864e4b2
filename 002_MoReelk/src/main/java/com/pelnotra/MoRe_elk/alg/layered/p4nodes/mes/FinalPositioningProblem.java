/*
 * Builds the constraints and weighted objective terms of a CP model that sets the final vertical
 * positions of nodes and ports, for the solver to minimize. The public setUp stores the solver
 * wrapper and the problem wrapper, then adds the edge terms, a weak pull on every node top, and
 * hard minimum distances between vertically neighbouring nodes. Position variables are read from
 * the problem wrapper, and every equality, inequality and objective term is added through the
 * solver wrapper. Horizontal edges whose ports already share a y coordinate are kept straight,
 * while the others are charged for their vertical length with weights that depend on direction and
 * on the kind of split port they reach.
 */
package com.pelnotra.MoRe_elk.alg.layered.p4nodes.mes;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.UpDown;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.ortools.CpSolverWrapper;
import com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver.BoolVar;
import com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver.IntVar;
import com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver.LinearArgument;
import com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver.LinearExpr;

import java.util.List;
import java.util.stream.Stream;

/**
 * This class is responsible for the final node positioning in the graph as part of the MES node
 * placement algorithm.
 *
 */
public class FinalPositioningProblem implements IProblem {
  private CpSolverWrapper solverWrapper;
  private ProblemWrapper problemWrapper;

  /**
   * Coefficients of objective function. These objective coefficients reflect
   * the importance of a property of the graph layout. For example, the coefficient
   * EDGE_LENGTH_UP establish the importance of not having edges with big up length,
   * while EDGE_LENGTH_IN_LAYER the importance of having edges in layer with a small
   * y length. The aim of the algorithm is to minimize the objective function.
   */
  private static class ObjectiveCoeffs {
    public static final long EDGE_LENGTH_UP = 11000; // prefer long edges down in general
    public static final long EDGE_LENGTH_DOWN = 10000; // prefer pushing nodes down
    public static final long EDGE_LENGTH_DOWN_TO_LOWEST_SPLIT_PORT = 9500;
    public static final long EDGE_LENGTH_UP_TO_NON_HIGHEST_SPLIT_PORT = 600;
    public static final long EDGE_LENGTH_DOWN_TO_NON_LOWEST_SPLIT_PORT = 500;
    public static final long EDGE_LENGTH_IN_LAYER = EDGE_LENGTH_DOWN; // treat same
    public static final long EDGE_LENGTH_NORTH_SOUTH = EDGE_LENGTH_DOWN; // treat same
    /**
     * Compared with the length weights, one straight split edge to a middle port costs as much as
     * 100000 units of downward length, so the solver avoids it whenever lengths allow.
     */
    public static final long SPLIT_EDGE_TO_MIDDLE_PORT_IS_STRAIGHT = (long) 1e9;
    /**
     * With weight 1 per unit of node top position, this term only tips the balance between layouts
     * that the heavier edge terms rate almost equally.
     */
    public static final long NO_VERTICAL_GAPS_BETWEEN_SEPARATE_COMPONENTS = 1; // compact layout when independent of rest of layout
  }

  @Override
  public void setUp(CpSolverWrapper solvWrapper, ProblemWrapper probWrapper) {
    solverWrapper = solvWrapper;
    problemWrapper = probWrapper;
    setUp();
  }

  private void setUp() {
    treatEdges();
    noVerticalGapsBetweenSeparateComponents();
    nodesMustHaveCorrectYOrderAndDistance();
  }

  private void treatEdges() {
    treatHorizontalEdges();
    treatInLayerEdges();
    treatEdgesToTopPorts();
    treatEdgePairsToBeSymmetricalInYDirection();
  }

  private void treatHorizontalEdges() {
    problemWrapper.getHorizontalEdgesToTreat().forEach(e -> treatHorizontalEdge(e));
  }

  private void treatHorizontalEdge(LEdge edge) {
    if (wasMadeStraightInPreviousProblem(edge)) {
      ensureEdgeIsStraight(edge);
    } else {
      treatHorizontalNonStraightEdge(edge);
    }
  }

  /**
   * Uses the current absolute anchors and exact double equality, so anchors at 10.0 and 10.001
   * count as not straight.
   */
  private static boolean wasMadeStraightInPreviousProblem(LEdge edge) {
    if (edge.getSource().getAbsoluteAnchor().y  == edge.getTarget().getAbsoluteAnchor().y) {
      return true;
    }
    return false;
  }

  private void ensureEdgeIsStraight(LEdge edge) {
    // Pinning source and target port positions to the same value keeps an already straight edge
    // straight in the new layout.
    solverWrapper.addEquality(problemWrapper.getSourcePos(edge), problemWrapper.getTargetPos(edge));
  }

  private void treatHorizontalNonStraightEdge(LEdge edge) {
    yLengthOfEdgeShouldBeShort(edge);
    splitEdgeToMiddlePortShouldNotBeStraight(edge);
  }

  private void yLengthOfEdgeShouldBeShort(LEdge edge) {
    UpDown<IntVar> diff = getEdgeYDiffUpDown(edge);
    UpDown<Long> coeff = getYLengthCoeff(edge);
    solverWrapper.addObjective(diff.getDown(), coeff.getDown());
    solverWrapper.addObjective(diff.getUp(), coeff.getUp());
  }

  /**
   * The first variable from the split is used as the up part and the second as the down part of
   * source minus target, so only the direction actually taken is charged with its own weight.
   */
  private UpDown<IntVar> getEdgeYDiffUpDown(LEdge edge) {
    IntVar diffUp = solverWrapper.minus(problemWrapper.getSourcePos(edge), problemWrapper.getTargetPos(edge));
    IntVar[] diffUpPosNeg = solverWrapper.splitIntoPositiveAndNegative(diffUp);
    return new UpDown<>(diffUpPosNeg[0], diffUpPosNeg[1]);
  }

  /**
   * Defaults are 11000 for up and 10000 for down. The else-if means a non-lowest split port wins
   * over the lowest one. For example, an edge to a split port that is neither highest nor lowest
   * gets up 600 and down 500.
   */
  private UpDown<Long> getYLengthCoeff(LEdge edge) {
    long coeffUp = ObjectiveCoeffs.EDGE_LENGTH_UP;
    long coeffDown = ObjectiveCoeffs.EDGE_LENGTH_DOWN;
    if (edge.isSplitEdgeToNonHighestPort()) {
      coeffUp = ObjectiveCoeffs.EDGE_LENGTH_UP_TO_NON_HIGHEST_SPLIT_PORT;
    }
    if (edge.isSplitEdgeToNonLowestPort()) {
      coeffDown = ObjectiveCoeffs.EDGE_LENGTH_DOWN_TO_NON_LOWEST_SPLIT_PORT;
    } else if (edge.isSplitEdgeToLowestPort()) {
      coeffDown = ObjectiveCoeffs.EDGE_LENGTH_DOWN_TO_LOWEST_SPLIT_PORT;
    }
    return new UpDown<>(coeffUp, coeffDown);
  }

  private void splitEdgeToMiddlePortShouldNotBeStraight(LEdge edge) {
    if (edge.isSplitEdgeToMiddlePort()) {
      // The boolean is true exactly when both port positions are equal, and the objective then
      // pays the very large straightness penalty.
      BoolVar edgeIsStraight = solverWrapper.isEqual(problemWrapper.getSourcePos(edge), problemWrapper.getTargetPos(edge));
      solverWrapper.addObjective(edgeIsStraight, ObjectiveCoeffs.SPLIT_EDGE_TO_MIDDLE_PORT_IS_STRAIGHT);
    }
  }

  private void treatInLayerEdges() {
    getInLayerEdges().forEach(e -> treatInLayerEdge(e));
  }

  private List<LEdge> getInLayerEdges() {
    return problemWrapper.getEdges(e -> e.isInLayerEdge());
  }

  private void treatInLayerEdge(LEdge edge) {
    // In-layer edges use the same weight as downward edges, so their vertical span costs the same
    // per unit.
    solverWrapper.absDiffShouldBeSmall(problemWrapper.getSourcePos(edge), problemWrapper.getTargetPos(edge), 
        ObjectiveCoeffs.EDGE_LENGTH_IN_LAYER);
  }

  private void treatEdgesToTopPorts() {
    Stream<LNode> northSouthPortDummies = problemWrapper.getNodesFromAllLayers().stream()
        .filter(n -> n.getType().equals(LNode.NodeType.NORTH_SOUTH_PORT));
    northSouthPortDummies.forEach(n -> treatNorthSouthPortDummy(n));
  }

  private void treatNorthSouthPortDummy(LNode dummy) {
    IntVar dummyTopPos = problemWrapper.getNodeTopPos(dummy);
    // The ORIGIN property of a north/south port dummy is cast to the node that owns the port; the
    // dummy's top is drawn toward that node's top.
    LNode blockWithTopPort = (LNode) dummy.getProperty(InternalProperties.ORIGIN);
    IntVar topPosOfBlockWithTopPort = problemWrapper.getNodeTopPos(blockWithTopPort);
    solverWrapper.absDiffShouldBeSmall(dummyTopPos, topPosOfBlockWithTopPort, ObjectiveCoeffs.EDGE_LENGTH_NORTH_SOUTH);
  }

  /**
   * Not having white vertical space between independent blocks can make small components
   * look cleaner.
   */
  private void noVerticalGapsBetweenSeparateComponents() {
    // Each node's top position enters the objective with weight 1, pulling the whole layout toward
    // smaller top values.
    problemWrapper.getNodesFromAllLayers().forEach(n -> 
        solverWrapper.addObjective(problemWrapper.getNodeTopPos(n), ObjectiveCoeffs.NO_VERTICAL_GAPS_BETWEEN_SEPARATE_COMPONENTS));
  }

  /**
   * Each node has to keep a minimum y distance to its lower neighbor.
   */
  private void nodesMustHaveCorrectYOrderAndDistance() {
    problemWrapper.getNodesToKeepDistanceToLowerNeighbor().forEach(n -> nodeMustKeepYDistanceToLowerNeighbor(n));
  }

  private void nodeMustKeepYDistanceToLowerNeighbor(LNode node) {
    LinearArgument topTopDistance = problemWrapper.getTopTopDistanceToLowerNeighbor(node);
    long topTopDistanceToKeep = getTopTopDistanceToKeepToLowerNeighbor(node);
    solverWrapper.addGreaterOrEqual(topTopDistance, topTopDistanceToKeep);
  }

  /**
   * Keeps the preferred distance only if the current layout already reaches it, otherwise falls
   * back to the minimum. Example: preferred 30, minimum 20; current 40 gives 30, current 25 gives
   * 20. The cast to long truncates, so 20.7 becomes 20.
   */
  private long getTopTopDistanceToKeepToLowerNeighbor(LNode node) {
    double currentTopTopDistance = node.getTopTopDistanceToLowerNeighbor();
    double preferredTopTopDistance = node.getPreferredTopTopDistanceToLowerNeighbor();
    double minTopTopDistance = node.getMinTopTopDistanceToLowerNeighbor();
    double topTopDistanceToKeep = 
        (currentTopTopDistance >= preferredTopTopDistance) ? preferredTopTopDistance : minTopTopDistance; 
    return (long) topTopDistanceToKeep;
  }

  private void treatEdgePairsToBeSymmetricalInYDirection() {
    problemWrapper.getEdgePairsToBeSymmetricalInYDirection().forEach(p -> 
        edgesShouldBeSymmetricalInYDirection(p.getFirst(), p.getSecond()));
  }

  /**
   * The upper edge is measured downward (target minus source) and the lower edge upward (source
   * minus target). If the upper edge drops 20 and the lower rises 18, both are nonzero and differ
   * by 2, within tolerance, so both current offsets 20 and 18 are fixed as hard equalities.
   */
  private void edgesShouldBeSymmetricalInYDirection(PEdge upperEdge, PEdge lowerEdge) {
    double diffDownUpperEdge = getCurrentPositionDiff(upperEdge.getTarget(), upperEdge.getSource());
    double diffUpLowerEdge = getCurrentPositionDiff(lowerEdge.getSource(), lowerEdge.getTarget());
    double absDiff = Math.abs(diffDownUpperEdge - diffUpLowerEdge);
    // The tolerance is in the same units as the anchor coordinates.
    int tolerance = 5;
    if (diffDownUpperEdge != 0.0 && diffUpLowerEdge != 0.0
        && absDiff  <= tolerance) {
      fixPositionDiff(upperEdge.getTarget(), upperEdge.getSource(), diffDownUpperEdge);
      fixPositionDiff(lowerEdge.getSource(), lowerEdge.getTarget(), diffUpLowerEdge);
    }
  }

  private double getCurrentPositionDiff(LPort p1, LPort p2) {
    return p1.getAbsoluteAnchor().y - p2.getAbsoluteAnchor().y;
  }

  private void fixPositionDiff(LPort p1, LPort p2, double d) {
    LinearExpr posDiff = problemWrapper.getPosDiff(p1, p2);
    // The int cast truncates the current offset, so 12.9 is fixed as 12.
    solverWrapper.addEquality(posDiff, LinearExpr.constant((int) d));
  }

}

package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.ortools.sat.Literal;
import com.pelnotra.MoRe_elk.alg.layered.ortools.CpSolverWrapper;

/**
 * A crossing between two edges that connect nodes in different layers.
 */
public class InterLayerCrossing implements ICrossingObjectiveCore {
  
  /**
   * The first crossing edge.
   */
  private CEdge edgeA;
  
  /**
   * The second crossing edge.
   */
  private CEdge edgeB;
  
  /**
   * The direction of this crossing.
   */
  private CrossingDirection direction;
  
  /**
   * The order problem this crossing is a part of.
   */
  private BinaryOrderProblem orderProblem;
  
  /**
   * For easier access.
   */
  private CpSolverWrapper solverWrapper;
  
  /**
   * The direction of a crossing.
   *
   */
  enum CrossingDirection {
    UP,
    DOWN,
    /**
     * UP and DOWN count only the crossing where A's source lies below B's source and the target
     * order is flipped (UP), or the reverse case (DOWN).
     */
    UP_OR_DOWN; // Both of the above are allowed (usual crossing)
  }
  
  /**
   * Creates a new inter layer crossing objective core for two edges.
   * @param edgeA
   *          one of the edges crossing the other.
   * @param edgeB
   *          the other edge crossing the first one.
   * @param direction
   *          see {@link #direction}
   * @param orderProblem
   *          the order problem which this crossing is a part of
   */
  public InterLayerCrossing(final CEdge edgeA,
                            final CEdge edgeB,
                            final CrossingDirection direction,
                            final BinaryOrderProblem orderProblem) {
    this.edgeA = edgeA;
    this.edgeB = edgeB;
    this.direction = direction;
    this.orderProblem = orderProblem;
    this.solverWrapper = orderProblem.getSolverWrapper();
  }
 
  @Override
  public boolean noObjectiveNeeded() {
    // No objective is needed when the edges share both end nodes, when their order is already
    // fixed, or when they share a port, because none of these pairs can be told apart by node
    // order alone.
    if (this.edgeA.hasSameSourceAndTargetNodeAs(edgeB)
        || obviousOrderOptimumIsEnforced()
        || this.edgeA.hasCommonPortWith(edgeB)) {
      return true;
    }
    
    return false;
  }
  
  /**
   * @return true if the obvious optimal order of the two edges is enforced.
   */
  private boolean obviousOrderOptimumIsEnforced() {
    return new OptimumOrderEnforcer(edgeA, edgeB, orderProblem).enforced();
  }

  
  @Override
  public Literal getLiteral() {
    Literal sourceABelowSourceB = orderProblem.sourceOfFirstEdgeIsBelowSourceOfSecondEdge(edgeA, edgeB);
    Literal targetABelowTargetB = orderProblem.targetOfFirstEdgeIsBelowTargetOfSecondEdge(edgeA, edgeB);
    
    return (direction == CrossingDirection.UP_OR_DOWN)
        ? getNormalCrossing(sourceABelowSourceB, targetABelowTargetB)
        : getUpDownCrossing(sourceABelowSourceB, targetABelowTargetB);
  }
  
  private Literal getNormalCrossing(final Literal sourceABelowSourceB,
      final Literal targetABelowTargetB) {
    // The edges cross exactly when the source order and the target order disagree, so the crossing
    // literal is the XOR of the two comparisons.
    return solverWrapper.xor(sourceABelowSourceB, targetABelowTargetB);
  }
  
  private Literal getUpDownCrossing(final Literal sourceABelowSourceB,
      final Literal targetABelowTargetB) {
    if (direction == CrossingDirection.UP) {
      return getUpCrossing(sourceABelowSourceB, targetABelowTargetB);
    } else {
      assert direction == CrossingDirection.DOWN;
      return getDownCrossing(sourceABelowSourceB, targetABelowTargetB);
    }
  }

  private Literal getUpCrossing(final Literal sourceABelowSourceB,
      final Literal targetABelowTargetB) {
    // Source A is below source B but target A is not below target B. This is the upward crossing
    // only.
    return solverWrapper.and(sourceABelowSourceB, targetABelowTargetB.not());
  }

  private Literal getDownCrossing(final Literal sourceABelowSourceB,
      final Literal targetABelowTargetB) {
    // The mirrored case: source A is not below source B but target A is below target B.
    return solverWrapper.and(sourceABelowSourceB.not(), targetABelowTargetB);
  }
}

package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.ortools.sat.Literal;

/**
 * An objective that penalizes a literal with a very large cost,
 * so that it acts almost like a constraint.
 */
public class ConstraintLikeObjective implements IObjective {
  
  /**
   * The value under penalty.
   */
  private Literal literal;
  
  ConstraintLikeObjective(final Literal literal) {
    this.literal = literal;
  }
  
  /**
   * @return a very large cost that outweighs ordinary objectives.
   */
  @Override
  public long getCoeff() {
    // Equals 10^13. With this cost, a single violation outweighs any realistic sum of ordinary
    // crossing costs, yet the sum still fits in a long.
    return 10000000000000L;
  }

  @Override
  public Literal getLiteral() {
    return literal;
  }

  @Override
  public boolean contributesToComplexity() {
    // Excluded from complexity accounting, so hard-order penalties never count toward the
    // complexity threshold.
    return false;
  }
}

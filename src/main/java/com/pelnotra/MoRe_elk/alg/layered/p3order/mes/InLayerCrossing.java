/*
 * Models whether two edges that both stay within one layer cross, as a solver literal weighted by
 * the crossing coefficient.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.pelnotra.MoRe_elk.alg.layered.ortools.CpSolverWrapper;
import com.google.ortools.sat.LinearArgument;
import com.google.ortools.sat.Literal;

public class InLayerCrossing implements IObjective {
   private CEdge edgeA;
   private CEdge edgeB;
   private BinaryOrderProblem orderProblem;
   private CpSolverWrapper solverWrapper;

   public InLayerCrossing(CEdge edgeA, CEdge edgeB, BinaryOrderProblem orderProblem) {
      this.edgeA = edgeA;
      this.edgeB = edgeB;
      this.orderProblem = orderProblem;
      this.solverWrapper = orderProblem.getSolverWrapper();
   }

   @Override
   public long getCoeff() {
      return CrossingCoeff.getCoeff(this.edgeA, this.edgeB, 1.0D);
   }

   @Override
   public LinearArgument getExpression() {
      return this.noObjectiveNeeded() ? null : this.getInLayerCrossing();
   }

   private boolean noObjectiveNeeded() {
      // A term is needed only when both edges leave on the same side, link different node pairs
      // and share no port; in every other case null is returned.
      if (this.edgeA.getInLayerSide() == this.edgeB.getInLayerSide() && !this.edgeA.hasSameSourceAndTargetNodeAs(this.edgeB) && !this.edgeA.hasCommonPortWith(this.edgeB)) {
         return false;
      }
	return true;
   }

   private LinearArgument getInLayerCrossing() {
      Literal sourceABelowSourceB = this.orderProblem.isBelow(this.edgeA.getSource(), this.edgeB.getSource());
      Literal sourceABelowTargetB = this.orderProblem.isBelow(this.edgeA.getSource(), this.edgeB.getTarget());
      Literal targetABelowSourceB = this.orderProblem.isBelow(this.edgeA.getTarget(), this.edgeB.getSource());
      Literal targetABelowTargetB = this.orderProblem.isBelow(this.edgeA.getTarget(), this.edgeB.getTarget());
      // An endpoint lies between B's ends exactly when it is below one of them and not the other,
      // and the edges cross when exactly one end of A lies between. For example, if B spans
      // positions 1 to 4 and A spans 2 to 6, A's source is between and its target is not, so they
      // cross.
      Literal sourceABetweenB = this.solverWrapper.xor(sourceABelowSourceB, sourceABelowTargetB);
      Literal targetABetweenB = this.solverWrapper.xor(targetABelowSourceB, targetABelowTargetB);
      return this.solverWrapper.xor(sourceABetweenB, targetABetweenB);
   }
}

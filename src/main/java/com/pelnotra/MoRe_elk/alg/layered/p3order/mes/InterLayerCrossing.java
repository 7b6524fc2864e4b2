/*
 * Models whether two edges between layers cross, as a solver literal from the crossing utility. It
 * models either any crossing or only a downward one.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.pelnotra.MoRe_elk.alg.layered.ortools.CpSolverWrapper;
import com.google.ortools.sat.LinearArgument;
import com.google.ortools.sat.Literal;

public class InterLayerCrossing implements IObjective {
   private CEdge edgeA;
   private CEdge edgeB;
   private BinaryOrderProblem orderProblem;
   /**
    * When true, only downward crossings are modeled; the factory in this package passes false.
    */
   private boolean downCrossingOnly;
   private CpSolverWrapper solverWrapper;
   private InterLayerCrossingUtil crossingUtil;

   public InterLayerCrossing(CEdge edgeA, CEdge edgeB, BinaryOrderProblem orderProblem, boolean downCrossingOnly) {
      this.edgeA = edgeA;
      this.edgeB = edgeB;
      this.orderProblem = orderProblem;
      this.downCrossingOnly = downCrossingOnly;
      this.solverWrapper = orderProblem.getSolverWrapper();
      this.crossingUtil = new InterLayerCrossingUtil(orderProblem);
   }

   @Override
   public long getCoeff() {
      return CrossingCoeff.getCoeff(this.edgeA, this.edgeB, 1.0D);
   }

   @Override
   public LinearArgument getExpression() {
      return this.noObjectiveNeeded() ? null : this.getCrossing();
   }

   private boolean noObjectiveNeeded() {
      // Edges that share a port get no term.
      if (this.edgeA.hasCommonPortWith(this.edgeB)) {
         return true;
      } else {
         // When both the source order and the target order are constant literals, the solver
         // cannot change the crossing, so no term is added; one variable order is enough to need a
         // term.
         boolean sourceIsBelowFixed = this.solverWrapper.isTrueOrFalse(this.orderProblem.isBelow(this.edgeA.getSource(), this.edgeB.getSource()));
         boolean targetIsBelowFixed = this.solverWrapper.isTrueOrFalse(this.orderProblem.isBelow(this.edgeA.getTarget(), this.edgeB.getTarget()));
         if (sourceIsBelowFixed && targetIsBelowFixed) {
            return true;
         } else {
            return false;
         }
      }
   }

   private Literal getCrossing() {
	//checks either only for downward crossings or for any crossing
      return this.downCrossingOnly ? this.crossingUtil.crossesDown(this.edgeA, this.edgeB) : this.crossingUtil.crosses(this.edgeA, this.edgeB);
   }
}

/*
 * Objective for a pair of edges in which one is an in-layer edge and the other crosses between
 * layers. The expression is a solver literal that is true when the inter-layer edge's end in the
 * shared gap lies between the two endpoints of the in-layer edge, so the two edges must cross. The
 * weight comes from CrossingCoeff with a factor of 1.0.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.pelnotra.MoRe_elk.alg.layered.ortools.CpSolverWrapper;
import com.google.ortools.sat.LinearArgument;
import com.google.ortools.sat.Literal;
import com.pelnotra.MoRe_elk.core.options.PortSide;

public class MixedCrossing implements IObjective {

  private CEdge edgeA;
  private CEdge edgeB;
  private BinaryOrderProblem orderProblem;
  private CpSolverWrapper solverWrapper;


  public MixedCrossing(final CEdge edgeA, final CEdge edgeB, final BinaryOrderProblem orderProblem) {

    this.edgeA = edgeA;
    this.edgeB = edgeB;
    this.orderProblem = orderProblem;
    this.solverWrapper = orderProblem.getSolverWrapper();
  }

  /*==========================|
  |  getCoeff & getExpression  |
  |==========================*/

  @Override
  public long getCoeff() {

    return CrossingCoeff.getCoeff(edgeA, edgeB, 1.0);
  }



  @Override
  public LinearArgument getExpression() {

    // Edges that share a port are given no expression (null) and so add no crossing term.
    return noObjectiveNeeded() ? null : getMixedCrossing();
  }

  private boolean noObjectiveNeeded() {

    return edgeA.hasCommonPortWith(edgeB);
  }

  private LinearArgument getMixedCrossing() {

    CEdge inLayerEdge    = getInLayerEdge();
    CEdge interLayerEdge = getInterLayerEdge();

    // An in-layer edge on the east side shares its gap with the inter-layer edge's source end, so
    // the source is compared; otherwise the target end is compared.
    return
      inLayerEdge.getInLayerSide() == PortSide.EAST
      ? getCrossingOnSourceSide(inLayerEdge, interLayerEdge)
      : getCrossingOnTargetSide(inLayerEdge, interLayerEdge);
  }

  private CEdge getInLayerEdge() {

    return edgeA.isInLayerEdge() ? edgeA : edgeB;
  }

  private CEdge getInterLayerEdge() {

    return edgeA.isInLayerEdge() ? edgeB : edgeA;
  }


  private Literal getCrossingOnSourceSide(final CEdge inLayerEdge, final CEdge interLayerEdge) {

    Literal interLayerSourceBelowInLayerSource = orderProblem.isBelow(interLayerEdge.getSource(), inLayerEdge.getSource());
    Literal interLayerSourceBelowInLayerTarget = orderProblem.isBelow(interLayerEdge.getSource(), inLayerEdge.getTarget());

    // The xor is true when the inter-layer source is below exactly one endpoint of the in-layer
    // edge, which means it sits between them. For example, if it is below the in-layer source but
    // not below the in-layer target, the literal is true.
    return solverWrapper.xor(interLayerSourceBelowInLayerSource, interLayerSourceBelowInLayerTarget);
  }

  private Literal getCrossingOnTargetSide(final CEdge inLayerEdge, final CEdge interLayerEdge) {

    Literal interLayerTargetBelowInLayerTarget = orderProblem.isBelow(interLayerEdge.getTarget(), inLayerEdge.getTarget());
    Literal interLayerTargetBelowInLayerSource = orderProblem.isBelow(interLayerEdge.getTarget(), inLayerEdge.getSource());

    return solverWrapper.xor(interLayerTargetBelowInLayerSource, interLayerTargetBelowInLayerTarget);
  }

}

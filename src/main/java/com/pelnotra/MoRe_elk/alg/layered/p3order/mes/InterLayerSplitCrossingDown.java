/*
 * An objective for a whole pair of split-edge groups. It is satisfied by a single literal that is
 * true when any edge of one group crosses downward over any edge of the other.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.google.ortools.sat.LinearArgument;
import com.google.ortools.sat.Literal;

import java.util.List;

public class InterLayerSplitCrossingDown implements IObjective {

    private List<CEdge> edgesA;
    private List<CEdge> edgesB;
    private double coeffFactor;
    private BinaryOrderProblem orderProblem;
    private InterLayerCrossingUtil crossingUtil;
    
    public InterLayerSplitCrossingDown(
            List<CEdge> edgesA,
            List<CEdge> edgesB,
            double coeffFactor,
            BinaryOrderProblem orderProblem) {
        this.edgesA = edgesA;
        this.edgesB = edgesB;
        this.coeffFactor = coeffFactor;
        this.orderProblem = orderProblem;
        crossingUtil = new InterLayerCrossingUtil(orderProblem);
    }
    
    @Override
    public long getCoeff() {
        // The group is weighted by its cheapest pair, because the OR literal counts at most once
        // however many pairs cross; getAsLong throws if either list is empty.
        return MesUtilMethods.mapAllPairsToStream(edgesA, edgesB,
                (eA, eB) -> CrossingCoeff.getCoeff(eA, eB, coeffFactor))
                .mapToLong(c -> c).min().getAsLong();
    }

    @Override
    public LinearArgument getExpression() {
        // This makes one literal per pair of edges taken from the two lists.
        List<Literal> crossesDown = MesUtilMethods.mapAllPairs(edgesA, edgesB, 
                (a, b) -> crossingUtil.crossesDown(a, b));
        return orderProblem.getSolverWrapper().or(crossesDown);
    }
}

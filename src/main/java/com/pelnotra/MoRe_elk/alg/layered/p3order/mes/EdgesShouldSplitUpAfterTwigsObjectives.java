package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.google.ortools.sat.Literal;

import java.util.List;
import java.util.stream.Collectors;

/**
 * add objectives to avoid that order constraints for twig result in the edges splitting up again
 * for each twig below a splitLongEdgeDummy this class creates objectives to avoid that
 * the other nodes in the layer are between the twig and split up long edge dummies
 * for each node avoid that it is between by adding to objective that corresponds to the likelihood
 * that it is between
 */
public class EdgesShouldSplitUpAfterTwigsObjectives {

    private BinaryOrderProblem orderProblem;

    public EdgesShouldSplitUpAfterTwigsObjectives(LGraph graph,
            BinaryOrderProblem orderProblem) {
        this.orderProblem = orderProblem;
        graph.getNodesFromAllLayers().stream()
                .filter(TwigBelowSplitEdgeConstraint::isTwigEnd)
                .forEach(this::addObjective);
    }

    /**
     * Each node in the twig's layer that is not one of the split dummies gets its own objective.
     */
    private void addObjective(LNode twigEnd) {
        List<LNode> splitLongEdgeDummiesOfTwig = getSplitLongEdgeDummiesOfTwig(twigEnd);
        List<LNode> otherNodesInLayer = twigEnd.getLayer().
                getNodes(n -> !splitLongEdgeDummiesOfTwig.contains(n));
        otherNodesInLayer.forEach(on -> shouldNotBeBetween(on, splitLongEdgeDummiesOfTwig));
    }

    private List<LNode> getSplitLongEdgeDummiesOfTwig(LNode twigEnd) {
        // Only the first true incoming edge is used to find the long edge source.
        LEdge twigEdge = twigEnd.getTrueIncomingEdges().get(0);
        LPort longEdgeSource = twigEdge.getSourceSkippingLongEdges();
        // The result includes every long edge dummy in the layer that starts from the same source
        // port as the twig edge.
        return twigEnd.getLayer().getNodes(n -> isLongEdgeWithLongEdgeSource(n, longEdgeSource));
    }

    private boolean isLongEdgeWithLongEdgeSource(LNode node, LPort longEdgeSource) {
        if (node.isLongEdge()
                && node.getIncomingEdges().iterator().next()
                .getPortSkippingLongEdges(false) == longEdgeSource) {
            return true;
        }
        return false;
    }

    private void shouldNotBeBetween(LNode node, List<LNode> otherNodes) {
        Literal isBetween = isBetween(node, otherNodes);
        // This fixed weight sits far above the 1e8 scale of typical crossing coefficients, so
        // staying off the split group dominates.
        orderProblem.addObjective(new Objective(isBetween, ObjectiveCoeffs.DELTA_TO_PREFER_EDGES_SPLIT_AFTER_TWIG));
    }

    /**
     * A node is between when its isBelow literals toward the group do not all agree: above some
     * dummies and below others.
     */
    private Literal isBetween(LNode node, List<LNode> otherNodes) {
        List<Literal> otherNodeIsBelow = otherNodes.stream()
                .map(on -> orderProblem.isBelow(node, on))
                .collect(Collectors.toList());
        // An empty list of other nodes makes this depend on the wrapper's allEqualImplication for
        // an empty input.
        Literal isNotBetween = orderProblem.getSolverWrapper().allEqualImplication(otherNodeIsBelow);
        return orderProblem.getSolverWrapper().not(isNotBetween);
    }
}

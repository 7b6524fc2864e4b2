/*
 * Computes the integer weight that the order problem gives to a crossing between two CEdges. The
 * static entry point builds a short-lived instance for the pair. It multiplies a base crossing
 * weight by a priority factor, scales the result by the caller's coeffFactor and adds a small
 * layer-based gradient. The priority factor is either a fixed value for wide-node inner edges or
 * the product of six factors that are each 1 unless their case applies, so several matching cases
 * compound.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.core.math.ElkMath;

import java.util.List;

public final class CrossingCoeff {

    private CEdge edgeA;
    private CEdge edgeB;

    public static long getCoeff(
            final CEdge edgeA,
            final CEdge edgeB,
            double coeffFactor) {
        return new CrossingCoeff(edgeA, edgeB).getCoeff(coeffFactor);
    }

    private CrossingCoeff(final CEdge edgeA, final CEdge edgeB) {
        this.edgeA = edgeA;
        this.edgeB = edgeB;
    }

    private long getCoeff(final double coeffFactor) {
        final double crossingCoeff = getCrossingCoefficient();
        long coeffGradient = getCoeffGradientToPreventStairs();
        // Example: coeffFactor 2, crossing coefficient 10 and left layer indices 3 and 5 give
        // (long)(2 * 10 + 3) = 23, and the cast truncates any fraction.
        return (long) (coeffFactor * crossingCoeff + coeffGradient);
    }

    private double getCrossingCoefficient() {
        return getFactor() * ObjectiveCoeffs.NORMAL_CROSSING;
    }

    //bigger factors result in higher priority
    private double getFactor() {
        // A wide-node inner edge on either side overrides everything else, and none of the six
        // factors is evaluated then.
        return (edgeA.isWideNodeInnerEdge() || edgeB.isWideNodeInnerEdge()) ? ObjectiveCoeffs.FACTOR_WIDE_NODE_INNER_CROSSING : getFactorForNonWideNodeInnerEdge();
    }

    private double getFactorForNonWideNodeInnerEdge() {
        List<Double> factors = Lists.newArrayList();
        factors.add(getFactorForSplit());
        factors.add(getFactorToPreferPortBlockSplitLineCrossingAtFront());
        factors.add(getFactorForSameTarget());
        factors.add(getFactorForTopPortEdgeToSameTarget());
        factors.add(getFactorForTwoTopPortEdges());
        factors.add(getFactorForCrossingOfFeedbackLoop());
        return ElkMath.product(factors);
    }

    private double getFactorForSplit() {
        double numOutEdgesA = edgeA.getNumOfSplitEdges();
        double numOutEdgesB = edgeB.getNumOfSplitEdges();
        // Example: one split edge each gives 2 / 2 = 1, counts 2 and 1 give 3 / 4, and counts 2
        // and 2 give 4 / 8 = 0.5, so crossings among fanning edges weigh less.
        return (numOutEdgesA + numOutEdgesB) / (2 * numOutEdgesA * numOutEdgesB);
    }

    private double getFactorToPreferPortBlockSplitLineCrossingAtFront() {
        return isPortBlockSplitLineCrossing() ? ObjectiveCoeffs.FACTOR_PORT_BLOCK_SPLIT_LINE_CROSSING_AT_FRONT : 1.0;
    }

    private boolean isPortBlockSplitLineCrossing() {
        // The pair qualifies only when both sources are port block nodes and at least one of the
        // two edges is split.
        if (edgeA.getSourceNode().isPortBlockNode() && edgeB.getSourceNode().isPortBlockNode()) {
            if (edgeA.isSplit() || edgeB.isSplit()) {
                return true;
            }
        }
        return false;
    }

    private double getFactorForSameTarget() {
        return areEdgesWithSameTargetThatShouldNotCross() ? ObjectiveCoeffs.FACTOR_SAME_TARGET_CROSSING : 1;
    }

    private boolean areEdgesWithSameTargetThatShouldNotCross() {
        // Targets are compared after skipping long-edge dummies, and the factor is withheld when
        // either edge is a wide-node inner, split or in-layer edge.
        if (areEdgesWithSameTarget()
                && !edgeA.isWideNodeInnerEdge() && !edgeB.isWideNodeInnerEdge() && !edgeA.isSplit() && !edgeB.isSplit()
                && !edgeA.isInLayerEdge() && !edgeB.isInLayerEdge()) {
            return true;
        }
        return false;
    }

    private boolean areEdgesWithSameTarget() {
        return edgeA.getTargetSkippingLongEdges().getNode().equals(
                edgeB.getTargetSkippingLongEdges().getNode());
    }

    private double getFactorForTopPortEdgeToSameTarget() {
        return isPairOfNormalAndTopPortEdgeToSameNode() ? ObjectiveCoeffs.FACTOR_TOP_PORT_EDGE_WITH_SAME_TARGET_CROSSING : 1;
    }

    private boolean isPairOfNormalAndTopPortEdgeToSameNode() {
        // The check runs in both directions because either edge may be the one that ends at the
        // north-port dummy.
        if (firstGoesToTopPortOfSameBlockAsSecondGoes(edgeA, edgeB)
                || firstGoesToTopPortOfSameBlockAsSecondGoes(edgeB, edgeA)) {
            return true;
        }
        return false;
    }

    private static boolean firstGoesToTopPortOfSameBlockAsSecondGoes(
            CEdge edge1,
            CEdge edge2) {
        LPort targetPort1 = edge1.getTargetSkippingLongEdges();
        // For a north-port dummy, the ORIGIN property holds the original port; that port's node,
        // together with its wide-node dummies, is searched for the other edge's final target node.
        if (targetPort1.getNode().isNorthSouthDummyForNorthPort()) {
            LNode targetNode1 = ((LPort) targetPort1.getProperty(InternalProperties.ORIGIN)).getNode();
            LNode targetNode2 = edge2.getTargetSkippingLongEdges().getNode();
            return arePartOfSameNode(targetNode1, targetNode2);
        }
        return false;
    }

    private static boolean arePartOfSameNode(LNode node1, LNode node2) {
        return node1.getWideNodeDummiesOrNodeItself().contains(node2);
    }

    //prevent crossing of two edges with ports on same side
    private double getFactorForTwoTopPortEdges() {
        return edgeA.targetSkippingLongEdgesIsNorthSouthPort()
                && edgeB.targetSkippingLongEdgesIsNorthSouthPort()
                ? ObjectiveCoeffs.FACTOR_TOP_PORT_EDGE_TOP_PORT_EDGE_CROSSING : 1.0;
    }

    private double getFactorForCrossingOfFeedbackLoop() {
        double factor = 1.0;
        // Both feedback-loop factors can apply at once, and then they multiply.
        factor *= isSelfCrossingOfFeedbackLoop() ? ObjectiveCoeffs.FACTOR_SELF_CROSSING_FEEDBACKLOOP : 1.0;
        factor *= isNonInlayerCrossingOfFeedbackLoop() ? ObjectiveCoeffs.FACTOR_NON_INLAYER_FEEDBACKLOOP_CROSSING : 1;
        return factor;
    }

    private boolean isSelfCrossingOfFeedbackLoop() {
        return edgeA.isPartOfSameFeedbackLoopsAs(edgeB);
    }

    private boolean isNonInlayerCrossingOfFeedbackLoop() {
        if ((edgeA.isPartOfFeedbackLoop() || edgeB.isPartOfFeedbackLoop())
                && !edgeA.isInLayerEdge() && !edgeB.isInLayerEdge()) {
            return true;
        }
        return false;
    }

    private long getCoeffGradientToPreventStairs() {
        // The gradient is added after scaling, so coeffFactor does not change it; a larger
        // smaller-left-layer index makes the crossing cost slightly more.
        return Math.min(edgeA.getLeftLayerIndex(), edgeB.getLeftLayerIndex());
    }
}

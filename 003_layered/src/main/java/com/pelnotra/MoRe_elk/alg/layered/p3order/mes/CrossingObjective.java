/*
 * Turns one potential crossing between two edges into a weighted objective for the order problem.
 * getLiteral creates a crossing literal tied by equality to the condition literal from the
 * objective core, or uses the solver's constant false when the crossing is forbidden. It returns
 * null when no objective term is needed. getCoeff ranks crossings by summing a per-edge base,
 * penalties for pairs that share a target or a top port, a layer-index gradient and a delta
 * supplied by the caller.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.ortools.sat.Literal;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.ortools.CpSolverWrapper;

/**
 * The objective to avoid the crossing of two edges.
 *
 * Each edge might be part of several crossings, even though we only create an objective for every
 * crossing -- not for the edge.
 *
 * We prefer certain crossings over others by giving them different coefficients.
 */
// we differentiate objective cores from coefficients to make it clearer where what is involved
public class CrossingObjective implements IObjective {

    private CEdge edgeA;
    private CEdge edgeB;

    private ICrossingObjectiveCore objectiveCore;
    private long coeffDelta;

    private CpSolverWrapper solverWrapper;

    public CrossingObjective(
            CEdge edgeA,
            CEdge edgeB,
            ICrossingObjectiveCore objectiveCore,
            long coeffDelta,
            CpSolverWrapper solverWrapper) {

        this.edgeA = edgeA;
        this.edgeB = edgeB;
        this.objectiveCore = objectiveCore;
        this.coeffDelta = coeffDelta;
        this.solverWrapper = solverWrapper;
    }

    @Override
    public long getCoeff() {
        // Example: two plain, non-split edges whose sources lie in layers 2 and 3, with delta 0,
        // give 100_000_000 + 0 + 5 = 100_000_005.
        return getBaseCoeff() + coeffDelta;
    }

    private long getBaseCoeff() {
        long crossingCoeff = getCrossingCoefficient();
        long coeffGradient = getCoeffGradientToReduceBends(edgeA) + getCoeffGradientToReduceBends(edgeB);

        return crossingCoeff + coeffGradient;
    }

    private long getCrossingCoefficient() {

        long individualAddition = getAdditionFromIndividualEdges();
        long mutualAddition = getAdditionFromMutualInteraction();

        return individualAddition + mutualAddition;
    }

    private long getAdditionFromIndividualEdges() {

        // Averages the two edge additions; e.g. a plain edge (100_000_000) with a wide-node inner
        // edge (1_000_000_000_000) gives 500_050_000_000.
        return (getAddition(edgeA) + getAddition(edgeB)) / 2;
    }

    long getAddition(CEdge edge) {

        // Wide-node inner edges get a weight far above every other addition, so their crossings
        // dominate the sum.
        return edge.isWideNodeInnerEdge()
                ? 1_000_000_000_000L
                : getAdditionForNormalEdge(edge);
    }

    private long getAdditionForNormalEdge(CEdge edge) {

        return edge.isSplit()
                ? getAdditionForNormalSplitEdge(edge)
                : 100_000_000;
    }

    private long getAdditionForNormalSplitEdge(CEdge edge) {

        int numOutEdges = edge.getSourceSkippingLongEdges().getOutgoingEdges().size();
        // Integer division shares the base weight among the port's outgoing edges, truncating the
        // result; e.g. 3 edges give 33_333_333 each. numOutEdges is at least 2 here, because
        // isSplit holds only when more than one edge leaves the port.
        return 100_000_000 / (long)numOutEdges;
    }

    private long getAdditionFromMutualInteraction() {

        long additionForSameTarget = getAdditionForSameTarget();
        long additionForTopPortEdgeToSameTarget = getAdditionForTopPortEdgeToSameTarget();

        return additionForSameTarget + additionForTopPortEdgeToSameTarget;
    }

    private long getAdditionForSameTarget() {

        return areEdgesWithSameTargetThatShouldNotCross()
                ? 1_000_000_000
                : 0;
    }

    private boolean areEdgesWithSameTargetThatShouldNotCross() {

        // Only plain edges qualify: a single wide-node inner, split or in-layer edge removes the
        // 1_000_000_000 penalty.
        if (areEdgesWithSameTarget()
                && !edgeA.isWideNodeInnerEdge()
                && !edgeB.isWideNodeInnerEdge()
                && !edgeA.isSplit()
                && !edgeB.isSplit()
                && !edgeA.isInLayerEdge()
                && !edgeB.isInLayerEdge()) {
            return true;
        }
        return false;
    }

    private boolean areEdgesWithSameTarget() {
        // Compares the nodes reached after skipping long-edge dummies, so edges whose long-edge
        // chains end at the same node count as sharing a target.
        return edgeA.getTargetSkippingLongEdges().getNode().equals(
                edgeB.getTargetSkippingLongEdges().getNode());
    }

    private long getAdditionForTopPortEdgeToSameTarget() {

        return isPairOfNormalAndTopPortEdgeToSameNode()
                ? 2_000_000_000
                : 0;
    }

    private boolean isPairOfNormalAndTopPortEdgeToSameNode() {

        // The test is run in both directions, since either edge may be the one that goes to the
        // north port.
        if (!firstGoesToTopPortOfSameBlockAsSecondGoes(edgeA, edgeB)
                && !firstGoesToTopPortOfSameBlockAsSecondGoes(edgeB, edgeA)) {
            return false;
        }
        return true;
    }

    /**
     * Whether the first edge goes to a north port of the node (or one of its wide node dummies)
     * that the second edge targets.
     *
     * @param firstEdge
     * @param secondEdge
     * @return
     */
    private boolean firstGoesToTopPortOfSameBlockAsSecondGoes(
            CEdge firstEdge, CEdge secondEdge) {

        LPort firstTargetPort = firstEdge.getTargetSkippingLongEdges();
        if (firstTargetPort.getNode().isNorthSouthDummyForNorthPort()) {

            // The dummy's ORIGIN property is read as the port it stands for, and that port's node
            // is the node owning the north port.
            LNode nodeOfTopPortEdge = ((LPort) firstTargetPort.getProperty(InternalProperties.ORIGIN)).getNode();
            LNode nodeOfSecondEdge = secondEdge.getTargetSkippingLongEdges().getNode();

            return arePartOfSameNode(nodeOfTopPortEdge, nodeOfSecondEdge);
        }
        return false;
    }

    private boolean arePartOfSameNode(
            LNode nodeOfTopPortEdge, LNode nodeOfSecondEdge) {

        // Also matching the node's wide-node dummies lets edges into different parts of one wide
        // node count as reaching the same block.
        return nodeOfTopPortEdge.getWideNodeDummiesOrNodeItself().contains(nodeOfSecondEdge);
    }

    private long getCoeffGradientToReduceBends(CEdge edge) {

        // Adds the source layer index, so otherwise equal crossings in later layers cost slightly
        // more; e.g. a source in layer 4 adds 4.
        return (long)edge.getSourceNode().getLayer().getIndex();
    }

    @Override
    public Literal getLiteral() {

        // A null return makes BinaryOrderProblem drop this objective entirely.
        return objectiveCore.noObjectiveNeeded()
                ? null
                : getCrossingLiteral();
    }

    private Literal getCrossingLiteral() {

        Literal literal = getCrossingLiteralWithoutConditions(edgeA, edgeB);
        Literal crossingConditions = objectiveCore.getLiteral();

        // The equality is also added for the constant false literal. In that case it forces the
        // core's condition false, so the crossing is excluded as a hard constraint.
        solverWrapper.addEquality(literal, crossingConditions);

        // A constant-false crossing can never cost anything, so no objective term is returned for
        // it.
        return isLiteralThatMayBeTrue(literal)
                ? literal
                : null;
    }

    private Literal getCrossingLiteralWithoutConditions(CEdge a, CEdge b) {

        // in case of wide node inner edges we try not to mix them up
        return crossingIsForbidden(a, b)
                ? newCrossingLiteralThatIsSetToFalse()
                : newBlankCrossingLiteral(a, b);
    }

    private boolean crossingIsForbidden(CEdge a, CEdge b) {

        // crossings with wide node inner edges are forbidden unless an edge targets
        // a north/south dummy or is an in-layer edge
        if (isWideNodeInnerCrossing(a, b)
                && cannotLeadToInfeasable(a, b)
                && cannotHinderClockWiseFeedbackLoops(a, b)) {
            return true;
        }
        return false;
    }

    private boolean isWideNodeInnerCrossing(CEdge a, CEdge b) {

        if (!a.isWideNodeInnerEdge() && !b.isWideNodeInnerEdge()) {
            return false;
        }
        return true;
    }

    private boolean cannotLeadToInfeasable(CEdge a, CEdge b) {

        if (!a.getTargetNode().isNorthSouthDummy() && !b.getTargetNode().isNorthSouthDummy()) {
            return true;
        }
        return false;
    }

    private boolean cannotHinderClockWiseFeedbackLoops(CEdge a, CEdge b) {

        if (!a.isInLayerEdge() && !b.isInLayerEdge()) {
            return true;
        }
        return false;
    }

    private Literal newCrossingLiteralThatIsSetToFalse() {

        return solverWrapper.getFalse();
    }

    private Literal newBlankCrossingLiteral(CEdge a, CEdge b) {

        return solverWrapper.newBoolVar(a.toString() + "_crosses_" + b.toString());
    }

    private boolean isLiteralThatMayBeTrue(Literal crossingLiteral) {

        // Compares by identity with the wrapper's shared false literal.
        if (crossingLiteral != solverWrapper.getFalse()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean contributesToComplexity() {

        // Each crossing objective the order problem keeps adds one to its complexity count.
        return true;
    }
}

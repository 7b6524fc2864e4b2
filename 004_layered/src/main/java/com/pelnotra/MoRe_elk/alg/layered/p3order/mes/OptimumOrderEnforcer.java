/*
 * Decides whether two edges fix an obvious relative order for the nodes they lead to, and if so
 * writes that order into the shared BinaryOrderProblem. enforced() takes each edge's indicator
 * port. When one port is null, it tries to replace it by following that edge through long-edge
 * dummies toward the other indicator's node. The two ports must then sit on the same side of the
 * same node. Identical ports trigger the rule that places a twig below a split edge, and distinct
 * ports order the nodes as the ports are ordered. The result is true exactly when a constraint was
 * written.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.core.options.PortSide;
import com.pelnotra.MoRe_elk.core.util.Pair;

public class OptimumOrderEnforcer {
	private CEdge edgeA;
	private CEdge edgeB;
	/**
	 * Receives every constraint this class writes, so each call to enforced has a side effect on
	 * it.
	 */
	private BinaryOrderProblem orderProblem;

	public OptimumOrderEnforcer(CEdge edgeA, CEdge edgeB, BinaryOrderProblem orderProblem) {
		this.edgeA = edgeA;
		this.edgeB = edgeB;
		this.orderProblem = orderProblem;
	}

	/**
	 * Nothing is cached between calls, so a second call recomputes and writes its constraint
	 * again.
	 */
	public boolean enforced() {
		final Pair<LPort, CEdge> indicatorA = getPortThatIndicatesOptimalOrder(edgeA);
		final Pair<LPort, CEdge> indicatorB = getPortThatIndicatesOptimalOrder(edgeB);
		return obviousOrderEnforced(indicatorA, indicatorB);
	}

	private Pair<LPort, CEdge> getPortThatIndicatesOptimalOrder(CEdge edge) {
		// The edge is kept beside its port because later steps need both; the port may be null,
		// which counts as invalid.
		return new Pair<>(edge.getIndicatorPort(), edge);
	}

	private boolean obviousOrderEnforced(Pair<LPort, CEdge> indicatorA, Pair<LPort, CEdge> indicatorB) {
		// The && ensures no constraint is written unless valid indicators were found; that check
		// may replace a null port inside the pair first.
		if (validIndicatorsFound(indicatorA, indicatorB) && obviousOrderEnforcedUsingIndicators(indicatorA, indicatorB))
			return true;
		else
			return false;
	}

	private boolean validIndicatorsFound(Pair<LPort, CEdge> indicatorA, Pair<LPort, CEdge> indicatorB) {
		// Indicator A is examined first; if both are invalid the repair attempt fails because its
		// other indicator is also invalid.
		if (isInvalid(indicatorA))
			return foundValidIndicatorUsingOtherIndicator(indicatorA, indicatorB);
		else if (isInvalid(indicatorB))
			return foundValidIndicatorUsingOtherIndicator(indicatorB, indicatorA);
		else
			return indicatorPortsAreAtSameSideOfSameNode(indicatorA, indicatorB);
	}

	public boolean foundValidIndicatorUsingOtherIndicator(Pair<LPort, CEdge> invalidIndicator,
			Pair<LPort, CEdge> otherIndicator) {
		// Requiring the other indicator to be valid is what rejects the case where both ports are
		// null.
		if (!isInvalid(otherIndicator) && madeIndicatorValidUsingValidIndicator(invalidIndicator, otherIndicator))
			return true;
		else
			return false;
	}

	private boolean isInvalid(Pair<LPort, CEdge> indicator) {
		return !isValidIndicatorPort(indicator.getFirst());
	}

	private boolean madeIndicatorValidUsingValidIndicator(Pair<LPort, CEdge> invalidIndicator,
			Pair<LPort, CEdge> validIndicator) {
		final LPort validIndicatorPort = validIndicator.getFirst();
		final LNode indicatorNode = validIndicatorPort.getNode();
		// Searches forward when the valid indicator's node lies in a later layer than the invalid
		// edge's source node.
		final boolean searchForward = nodeLiesInTargetDirection(indicatorNode, invalidIndicator.getSecond());
		return foundValidIndicatorInDirection(invalidIndicator, validIndicatorPort, searchForward);
	}

	private boolean nodeLiesInTargetDirection(LNode indicatorNode, CEdge edgeOfInvalidIndicator) {
		// Example: indicator node in layer 5 and source in layer 3 gives true; layers 3 and 3 give
		// false, so the search runs backward.
		if (indicatorNode.getLayer().getIndex() > edgeOfInvalidIndicator.getSourceNode().getLayer().getIndex())
			return true;
		else
			return false;
	}

	private boolean foundValidIndicatorInDirection(Pair<LPort, CEdge> invalidIndicator, LPort validIndicatorPort,
		boolean forward) {
		final CEdge edgeOfInvalidIndicator = invalidIndicator.getSecond();
		final LPort possibleIndicatorPort = getPossibleIndicatorPortInDirection(edgeOfInvalidIndicator, forward);
		// The replacement is written into the pair in place, so all later steps see the new port
		// instead of null.
		if (isValidCombinationOfIndicatorPorts(possibleIndicatorPort, edgeOfInvalidIndicator, validIndicatorPort)) {
			invalidIndicator.setFirst(possibleIndicatorPort);
			return true;
		} else
			return false;
	}

	private LPort getPossibleIndicatorPortInDirection(CEdge edgeOfInvalidIndicator, boolean forward) {
		// A null result here is rejected by the null check in isValidCombinationOfIndicatorPorts
		// before it is used.
		return comesFromNonSplitLongEdge(edgeOfInvalidIndicator, forward)
			? edgeOfInvalidIndicator.getPortSkippingLongEdges(forward)
			: null;
	}

	private boolean comesFromNonSplitLongEdge(CEdge edge, boolean forward) {
		// The node at the opposite end must be a long-edge dummy. A forward search also requires
		// the port reached backward to have exactly one connected port, while a backward search
		// needs only the dummy test.
		if (edge.getNode(!forward).isLongEdge()
				&& (!forward || edge.getPortSkippingLongEdges(!forward).getNumberOfConnectedPorts() == 1))
			return true;
		else
			return false;
	}

	private boolean isValidCombinationOfIndicatorPorts(LPort possibleIndicatorPort, CEdge edgeOfInvalidIndicator,
		LPort validIndicatorPort) {
		if (isValidIndicatorPort(possibleIndicatorPort)
				&& indicatorPortsAreAtSameSideOfSameNode(possibleIndicatorPort, validIndicatorPort))
			return true;
		else
			return false;
	}

	private boolean isValidIndicatorPort(LPort indicatorPort) {
		if (indicatorPort != null)
			return true;
		else
			return false;
	}

	private boolean indicatorPortsAreAtSameSideOfSameNode(Pair<LPort, CEdge> indicatorA,
			Pair<LPort, CEdge> indicatorB) {
		// Same test as the LPort overload below, applied to the ports held in the pairs.
		if (indicatorA.getFirst().isOnSameNodeAs(indicatorB.getFirst())
				&& indicatorA.getFirst().isOnSameSideAs(indicatorB.getFirst()))
			return true;
		else
			return false;
	}

	private boolean indicatorPortsAreAtSameSideOfSameNode(LPort indicatorPortA, LPort indicatorPortB) {
		if (indicatorPortA.isOnSameNodeAs(indicatorPortB) && indicatorPortA.isOnSameSideAs(indicatorPortB))
			return true;
		else
			return false;
	}

	private boolean obviousOrderEnforcedUsingIndicators(Pair<LPort, CEdge> indicatorA, Pair<LPort, CEdge> indicatorB) {
		// One shared port can only be resolved by the twig rule; two distinct ports are ordered by
		// position.
		return sameIndicatorPort(indicatorA, indicatorB)
			? containsTwigThatsEnforcedBelowSplitEdge(indicatorA, indicatorB)
			: enforcedSameOrderAsIndicatorPorts(indicatorA, indicatorB);
	}

	private boolean sameIndicatorPort(Pair<LPort, CEdge> indicatorA, Pair<LPort, CEdge> indicatorB) {
		if (indicatorA.getFirst() == indicatorB.getFirst())
			return true;
		else
			return false;
	}

	private boolean containsTwigThatsEnforcedBelowSplitEdge(Pair<LPort, CEdge> indicatorA,
			Pair<LPort, CEdge> indicatorB) {
		// A is tried as the twig first, and if that writes a constraint B is never tried, so at
		// most one constraint is set.
		if (!isTwigThatsEnforcedBelowSplitEdge(indicatorA, indicatorB)
				&& !isTwigThatsEnforcedBelowSplitEdge(indicatorB, indicatorA))
			return false;
		else
			return true;
	}

	private boolean isTwigThatsEnforcedBelowSplitEdge(Pair<LPort, CEdge> indicatorOfTwig,
			Pair<LPort, CEdge> indicatorOfUpperEdge) {
		// The twig test runs first so the ordering is only written for target twigs.
		if (isIndicatorOfTargetTwig(indicatorOfTwig)
				&& enforcedTwigBelowSplitEdge(indicatorOfTwig, indicatorOfUpperEdge))
			return true;
		else
			return false;
	}

	private boolean isIndicatorOfTargetTwig(Pair<LPort, CEdge> indicator) {
		final CEdge edgeOfIndicator = indicator.getSecond();
		return edgeOfIndicator.isTargetTwig();
	}

	private boolean enforcedTwigBelowSplitEdge(Pair<LPort, CEdge> indicatorOfTwig,
			Pair<LPort, CEdge> indicatorOfUpperEdge) {
		if (upperEdgeIsLongEnoughForTwig(indicatorOfTwig, indicatorOfUpperEdge)) {
			setTwigBelowEdge(indicatorOfTwig, indicatorOfUpperEdge);
			return true;
		} else
			return false;
	}

	private boolean upperEdgeIsLongEnoughForTwig(Pair<LPort, CEdge> indicatorOfTwig,
			Pair<LPort, CEdge> indicatorOfUpperEdge) {
		// The upper edge must start at the shared indicator port once long edges are skipped, and
		// must end in a later layer than the twig.
		if (upperLongEdgeStartPortIsIndicatorPort(indicatorOfUpperEdge)
				&& upperLongEdgeEndIsBehindTwigEnd(indicatorOfTwig, indicatorOfUpperEdge))
			return true;
		else
			return false;
	}

	private boolean upperLongEdgeStartPortIsIndicatorPort(Pair<LPort, CEdge> indicatorOfUpperEdge) {
		final LPort longEdgeStartPort = indicatorOfUpperEdge.getSecond().getSourceSkippingLongEdges();
		if (indicatorOfUpperEdge.getFirst() == longEdgeStartPort)
			return true;
		else
			return false;
	}

	private boolean upperLongEdgeEndIsBehindTwigEnd(Pair<LPort, CEdge> indicatorOfTwig,
			Pair<LPort, CEdge> indicatorOfUpperEdge) {
		final int layerIndexOfEndOfTwig = getLayerIndexOfEndOfTwig(indicatorOfTwig);
		final int layerIndexOfUpperEdgeEnd = getLayerIndexOfUpperEdgeEnd(indicatorOfUpperEdge);
		// Strictly earlier: twig ending in layer 4 with the upper edge ending in layer 6 passes,
		// both in layer 4 fails.
		if (layerIndexOfEndOfTwig < layerIndexOfUpperEdgeEnd)
			return true;
		else
			return false;
	}

	private int getLayerIndexOfEndOfTwig(Pair<LPort, CEdge> indicatorOfTwig) {
		// The twig's end is measured at the last wide-node dummy reached after skipping linear
		// nodes.
		final LNode lastNodeOfTwig = indicatorOfTwig.getSecond().getTargetNodeSkippingLinearNodes().getLastWideNodeDummy();
		return lastNodeOfTwig.getLayer().getIndex();
	}

	private int getLayerIndexOfUpperEdgeEnd(Pair<LPort, CEdge> indicatorOfUpperEdge) {
		final LNode endNodeOfUpperEdge = indicatorOfUpperEdge.getSecond().getTargetSkippingLongEdges().getNode();
		return endNodeOfUpperEdge.getLayer().getIndex();
	}

	private void setTwigBelowEdge(Pair<LPort, CEdge> indicatorOfTwig, Pair<LPort, CEdge> indicatorOfUpperEdge) {
		final LNode firstNodeOfTwig = indicatorOfTwig.getSecond().getTargetNode();
		final LNode firstNodeOfUpperBranch = indicatorOfUpperEdge.getSecond().getTargetNode();
		// Orders the immediate target nodes of the two edges, placing the upper branch above the
		// twig.
		orderProblem.setFirstNodeAboveSecondNode(firstNodeOfUpperBranch, firstNodeOfTwig);
	}

	private boolean enforcedSameOrderAsIndicatorPorts(Pair<LPort, CEdge> indicatorA, Pair<LPort, CEdge> indicatorB) {
		final Pair<LPort, LNode> indicatorPortAndNodeA = getIndicatorPortAndCorrespondingNodeToOrder(indicatorA);
		final Pair<LPort, LNode> indicatorPortAndNodeB = getIndicatorPortAndCorrespondingNodeToOrder(indicatorB);
		enforceNodeOrderAsPortOrder(indicatorPortAndNodeA, indicatorPortAndNodeB);
		// Always true, since distinct valid indicator ports always yield a constraint.
		return true;
	}

	private Pair<LPort, LNode> getIndicatorPortAndCorrespondingNodeToOrder(Pair<LPort, CEdge> indicator) {
		final LPort indicatorPort = indicator.getFirst();
		final LNode correspondingNode = getCorrespondingNodeToOrder(indicator);
		return new Pair<>(indicatorPort, correspondingNode);
	}

	private LNode getCorrespondingNodeToOrder(Pair<LPort, CEdge> indicator) {
		// An EAST port is treated as the source end, so the node to order is the target; a port on
		// any other side yields the source node.
		return indicatorPortIsSourcePort(indicator)
				? indicator.getSecond().getTargetNode()
				: indicator.getSecond().getSourceNode();
	}

	private boolean indicatorPortIsSourcePort(Pair<LPort, CEdge> indicator) {
		if (indicator.getFirst().getSide() == PortSide.EAST)
			return true;
		else
			return false;
	}

	private void enforceNodeOrderAsPortOrder(Pair<LPort, LNode> indicatorPortAndNodeA,
			Pair<LPort, LNode> indicatorPortAndNodeB) {
		// Whichever port is not reported above by isAbove has its node placed second.
		if (firstIndicatorPortLiesAboveSecond(indicatorPortAndNodeA, indicatorPortAndNodeB))
			enforceFirstNodeAboveSecond(indicatorPortAndNodeA, indicatorPortAndNodeB);
		else
			enforceFirstNodeAboveSecond(indicatorPortAndNodeB, indicatorPortAndNodeA);
	}

	private boolean firstIndicatorPortLiesAboveSecond(Pair<LPort, LNode> firstIndicatorPortAndNode,
			Pair<LPort, LNode> secondIndicatorPortAndNode) {
		return firstIndicatorPortAndNode.getFirst().isAbove(secondIndicatorPortAndNode.getFirst());
	}

	private void enforceFirstNodeAboveSecond(Pair<LPort, LNode> firstIndicatorPortAndNode,
			Pair<LPort, LNode> secondIndicatorPortAndNode) {
		final LNode firstNode = firstIndicatorPortAndNode.getSecond();
		final LNode secondNode = secondIndicatorPortAndNode.getSecond();
		// The nodes must be directly adjacent only when the ports are neighbours, each has a
		// single connection, and each far-end node has exactly one port on the opposing side;
		// otherwise the infeasible-safe variant is used.
		if (correspondingNodesMustBeDirectlyBelowEachOther(firstIndicatorPortAndNode.getFirst(),
			secondIndicatorPortAndNode.getFirst()))
			orderProblem.setFirstNodeDirectlyAboveSecondNode(firstNode, secondNode);
		else
			orderProblem.setFirstNodeAboveSecondNodeInfeasibleSafe(firstNode, secondNode);
	}

	private boolean correspondingNodesMustBeDirectlyBelowEachOther(LPort firstIndicatorPort,
			LPort secondIndicatorPort) {
		if (firstIndicatorPort.isNeighborOf(secondIndicatorPort)
				&& portsHaveOnlyOneConnectionEach(firstIndicatorPort, secondIndicatorPort)
				&& nodesAtOtherLongEdgeEndDoNotHaveFurtherPortsAtOpposingSide(firstIndicatorPort, secondIndicatorPort))
			return true;
		else
			return false;
	}

	private boolean portsHaveOnlyOneConnectionEach(LPort firstPort, LPort secondPort) {
		if (firstPort.getNumberOfConnectedPorts() == 1 && secondPort.getNumberOfConnectedPorts() == 1)
			return true;
		else
			return false;
	}

	private boolean nodesAtOtherLongEdgeEndDoNotHaveFurtherPortsAtOpposingSide(LPort firstIndicatorPort,
			LPort secondIndicatorPort) {
		if (nodeAtOtherLongEdgeEndDoesNotHaveFurtherPortsAtOpposingSide(firstIndicatorPort)
				&& nodeAtOtherLongEdgeEndDoesNotHaveFurtherPortsAtOpposingSide(secondIndicatorPort))
			return true;
		else
			return false;
	}

	private boolean nodeAtOtherLongEdgeEndDoesNotHaveFurtherPortsAtOpposingSide(LPort indicatorPort) {
		final LNode nodeAtOtherEnd = getNodeAtOtherEnd(indicatorPort);
		final PortSide opposingSide = indicatorPort.getSide().opposed();
		// Example: for an EAST indicator port this requires exactly one WEST port on the node at
		// the far end.
		if (nodeAtOtherEnd.getPortsAsList(opposingSide).size() == 1)
			return true;
		else
			return false;
	}

	private LNode getNodeAtOtherEnd(LPort indicatorPort) {
		// A port without incoming edges is followed forward along its outgoing edges; any port
		// with an incoming edge is followed backward.
		return indicatorPort.getIncomingEdges().isEmpty()
				? getConnectedNodeSkippingLongEdges(indicatorPort, true)
				: getConnectedNodeSkippingLongEdges(indicatorPort, false);
	}

	private LNode getConnectedNodeSkippingLongEdges(LPort port, boolean forward) {
		// Only the first edge in the chosen direction is followed to find the far-end node.
		return ((LEdge) port.getEdges(forward).get(0)).getNodeSkippingLongEdges(forward);
	}
}

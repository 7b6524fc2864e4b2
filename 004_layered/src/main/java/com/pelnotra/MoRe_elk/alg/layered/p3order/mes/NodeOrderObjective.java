/*
 * Builds one weighted objective term for an ordered pair of nodes. The term pairs the literal from
 * the order problem's isBelow(nodeA, nodeB) with a signed coefficient. The coefficient, computed
 * once in the constructor, is the sum of three parts: in-layer edge direction, alphabetical order
 * and port block number. Each part is its ObjectiveCoeffs magnitude, positive when its rule puts
 * nodeA above nodeB, negated when it does not, and zero when the rule does not apply.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.common.collect.Lists;
import com.google.ortools.sat.Literal;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.List;

class NodeOrderObjective implements IObjective {

	private Literal literal;
	private long coeff;
	
	NodeOrderObjective(LNode nodeA, LNode nodeB, BinaryOrderProblem orderProblem) {
		literal = orderProblem.isBelow(nodeA, nodeB);
		// Example: an in-layer edge whose side is EAST with nodeA as source gives 10000000000000,
		// both being port block nodes with nodeA's number smaller adds 100, and usable names with
		// nodeA's sorting first add 1, giving 10000000000101.
		coeff = getCoeffForClockwiseInlayerEdges(nodeA, nodeB) + getPreferredOrderCoeff(nodeA, nodeB);
	}

	@Override public boolean contributesToComplexity() {
		return false;
	}

	private long getCoeffForClockwiseInlayerEdges(LNode nodeA, LNode nodeB) {
		final List<CEdge> connectingInlayerEdges = getConnectingInlayerEdges(nodeA, nodeB);
		// With no edge joining the two nodes the direction part is zero; otherwise only its sign
		// depends on the edges.
		return connectingInlayerEdges.isEmpty() ? 0 : makeNegativeIfFalse(ObjectiveCoeffs.CLOCK_WISE_INLAYER_EDGE,
			nodeAShouldBeAboveNodeBAccordingToInlayerEdgeDirection(nodeA, nodeB, connectingInlayerEdges));
	}

	private List<CEdge> getConnectingInlayerEdges(LNode nodeA, LNode nodeB) {
		List<CEdge> connectingEdges = Lists.newArrayList();
		// Every edge of nodeA that also touches nodeB is collected, so parallel edges give several
		// entries.
		nodeA.getConnectedEdges().forEach(e -> addIfIsConnectedTo(nodeB, e, connectingEdges));
		return connectingEdges;
	}

	private void addIfIsConnectedTo(LNode nodeB, LEdge edge, List<CEdge> connectingEdges) {
		if (edge.isConnectedTo(nodeB)) connectingEdges.add(new CEdge(edge));
	}	

	private boolean nodeAShouldBeAboveNodeBAccordingToInlayerEdgeDirection(LNode nodeA, LNode nodeB,
		List<CEdge> connectingInlayerEdges) {
		// Only the first connecting edge decides the direction; any further edges are ignored.
		final CEdge inlayerEdge = connectingInlayerEdges.get(0);
		// On EAST the source, taken with reversal applied, belongs above; for any other side nodeA
		// belongs above when nodeB is that source.
		if (inlayerEdge.getInLayerSide() == PortSide.EAST) {
			if (inlayerEdge.getSourceNodeRespectingReversing() == nodeA) return true;
			else return false;
		} else {
			if (inlayerEdge.getSourceNodeRespectingReversing() == nodeB) return true;
			else return false;
		}
	}

	private long getPreferredOrderCoeff(LNode nodeA, LNode nodeB) {
		return getCoeffForAlphabeticalOrder(nodeA, nodeB) + getCoeffForPortBlockOrder(nodeA, nodeB);
	}

	private long getCoeffForAlphabeticalOrder(LNode nodeA, LNode nodeB) {
		// Both nodes need a usable name, otherwise this part is zero.
		return haveUsableSortableNames(nodeA, nodeB) ? makeNegativeIfFalse(ObjectiveCoeffs.ALPHABETIC_ORDER,
			nodeAShouldBeAboveNodeBAccordingToAlphabet(nodeA, nodeB)) : 0;
	}

	private boolean haveUsableSortableNames(LNode nodeA, LNode nodeB) {
		if (hasUsableSortableName(nodeA) && hasUsableSortableName(nodeB)) return true;
		else return false;
	}

	private boolean hasUsableSortableName(LNode node) {
		// Long-edge dummy nodes and nodes whose toString is null are left out of alphabetical
		// ordering.
		if (!node.isLongEdge() && node.toString() != null) return true;
		else return false;
	}

	private long getCoeffForPortBlockOrder(LNode nodeA, LNode nodeB) {
		return bothArePortBlockNodes(nodeA, nodeB) ? makeNegativeIfFalse(ObjectiveCoeffs.PORT_BLOCK_ORDER,
			nodeAShouldBeAboveNodeBAccordingToPortNumber(nodeA, nodeB)) : 0;
	}

	private boolean nodeAShouldBeAboveNodeBAccordingToAlphabet(LNode nodeA, LNode nodeB) {
		// Equal names count as nodeA above, so "a" against "a" gives +1, while "b" against "a"
		// gives -1.
		if (nodeA.toString().compareTo(nodeB.toString()) <= 0) return true;
		else return false;
	}

	private boolean bothArePortBlockNodes(LNode nodeA, LNode nodeB) {
		if (nodeA.isPortBlockNode() && nodeB.isPortBlockNode()) return true;
		else return false;
	}

	private boolean nodeAShouldBeAboveNodeBAccordingToPortNumber(LNode nodeA, LNode nodeB) {
		// Equal port block numbers count as not above, so 2 against 2 yields -100.
		if (nodeA.getPortBlockNumber() < nodeB.getPortBlockNumber()) return true;
		else return false;
	}

	/**
	 * Turns a magnitude into a signed coefficient, e.g. (100, false) gives -100.
	 */
	private static long makeNegativeIfFalse(long absolute, boolean boolToCheck) {
		return boolToCheck ? absolute : -absolute;
	}

	@Override public long getCoeff() {
		return coeff;
	}

	@Override public Literal getLiteral() {
		return literal;
	}
}

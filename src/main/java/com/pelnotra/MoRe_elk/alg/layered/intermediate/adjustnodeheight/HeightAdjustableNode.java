/*
 * Picks a taller height for a node and repositions its east and west ports to match. The
 * constructor takes the side with more true ports as the max side, with ties going to WEST, and
 * builds one HeightForPortPair per adjacent port pair. adjust() has every pair compute a height,
 * reduces those to one desired height, then lowers it one unit at a time until the max-side ports
 * sit centred. Only then are the node height and port y positions written. The computed values are
 * kept in fields, so computeAdjustmentValues must run before adjustNodeHeightAndPortPositions.
 */
package com.pelnotra.MoRe_elk.alg.layered.intermediate.adjustnodeheight;

import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.alg.layered.options.Spacings;
import com.pelnotra.MoRe_elk.core.options.PortSide;
import com.pelnotra.MoRe_elk.core.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class HeightAdjustableNode {
	private LNode node;
	
	private Spacings spacings;
	private boolean newP4WillBeUsed;
	
	private int originalHeight;
	
	private PortSide maxPortsSide;
	private PortSide minPortsSide;
	
	private List<LPort> maxPorts;
	private List<LPort> minPorts;
	
	private int numMaxPorts;
	private int numMinPorts;
	
	private Integer desiredHeight;
	/**
	 * Stays null when no computation succeeds, so adjust then leaves the node unchanged.
	 */
	private Integer newHeight = null; // null indicates heights that satisfy all criteria could not be found, node height will therefore not be adjusted; Integer newHeight is updated to iterate quickly to a Height that satisfies all criteria 
	
	private int newPortSpacingOfMaxPorts;
	private int newPortSpacingOfMinPorts;
	
	private int newDistanceToUpperNodeEdgeOfMaxPorts;
	private int newDistanceToUpperNodeEdgeOfMinPorts;
	private int newDistanceToLowerNodeEdgeOfMaxPorts;
	
	private List<HeightForPortPair> heightsForPortPairs;
	
	
	public HeightAdjustableNode(LNode node, Spacings spacings, boolean newP4WillBeUsed) {
		this.node = node;
		
		this.spacings = spacings;
		this.newP4WillBeUsed = newP4WillBeUsed;
		
		// A strict greater-than makes WEST the max side when both sides have equal port counts.
		maxPortsSide = node.getNumTrueEastPorts() > node.getNumTrueWestPorts() ? PortSide.EAST : PortSide.WEST;
		minPortsSide = maxPortsSide.opposed();
		
		maxPorts = node.getTruePortsSortedTopToBottom(maxPortsSide);
		minPorts = node.getTruePortsSortedTopToBottom(minPortsSide);
		
		numMaxPorts = maxPorts.size();
		numMinPorts = minPorts.size();
		
		originalHeight = (int) node.getTrueHeightWithoutLabelMargins();
		
		// Pairs are built once from the port positions at construction; each adjust call re-runs
		// compute on the same objects.
		heightsForPortPairs = getHeightsForPortPairs();
	}
	
	
	public void adjust(boolean onlyConsiderLinearNodes) { // adjust height of the Node and y positions of all ports compatible with Simulink grid while preventing overlaps with long edges
		// Read at call time, unlike originalHeight, which was captured in the constructor.
		int initialHeight = (int) node.getTrueHeightWithoutLabelMargins();
		
		computeAdjustmentValues(onlyConsiderLinearNodes, initialHeight);
		
		if ( newHeight != null ) {
			adjustNodeHeightAndPortPositions();
		}
	}
	
	
	private List<HeightForPortPair> getHeightsForPortPairs() {
		List<Pair<LPort,LPort>> portPairs = node.getTrueEastAndWestAdjacentPortPairsSortedTopToBottom(); 
		
		return portPairs.stream()
				.map(portPair -> getHeightForPortPair(portPair))
				.collect(Collectors.toList());
	}
	
	private HeightForPortPair getHeightForPortPair(Pair<LPort,LPort> portPair) {
		return new HeightForPortPair(portPair.getFirst(), portPair.getSecond(), originalHeight, spacings, newP4WillBeUsed);
	}
	
	
	public void computeAdjustmentValues(boolean onlyConsiderLinearNodes, int initialHeight) {
		computeDesiredHeight(onlyConsiderLinearNodes);
		
		// Height is only ever increased: a null desired height, or one not above the current
		// height, leaves newHeight untouched.
		if (desiredHeight != null && desiredHeight > initialHeight) { 
			computeAdjustmentValuesCompatibleWithSimulinkGrid(); // try to compute adjustment values that satisfy desired Hight
		}
	}
	
	private void computeDesiredHeight(boolean onlyConsiderLinearNodes) {
		// Every pair must compute before getHeight is read, because the height depends on the
		// spacing found during compute.
		heightsForPortPairs.forEach(h -> h.compute(onlyConsiderLinearNodes));
		
		// Linear mode takes the largest height any pair allows; otherwise the choice favours
		// heights from pairs whose edges reach a single node.
		desiredHeight = onlyConsiderLinearNodes ? getMaxHeight() : getLeastInvasiveHeight();
	}
	
	private Integer getMaxHeight() {
		return MesUtilMethods.getMaxOrNull(heightsForPortPairs.stream()
				.map(h -> h.getHeight())
				.filter(h -> h != null));
	}
	
	private Integer getLeastInvasiveHeight() {
		List<Integer> heightsDeterminedBySingleNode = getFilteredHeights(heightsForPortPairs, true); 
		List<Integer> heightsDeterminedByMultipleNodes = getFilteredHeights(heightsForPortPairs, false); 
		
		if ( !heightsDeterminedBySingleNode.isEmpty() ) { // nodes with connected heights that are only determined by a single node are preferred for height adjustment
			// The caller has checked the list is non-empty, which the get calls in
			// getMinOfMostFrequentValues rely on.
			return getMinOfMostFrequentValues(heightsDeterminedBySingleNode );
		} else {
			return MesUtilMethods.getMaxOrNull(heightsDeterminedByMultipleNodes.stream());
		}
	}
	
	private List<Integer> getFilteredHeights(List<HeightForPortPair> heights, boolean getHeightsDeterminedBySingleNode) {
		return heights.stream()
				.filter(h -> h.getHeight() != null && h.heightIsDeterminedBySingleNode() == getHeightsDeterminedBySingleNode)
				.map(h -> h.getHeight())
				.collect(Collectors.toList());
	}
	
	/**
	 * Ties in frequency are broken by the smaller value, e.g. [60, 40, 60, 40] gives 40, while
	 * [30, 40, 40] gives 40 by frequency alone.
	 */
	static private int getMinOfMostFrequentValues(List<Integer> list) {
		Map<Integer, Long> frequencyMap = list.stream().collect(
				Collectors.groupingBy(e -> e, Collectors.counting()));

		long maxFrequency = frequencyMap.values().stream().max(Long::compare).get();

		Stream<Integer> mostFrequentValues = frequencyMap.entrySet().stream()
				.filter(entry -> entry.getValue() == maxFrequency)
				.map(Map.Entry::getKey);

		return mostFrequentValues.min(Integer::compare).get();
	}
	
	
	private void computeAdjustmentValuesCompatibleWithSimulinkGrid() {
		newHeight = desiredHeight;
		
		computeAdjustmentValuesForNewHeight();
		
		// Valid means the height left after the port spans splits into equal halves above and
		// below the max ports.
		while ( !adjustmentValuesAreValid() ) { // adjust height until the resulting ports are compatible with Simulink Grid
			newHeight--;
			computeAdjustmentValuesForNewHeight();
		}
	}
	
	private void computeAdjustmentValuesForNewHeight() {
		computeAdjustmentValuesForMaxPorts();
		
		// Min-side values from an invalid height are never used, because the loop keeps going
		// until a valid height is reached.
		if ( adjustmentValuesAreValid() ) { // no need to compute adjustment values of minPorts for invalid heights
			computeAdjustmentValuesForMinPorts();
		}
	}
	
	private void computeAdjustmentValuesForMaxPorts() {
		newPortSpacingOfMaxPorts = getPortSpacingFromHeight(numMaxPorts);
		
		// The height left after the spans between max ports. For example, height 60 with 3 ports
		// at spacing 20 leaves 60 - 40 = 20.
		int spaceForUpperAndLowerNodeEdgeDistance = newHeight - (newPortSpacingOfMaxPorts * (numMaxPorts - 1));;
		
		// Integer halving puts any odd unit below: 21 gives 10 above and 11 below, which fails the
		// validity check.
		newDistanceToUpperNodeEdgeOfMaxPorts = spaceForUpperAndLowerNodeEdgeDistance / 2;
		newDistanceToLowerNodeEdgeOfMaxPorts = spaceForUpperAndLowerNodeEdgeDistance - newDistanceToUpperNodeEdgeOfMaxPorts;
	}
	
	private boolean adjustmentValuesAreValid() {
		// Only the max side is checked; the min side is derived from it afterwards.
		if (newDistanceToUpperNodeEdgeOfMaxPorts == newDistanceToLowerNodeEdgeOfMaxPorts) {
			return true;
		} else {
			return false;
		}
	}
	
	private void computeAdjustmentValuesForMinPorts() {
		if ( numMinPorts > 0 ) {
			computeAdjustmentValuesForExistingMinPorts();
		}
	}
	
	private void computeAdjustmentValuesForExistingMinPorts() {
		if ( numMinPorts == numMaxPorts ) {
			// With equal counts the min ports copy the max-side layout, so each east port lines up
			// with its west partner.
			newPortSpacingOfMinPorts = newPortSpacingOfMaxPorts;
			newDistanceToUpperNodeEdgeOfMinPorts = newDistanceToUpperNodeEdgeOfMaxPorts;
		} else {
			computeAdjustmentValuesForFewerMinPortsThanMaxPorts();
		}
	}
	
	private void computeAdjustmentValuesForFewerMinPortsThanMaxPorts() {
		if ( numMinPorts > 1 ) {
			newPortSpacingOfMinPorts = getPortSpacingFromHeight(numMinPorts);
		} else {
			newPortSpacingOfMinPorts = 0; // no spacing between minPorts exists for single minPort
		}
		
		// The upper distance that would centre the min ports. For example, one min port at height
		// 60 gives (60 - 0) / 2 = 30.
		double idealNewDistanceToUpperNodeEdgeOfMinPorts = (newHeight - ((numMinPorts - 1) * newPortSpacingOfMinPorts)) / 2.0;
		// The offset from the max-side upper distance is rounded up to a multiple of five. With a
		// max upper distance of 10 and an ideal of 30, the offset is 20, giving 10 + 20 = 30.
		newDistanceToUpperNodeEdgeOfMinPorts = newDistanceToUpperNodeEdgeOfMaxPorts 
				+ MesUtilMethods.roundUpToMultipleOfFive(idealNewDistanceToUpperNodeEdgeOfMinPorts - newDistanceToUpperNodeEdgeOfMaxPorts);
	}
	
	private int getPortSpacingFromHeight(int numPorts) {
		// Both operands are int, so the quotient is truncated before it becomes a double; 61 / 3
		// gives 20.0.
		double portSpacingUnrounded = newHeight / numPorts;
		
		int portSpacingRoundedDown = MesUtilMethods.roundDownToMultipleOfFive(portSpacingUnrounded);
		int portSpacingRoundedUp = MesUtilMethods.roundUpToMultipleOfFive(portSpacingUnrounded);
		
		if (portSpacingRoundedDown == portSpacingRoundedUp) { 
			return portSpacingRoundedDown;
		}
		// Rounding up could make the spans between ports alone exceed the height.
		if ( portSpacingRoundedUp * (numPorts - 1) > newHeight ) {
			return portSpacingRoundedDown; // avoid rounded up port spacing resulting in a negative spacing to node edges
		}
		return MesUtilMethods.roundDownToMultipleOfFive(portSpacingUnrounded + 2); // ensure adjusted height does not exceed maximum for which desiredHeight was computed
	}

	
	private void adjustNodeHeightAndPortPositions() {
		// The height is set before the ports are placed, and both use the same newHeight.
		node.adjustTrueHeight(newHeight);
		
		adjustPortPositions();
	}
	
	private void adjustPortPositions() {
		adjustPortPositions(maxPortsSide, newPortSpacingOfMaxPorts, newDistanceToUpperNodeEdgeOfMaxPorts);
		adjustPortPositions(minPortsSide, newPortSpacingOfMinPorts, newDistanceToUpperNodeEdgeOfMinPorts);
	}
	
	private void adjustPortPositions(PortSide portSide, double portSpacing, double distanceToUpperNodeEdge) {
		List<LPort> ports = node.getTruePortsSortedTopToBottom(portSide);
		
		for(int ixPort=0; ixPort < ports.size(); ixPort++) {
			// Ports are placed at the upper distance plus whole spacings, e.g. 10, 30, 50 for
			// spacing 20. A side with no ports is left as it is.
			ports.get(ixPort).getPosition().y = distanceToUpperNodeEdge + ixPort * portSpacing;
		}
	}
}

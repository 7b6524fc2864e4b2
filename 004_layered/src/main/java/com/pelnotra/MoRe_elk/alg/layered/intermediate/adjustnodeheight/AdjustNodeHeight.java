/*
 * Enlarges selected nodes and spaces their ports evenly again so that pairs of neighbouring port
 * paths get the vertical room they need further along the data flow. The constructor records the
 * node's original height and its port lists, with the side holding more ports treated as the max
 * side. adjust() first checks whether the node qualifies. It then builds a HeightForPortPair for
 * each adjacent east/west port pair to get a desired height. Next it lowers that height step by
 * step until the max-side ports can be centred. Finally it writes the height and new port
 * y-coordinates, max side first.
 */
package com.pelnotra.MoRe_elk.alg.layered.intermediate.adjustnodeheight;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.alg.layered.options.Spacings;
import com.pelnotra.MoRe_elk.core.options.PortSide;
import com.pelnotra.MoRe_elk.core.util.Pair;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Adjust the height of a node, in particular, increase the height of bus,
 * subsystem, mux and demux nodes so that the spacing of their ports fits the
 * spacing required by the data flow leaving adjacent port pairs, and
 * re-distribute the ports over the new height.
 */
public class AdjustNodeHeight {

    private LNode node;
    private Spacings spacings;
    private int originalHeight;           // original height of node

    private PortSide maxPortsSide;    // side of node with max number of ports
    private PortSide minPortsSide;    // side of node with min number of ports
    private List<LPort> maxPorts;
    private List<LPort> minPorts;
    private int numMaxPorts;
    private int numMinPorts;

    private Integer desiredHeight;    // desired new height of node, if increase needed
    private Integer newHeight = null; // adjusted height of node, null if no increase

    /**
     * Spacing and upper offset per side are the values later written into port y-coordinates; the
     * lower offset of the max side is only compared with its upper offset.
     */
    private int newPortSpacingOfMaxPorts;
    private int newPortSpacingOfMinPorts;
    private int newDistanceToUpperNodeEdgeOfMaxPorts;
    private int newDistanceToUpperNodeEdgeOfMinPorts;
    private int newDistanceToLowerNodeEdgeOfMaxPorts;

    /**
     * Heights proposed by port pairs whose two paths end at one common node, and by pairs limited
     * by two stacked nodes; pairs that yield no height appear in neither list.
     */
    private List<Integer> heightsDeterminedBySingleNode;
    private List<Integer> heightsDeterminedByMultipleNodes;

    public AdjustNodeHeight(LNode node, Spacings spacings) {
        this.node = node;
        this.spacings = spacings;
        this.originalHeight = (int) node.getTrueHeightWithoutLabelMargins();
        // A tie in port counts makes WEST the max side.
        this.maxPortsSide =
            (node.getNumTrueEastPorts() > node.getNumTrueWestPorts()) ? 
                PortSide.EAST :  PortSide.WEST;
        this.minPortsSide = maxPortsSide.opposed();
        this.maxPorts = node.getTruePortsSortedTopToBottom(maxPortsSide);
        this.minPorts = node.getTruePortsSortedTopToBottom(minPortsSide);
        this.numMaxPorts = maxPorts.size();
        this.numMinPorts = minPorts.size();
    }

    /**
     * newHeight stays null unless the desired height exceeds the original, so nodes that need no
     * growth are left untouched.
     */
    public void adjust() {
        if (nodeShouldBeAdjusted()) {
            computeAdjustmentValues();
            if (newHeight != null) {
                adjustNodeHeightAndPortPositions();
            }
        }
    }

    private boolean nodeShouldBeAdjusted() {
        // By operator precedence this reads (wide node and not its first dummy) or invalid type,
        // so only the first dummy of a wide node is considered.
        if (node.isWideNode() && ! node.isFirstWideNodeDummy()
                || ! hasValidType()) {
            return false;
        }
        return true;
    }

    private boolean hasValidType() {
        if (hasValidBlockType() && hasValidLinkStatus()) {
            return true;
        }
        return false;
    }

    private boolean hasValidBlockType() {
        String blockType = node.getMesBlockParam("BlockType");
        List<String> validBlockTypes = Arrays.asList("BusCreator", "BusSelector", "SubSystem", "Demux", "Mux");

        return validBlockTypes.contains(blockType);
    }

    /**
     * A missing LinkStatus parameter counts the same as "none".
     */
    private boolean hasValidLinkStatus() {
        String linkStatus = node.getMesBlockParam("LinkStatus");
        if (linkStatus == null || linkStatus.equals("none")) {
            return true;
        }
        return false;
    }

    public void computeAdjustmentValues() {
        computeDesiredHeight();
        if (desiredHeight != null && desiredHeight > originalHeight) {
            computeAdjustmentValuesCompatibleWithSimulinkGrid();
        }
    }

    /**
     * Single-node heights take priority: their most frequent value wins, else the largest
     * multiple-node height, else null when no pair gave a height.
     */
    private void computeDesiredHeight() {
        computeHeightsDesiredByPortPairs();
        if (! heightsDeterminedBySingleNode.isEmpty()) {
            desiredHeight = getMinOfMostFrequentValues(heightsDeterminedBySingleNode);
        } else {
            desiredHeight = heightsDeterminedByMultipleNodes
                .stream()
                .max(Integer::compareTo)
                .orElse(null);
        }
    }

    private void computeHeightsDesiredByPortPairs() {
        List<Pair<LPort, LPort>> portPairs = node.getTrueEastAndWestAdjacentPortPairsSortedTopToBottom();
        // Lists.transform returns a lazy view, so each of the two filterings below builds its
        // HeightForPortPair objects anew while traversing it.
        List<HeightForPortPair> heights = 
            Lists.transform(portPairs, portPair -> getHeightForPortPair(portPair));
        heightsDeterminedBySingleNode = getFilteredHeights(heights, /*getHeightsDeterminedBySingleNode*/true);
        heightsDeterminedByMultipleNodes = getFilteredHeights(heights, false);
    }

    private HeightForPortPair getHeightForPortPair(Pair<LPort, LPort> portPair) {
        return new HeightForPortPair(portPair.getFirst(), portPair.getSecond(), originalHeight, spacings);
    }

    private List<Integer> getFilteredHeights(List<HeightForPortPair> heights, boolean getHeightsDeterminedBySingleNode) {
        return heights.stream()
            .filter(h -> h.getHeight() != null && h.heightIsDeterminedBySingleNode() == getHeightsDeterminedBySingleNode)
            .map(h -> h.getHeight())
            .collect(Collectors.toList());
    }

    /**
     * Picks the value seen most often, breaking ties by the smallest; for [40, 50, 50, 40, 60]
     * both 40 and 50 occur twice, so 40 is returned.
     */
    private static int getMinOfMostFrequentValues(List<Integer> list) {
        Map<Integer, Long> frequencyMap =
            list.stream().collect(Collectors.groupingBy(e -> e, Collectors.counting()));
        // The highest number of occurrences of any value.
        long maxFrequency = frequencyMap.values().stream().max(Long::compare).get();
        Stream<Integer> mostFrequentValues = frequencyMap.entrySet().stream()
            .filter(entry -> entry.getValue() == maxFrequency)
            .map(Map.Entry::getKey);
        return mostFrequentValues.min(Integer::compare).get();
    }

    /**
     * Starts at the desired height and decrements by one until the spare height of the max side
     * splits into equal upper and lower margins; the min-side values are computed in the last,
     * valid pass.
     */
    private void computeAdjustmentValuesCompatibleWithSimulinkGrid() {
        newHeight = desiredHeight;
        computeAdjustmentValuesForNewHeight();
        while (! adjustmentValuesAreValid()) {
            newHeight--;
            computeAdjustmentValuesForNewHeight();
        }
    }

    private void computeAdjustmentValuesForNewHeight() {
        computeAdjustmentValuesForMaxPorts();
        // Min-side values depend on the max-side upper offset, so they are only computed once that
        // offset is final.
        if (adjustmentValuesAreValid()) {
            computeAdjustmentValuesForMinPorts();
        }
    }

    private void computeAdjustmentValuesForMaxPorts() {
        newPortSpacingOfMaxPorts = getPortSpacingFromHeight(numMaxPorts); 
        // Whatever the port gaps leave is split into margins, upper rounded down: height 100 with
        // 3 ports at spacing 30 leaves 40, giving 20 and 20 (valid), while 101 leaves 41, giving
        // 20 and 21 (invalid).
        int spaceForUpperAndLowerNodeEdgeDistance = newHeight - newPortSpacingOfMaxPorts * (numMaxPorts-1);
        newDistanceToUpperNodeEdgeOfMaxPorts = 
            spaceForUpperAndLowerNodeEdgeDistance / 2;
        newDistanceToLowerNodeEdgeOfMaxPorts = 
            spaceForUpperAndLowerNodeEdgeDistance - newDistanceToUpperNodeEdgeOfMaxPorts;
    }

    private boolean adjustmentValuesAreValid() {
        if (newDistanceToUpperNodeEdgeOfMaxPorts == newDistanceToLowerNodeEdgeOfMaxPorts) {
            return true;
        }
        return false;
    }

    private void computeAdjustmentValuesForMinPorts() {
        // With no ports on the min side its values keep their defaults, and the later loop over
        // that side does nothing.
        if (numMinPorts > 0) {
            computeAdjustmentValuesForExistingMinPorts();
        }
    }

    private void computeAdjustmentValuesForExistingMinPorts() {
        // Equal port counts make both sides line up exactly.
        if (numMinPorts == numMaxPorts) {
            newPortSpacingOfMinPorts = newPortSpacingOfMaxPorts;
            newDistanceToUpperNodeEdgeOfMinPorts = newDistanceToUpperNodeEdgeOfMaxPorts;
        } else {
            computeAdjustmentValuesForFewerMinPortsThanMaxPorts();
        }
    }

    private void computeAdjustmentValuesForFewerMinPortsThanMaxPorts() {
        if (numMinPorts > 1) {
            newPortSpacingOfMinPorts = 
                getPortSpacingFromHeight(numMinPorts); 
        } else {
            // A single min-side port has no gap, so spacing 0 places it purely by its offset.
            newPortSpacingOfMinPorts = 0;
        }
        
        // Ideal offset that centres the min ports, e.g. one port in height 100 gives 50.
        double idealNewDistanceToUpperNodeEdgeOfMinPorts = 
            (newHeight - (numMinPorts-1) * newPortSpacingOfMinPorts) / 2.0;
        // The min side is placed relative to the max side's top offset, shifted by the centring
        // difference rounded up with roundUpToMultipleOfFive; with max offset 20 and ideal 50 the
        // difference 30 is rounded before being added back.
        newDistanceToUpperNodeEdgeOfMinPorts = newDistanceToUpperNodeEdgeOfMaxPorts + 
            MesUtilMethods.roundUpToMultipleOfFive(idealNewDistanceToUpperNodeEdgeOfMinPorts - newDistanceToUpperNodeEdgeOfMaxPorts);
    }

    private int getPortSpacingFromHeight(int numPorts) {
        // newHeight / numPorts is integer division before widening, so 101 / 3 yields 33.0.
        double portSpacingUnrounded = newHeight / numPorts;
        int portSpacingRoundedDown = MesUtilMethods.roundDownToMultipleOfFive(portSpacingUnrounded);
        int portSpacingRoundedUp = MesUtilMethods.roundUpToMultipleOfFive(portSpacingUnrounded);

        if (portSpacingRoundedDown == portSpacingRoundedUp) {
            return portSpacingRoundedDown;
        } else if (portSpacingRoundedUp * (numPorts - 1) > newHeight) {
            return portSpacingRoundedDown;
        }

        return MesUtilMethods.roundDownToMultipleOfFive(portSpacingUnrounded + 2);
    }

    private void adjustNodeHeightAndPortPositions() {
        node.adjustTrueHeight(newHeight);
        adjustPortPositions();
    }

    private void adjustPortPositions() {
        adjustPortPositions(
            maxPortsSide,
            newPortSpacingOfMaxPorts, 
            newDistanceToUpperNodeEdgeOfMaxPorts);

        adjustPortPositions(
            minPortsSide,
            newPortSpacingOfMinPorts, 
            newDistanceToUpperNodeEdgeOfMinPorts);
    }

    /**
     * Ports are re-read top to bottom and placed at offset + index × spacing, e.g. offset 20 and
     * spacing 30 gives 20, 50 and 80.
     */
    private void adjustPortPositions(PortSide portSide, double portSpacing, double distanceToUpperNodeEdge) {
        List<LPort> ports = node.getTruePortsSortedTopToBottom(portSide);
        for (int ixPort = 0; ixPort < ports.size(); ixPort++) {
            ports.get(ixPort).getPosition().y = distanceToUpperNodeEdge + ixPort * portSpacing;
        }
    }
}

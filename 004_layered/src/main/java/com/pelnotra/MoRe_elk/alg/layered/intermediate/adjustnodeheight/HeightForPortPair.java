/*
 * Follows the edges leaving two adjacent ports of one node side layer by layer and derives the
 * port spacing, and from it a node height, that the pair needs. The constructor runs the whole
 * walk. At each step both paths move through a single edge to the next nodes and on to the next
 * out ports, while the vertical drop inside each passed node is accumulated. The walk ends on
 * branching edges, on nodes that are not consecutive, on paths meeting at one node, or when a path
 * does not change layer. Each completed step raises the spacing to what two stacked nodes require.
 */
package com.pelnotra.MoRe_elk.alg.layered.intermediate.adjustnodeheight;

import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.alg.layered.options.Spacings;

public class HeightForPortPair {

    /**
     * Spacings above twice the pair's original distance yield no height.
     */
    private static final double MAX_ALLOWED_MULTIPE_OF_ORIG_PORT_SPACING = 2.0;

    private LPort[] outPort = new LPort[2];
    private Spacings spacings;
    private Integer originalHeight;
    private double originalPortSpacing;
    private double maxAllowedPortSpacing;
    private int numPortsOnSide;
    /**
     * Stays 0 unless a step raises it, in which case getHeight returns null whenever the original
     * spacing is positive.
     */
    private double spacing = 0.0;

    private LNode[] node = new LNode[2];
    private LPort[] inPort = new LPort[2];
    /**
     * Last entry port not inside a wide node, so shifts and spacings are measured at the wide
     * node's outer port.
     */
    private LPort[] trueInPort = new LPort[2];
    private int[] yShiftOfPort = new int[2];  // accumulated out-in difference of y-coord

    private boolean heightIsDeterminedBySingleNode = false;

    public HeightForPortPair(LPort upperPort, LPort lowerPort, int originalHeight, Spacings spacings) {
        this.outPort[0] = upperPort;
        this.outPort[1] = lowerPort;
        this.node[0] = upperPort.getNode();
        this.node[1] = lowerPort.getNode();
        this.spacings = spacings;
        this.originalHeight = originalHeight;
        this.originalPortSpacing = lowerPort.getPosition().y - upperPort.getPosition().y;
        this.maxAllowedPortSpacing = MAX_ALLOWED_MULTIPE_OF_ORIG_PORT_SPACING * originalPortSpacing;
        // Count of ports on the upper port's side, used to scale the spacing into a node height.
        this.numPortsOnSide = upperPort.getNode().getTruePorts(upperPort.getSide()).size();
        compute();
    }

    /**
     * Original spacing 20 with computed 35 lies within the 40 limit, giving
     * roundUpToMultipleOfFive(35) × numPortsOnSide; spacing 45, or any below 20, gives null.
     */
    public Integer getHeight() {
        if (spacing == originalPortSpacing) {
            return originalHeight;
        } else if (spacing > originalPortSpacing && spacing <= maxAllowedPortSpacing) {
            return MesUtilMethods.roundUpToMultipleOfFive(spacing) * numPortsOnSide;
        } else {
            return null;
        }
    }

    public boolean heightIsDeterminedBySingleNode() {
        return heightIsDeterminedBySingleNode;
    }

    private void compute() {
        // Each step that reaches a valid next layer contributes its stacked-node spacing; the
        // final step may instead set a single-node spacing.
        while(followDataFlowToNextLayer()) {
            updateSpacingForCurrentLayer();
        }
    }

    private boolean followDataFlowToNextLayer() {
        if (stopAtOutPorts()) {
            return false;
        }
        // Shifts are added before the in ports are replaced, since they use the entry port of the
        // node now being left.
        updateYShiftOfPortsWhenLeavingNode();
        updateInPorts();
        if (stopAtInPorts()) {
            return false;
        }
        
        // Layer indices are taken before moving so isValidDataFlow can see whether both paths
        // advanced.
        int oldLayerIndexFirstNode = node[0].getLayer().getIndex();
        int oldLayerIndexSecondNode = node[1].getLayer().getIndex();
        
        updateNodes();
        if (node[0] == node[1]) {
            treatSignalsEnteringSingleNode();
            return false;
        } else if (node[0].getIndex() + 1 != node[1].getIndex()) {
            return false;
        }
        
        updateOutPorts();
        return isValidDataFlow(oldLayerIndexFirstNode, oldLayerIndexSecondNode);
    }

    private boolean stopAtOutPorts() {
        if (stopAtOutPort(0) || stopAtOutPort(1)) {
            return true;
        }
        return false;
    }

    /**
     * Walking on requires an out port with exactly one edge; null, for instance when no port with
     * an edge was found, stops the walk.
     */
    private boolean stopAtOutPort(int ix) {
        if (outPort[ix] != null && outPort[ix].getDegree() == 1) {
            return false;
        }
        return true;
    }

    private void updateYShiftOfPortsWhenLeavingNode() {
        updateYShiftOfPortWhenLeavingNode(0);
        updateYShiftOfPortWhenLeavingNode(1);

    }

    private void updateYShiftOfPortWhenLeavingNode(int ix) {

        // Skipped on the first step, when no entry port exists yet, and for inner wide-node ports.
        if (! outPort[ix].isWideNodeInnerPort() && trueInPort[ix] != null) {
            yShiftOfPort[ix] += 
                (outPort[ix].getPosition().y -
                 trueInPort[ix].getPosition().y);
        }
    }

    private void updateInPorts() {
        updateInPort(0);
        updateInPort(1);
    }

    private void updateInPort(int ix) {
        inPort[ix] = outPort[ix].getFirstConnectedPort();

        // Inside a wide node trueInPort keeps the outer entry port.
        if (! inPort[ix].isWideNodeInnerPort()) {
            trueInPort[ix] = inPort[ix];
        }
    }

    private boolean stopAtInPorts() {
        if (inPort[0].getDegree() > 1 || inPort[1].getDegree() > 1) {
            return true;
        }
        return false;
    }

    private void updateNodes() {
        node[0] = inPort[0].getNode();
        node[1] = inPort[1].getNode();
    }

    private void updateOutPorts() {
        // The upper path leaves from its node's lowest connected port and the lower path from the
        // highest, the two closest to each other, on the same side as before.
        outPort[0] = node[0].getLowestPortWithEdge(outPort[0].getSide());
        outPort[1] = node[1].getHighestPortWithEdge(outPort[1].getSide());
    }

    /**
     * A path that stays in its layer ends the walk.
     */
    private boolean isValidDataFlow(int oldLayerIndexFirstNode, int oldLayerIndexSecondNode) {
        double diffLayerIndexFirstNode = node[0].getLayer().getIndex() - oldLayerIndexFirstNode;
        double diffLayerIndexSecondNode = node[1].getLayer().getIndex() - oldLayerIndexSecondNode;

        if (diffLayerIndexFirstNode == 0.0 || diffLayerIndexSecondNode == 0.0) {
            return false;
        }
        return true;
    }

    private void treatSignalsEnteringSingleNode() {
        // Crossing edges into the common node give no spacing constraint.
        if (! edgesToSingleNodeCross()) {
            double portSpacingAtSingleNode = node[0].getTruePortSpacing(inPort[0].getSide());

            double spacingForCurrentLayer = 
                portSpacingAtSingleNode
                + yShiftOfPort[0]
                - yShiftOfPort[1];
            // The pair's original distance is the node's port spacing on that side corrected by
            // the accumulated drops; it replaces the current spacing only if not smaller and marks
            // the result single-node.
            if (spacingForCurrentLayer >= spacing) {
                spacing = spacingForCurrentLayer;
                heightIsDeterminedBySingleNode = true;
            }
        }
    }

    private boolean edgesToSingleNodeCross() {
        if (inPort[0].getPosition().y > inPort[1].getPosition().y) {
            return true;
        }
        return false;
    }

    private void updateSpacingForCurrentLayer() {

        double nodeNodeSpacing = spacings.getVerticalSpacing(node[0], node[1]);

        // Example: first node height 50 entered at y 10, node gap 20, second node entered at y 10
        // and no shifts gives 40 + 20 + 10 = 70.
        double spacingForCurrentLayer = 
            node[0].getSize().y - trueInPort[0].getPosition().y   // distance to lower edge of first node
            + nodeNodeSpacing
            + trueInPort[1].getPosition().y  // distance from upper edge of second node
            + yShiftOfPort[0]
            - yShiftOfPort[1];
        spacing = Math.max(spacing, spacingForCurrentLayer);
    }

}

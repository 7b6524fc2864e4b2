package com.pelnotra.MoRe_elk.alg.layered.intermediate.adjustnodeheight;

import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.alg.layered.options.Spacings;

public class HeightForPortPair {
	/**
	 * Limits how far edges may diverge: the spacing reached downstream may be at most twice the
	 * original port spacing.
	 */
	static private final double MAX_ALLOWED_MULTIPE_OF_ORIG_PORT_SPACING = 2.0;
	
	private boolean onlyConsiderLinearNodes;
	
	private LPort upperPort;
	private LPort lowerPort;
	
	private Spacings spacings;
	
	private Integer originalHeight;
	private double originalPortSpacing; // spacing between upper and lower port
	private double maxAllowedPortSpacing; // spacing between the upper and lower port in the next Layer cannot be larger than this ( -> "diverging" edges)
	private int numPortsOnSide;
	
	private double spacing; // spacing between upper and lower port in the current Layer
	
	private LNode[] node; // array of nodes for upper and lower port in current layer
	private LPort[] outPort; // array of outport for upper and lower port in current layer
	private LPort[] inPort; // arrays of inports of the ports in the current layer direction
	private LPort[] trueInPort; // arrays of the true inport (if it exists), i.e., corresponding to an actual edge and not an auxiliary port
	private int[] yShiftOfPort; // array of value in which the ports are shifted inside the object due to changes in alignment
	
	private boolean heightIsDeterminedBySingleNode;
	
	private boolean newP4WillBeUsed;
	private double minimalNodeNodeSapcing;
	
	
	public HeightForPortPair(LPort upperPort, LPort lowerPort, int originalHeight, Spacings spacings, boolean newP4WillBeUsed) {
		this.upperPort = upperPort;
		this.lowerPort = lowerPort;
		
		this.originalHeight = originalHeight;
		
		this.spacings = spacings;
		
		this.newP4WillBeUsed = newP4WillBeUsed;
		
		originalPortSpacing = lowerPort.getPosition().y - upperPort.getPosition().y; 
		maxAllowedPortSpacing = originalPortSpacing * MAX_ALLOWED_MULTIPE_OF_ORIG_PORT_SPACING;
		
		numPortsOnSide = upperPort.getNode().getTruePorts(upperPort.getSide()).size();
	}
	
	
	public void compute(boolean onlyConsiderLinNodes) {
		initialize(onlyConsiderLinNodes);
		
		// Walks both edges of the pair layer by layer, widening spacing to the largest gap needed
		// so the two paths stay apart.
		while (followDataFlowToNextLayer()) {
			updateSpacingForCurrentLayer();
		}
	}
	
	
	/**
	 * Returns null when the traced spacing is below the original or more than twice it, so the
	 * pair does not request a height. The height is the rounded spacing times the number of ports
	 * on that side, e.g. spacing 23 with 3 ports gives 25 * 3 = 75.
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
	

	private void initialize(boolean onlyConsiderLinNodes) {
		onlyConsiderLinearNodes = onlyConsiderLinNodes;
		
		node = new LNode[2];
		node[0] = upperPort.getNode();
		node[1] = lowerPort.getNode();
		
		spacing = 0;
		
		outPort = new LPort[2];
		outPort[0] = upperPort;
		outPort[1] = lowerPort;
		
		inPort = new LPort[2];
		trueInPort = new LPort[2];
		
		yShiftOfPort = new int[2];
		
		heightIsDeterminedBySingleNode = false;
		
		minimalNodeNodeSapcing = node[0].getGraph().getProperty(LayeredOptions.SPACING_MIN_NODE_NODE_Y);
	}
	
	
	private boolean followDataFlowToNextLayer() {
		
		if ( stopAtOutPorts() ) {
			return false;
		}
		
		updateYShiftOfPortsWhenLeavingNode();
		updateInPorts();
		
		if ( stopAtInPorts() ) {
			return false;
		}
		
		// Layer indices are taken before moving on so isValidDataFlow can detect paths that
		// stopped advancing in one of the two chains.
		int oldLayerIndexFirstNode = node[0].getLayer().getIndex(); // needed to verify that the port pair is on different layers
		int oldLayerIndexSecondNode = node[1].getLayer().getIndex(); // if not, a divergent-convergent connection from the initial node occured
		
		updateNodes();
		
		if ( stopAtNodes() ) {
			return false;
		}
	
		if ( onlyConsiderLinearNodes && nonLinearNodeReached() ) {
			return false;
		}
		
		// Both edges end at the same node; its own port spacing fixes the spacing and the walk
		// stops here.
		if ( node[0] == node[1] ) { // for simplicity, we avoid considering joining/merging connections
			treatSignalsEnteringSingleNode();
			return false;
		} 
		// Only nodes directly next to each other in their layer are followed, so that nothing sits
		// between them.
		if ( ! (node[0].getIndex() + 1 == node[1].getIndex()) ) {
			return false; // the two reached nodes are not adjacent within their layer
		}

		
		updateOutPorts();
		
		return isValidDataFlow(oldLayerIndexFirstNode, oldLayerIndexSecondNode);
	}
	
	
	private boolean stopAtOutPorts() { // follow along edges only while both out ports have exactly one edge
		if ( stopAtOutPort(0) || stopAtOutPort(1) ) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean stopAtOutPort(int ix) {
		if ( outPort[ix] == null || outPort[ix].getDegree() != 1 ) { 
			/* do not follow along edges that are connected to ports with more edges, 
			 * as for obtaining a height between original height and the maximum allowed height,
			 * it is not necessary to consider this edges (originalHeight equals the maximum allowed for  a single edge at the given port) 
			 */
			return true;
		} else {
			return false;
		}
	}
	
	
	private void updateYShiftOfPortsWhenLeavingNode() {
		updateYShiftOfPortWhenLeavingNode(0);
		updateYShiftOfPortWhenLeavingNode(1);
	}
	
	private void updateYShiftOfPortWhenLeavingNode(int ix) {
		// A shift is only added when leaving a real node; wide-node inner ports do not add to the
		// offset within the node.
		if ( ! outPort[ix].isWideNodeInnerPort() && trueInPort[ix] != null ) {
			yShiftOfPort[ix] += outPort[ix].getPosition().y - trueInPort[ix].getPosition().y;
		}
	}
	
	
	private void updateInPorts() {
		updateInPort(0);
		updateInPort(1);
	}
	
	private void updateInPort(int ix) {
		inPort[ix] = outPort[ix].getFirstConnectedPort();
		// trueInPort keeps the last real in-port, so positions are measured on actual nodes rather
		// than on auxiliary ports.
		if ( ! inPort[ix].isWideNodeInnerPort() ) { // the not stored not-true ports are not updated to allow convergent connections to be recognized
			trueInPort[ix] = inPort[ix];
		}
	}
	
	
	private boolean stopAtInPorts() { // stop following along the connected edges if further consideration is not necessary
		if ( inPort[0].getDegree() > 1 || inPort[1].getDegree() > 1 ) { // edges have split further in the diagram
			return true;
		} else {
			return false;
		}
	}
	
	
	private boolean nonLinearNodeReached() {
		if ( trueConnectionsSplit(node[0]) || trueConnectionsSplit(node[1]) ) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean trueConnectionsSplit(LNode reachedNode) {
		if ( reachedNode.getTrueIncomingEdges().size() > 1 || reachedNode.getTrueOutgoingEdges().size() > 1 ) {
			return true;
		} else {
			return false;
		}
	}
	
	
	private void updateNodes() {
		node[0] = inPort[0].getNode();
		node[1] = inPort[1].getNode();
	}
	
	
	private boolean stopAtNodes() {
		if ( isLongEdgeConnectedToNorthSouthPort(node[0]) || isLongEdgeConnectedToNorthSouthPort(node[1]) || areDifferentNodesWithTopPort() ) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isLongEdgeConnectedToNorthSouthPort(LNode nodeToCheck) {
		if ( nodeToCheck.isLongEdge() && hasNorthSouthPortLongEdgeConnection(nodeToCheck) ) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean hasNorthSouthPortLongEdgeConnection(LNode nodeToCheck){
		if ( ! nodeToCheck.getProperty(InternalProperties.LONG_EDGE_SOURCE).isNorthOrSouthPort() && ! nodeToCheck.getProperty(InternalProperties.LONG_EDGE_TARGET).isNorthOrSouthPort() ) {
			return false;
		} else {
			return true;
		}
	}
	
	private boolean areDifferentNodesWithTopPort() {
		if ( node[0] != node[1] && ( node[0].hasTrueNorthSouthPort() || node[1].hasTrueNorthSouthPort() ) ) { // top connections are computed separately
			return true;
		} else {
			return false;
		}
	}
	
	
	private void updateOutPorts() {
		// The lower edge of the upper node and the upper edge of the lower node give the tightest
		// pair to follow next.
		outPort[0] = node[0].getLowestPortWithEdge(outPort[0].getSide());
		outPort[1] = node[1].getHighestPortWithEdge(outPort[1].getSide());
	}
	
	
	private boolean isValidDataFlow(int oldLayerIndexFirstNode, int oldLayerIndexSecondNode) {
		double diffLayerIndexFirstNode = node[0].getLayer().getIndex() - oldLayerIndexFirstNode;
		double diffLayerIndexSecondNode = node[1].getLayer().getIndex() - oldLayerIndexSecondNode;
		
		if ( diffLayerIndexFirstNode != 0 && diffLayerIndexSecondNode != 0 ) {
			return true;
		} else { // port pair went converged and is now on the same layer
			return false;
		}	
	}
	

/*
 * Creates a heigth for inPorts of incoming edges at a single node that satisfies: 
 * traditional port spacing of single Node = scaledInputPortSpacing(inPort1, inPort2) + yShift(outPort1) - yShift(outPort2)
 */
	private void treatSignalsEnteringSingleNode() {
		if (!edgesToSingleNodeCross()) {
			double portSpacingAtSingleNode = node[0].getTruePortSpacing(inPort[0].getSide());
			double spacingForCurrentLayer = portSpacingAtSingleNode + yShiftOfPort[0] - yShiftOfPort[1];
			// A single-node spacing only replaces the current one if it is at least as large, and
			// it marks the height as determined by a single node.
			if (spacingForCurrentLayer >= spacing) {
				spacing = spacingForCurrentLayer;
				heightIsDeterminedBySingleNode = true;
			}
		}
	}
	
	private boolean edgesToSingleNodeCross() {
		// Crossing edges reach the node in reverse order, so their port spacing cannot give a
		// valid height.
		if(inPort[0].getPosition().y > inPort[1].getPosition().y) {
			return true;
		}
		return false;
	}


	private void updateSpacingForCurrentLayer() {
		// With linear-only mode and the new placement, the minimal node spacing is used instead of
		// the spacing computed for this node pair.
		double nodeNodeSpacing = onlyConsiderLinearNodes && newP4WillBeUsed ? minimalNodeNodeSapcing : spacings.getVerticalSpacing(node[0],node[1]);
		
		// The gap between the two in-ports across two stacked nodes: the rest of the upper node
		// below its port, the node spacing, and the lower port's offset, corrected by the shifts
		// collected on each path.
		double spacingForCurrentLayer = node[0].getSize().y - trueInPort[0].getPosition().y + nodeNodeSpacing + trueInPort[1].getPosition().y + yShiftOfPort[0] - yShiftOfPort[1];
		
		// Spacing only grows, so the widest layer along the path decides the height.
		spacing = Math.max(spacing, spacingForCurrentLayer);
	}
}

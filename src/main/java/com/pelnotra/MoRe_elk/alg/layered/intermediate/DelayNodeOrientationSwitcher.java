package com.pelnotra.MoRe_elk.alg.layered.intermediate;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.options.PortSide;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Processor for the Layered Layouter that optimizes the orientation of delay nodes.
 * 
 * <dl>
 *  <dt>Precondition:</dt>
 *    <dd>unlayered graph.</dd>
 *  <dt>Postcondition:</dt>
 *    <dd>delay nodes have their orientations optimized.</dd>
 * </dl>
 */
public final class DelayNodeOrientationSwitcher implements ILayoutProcessor<LGraph> {

	@Override
	public void process(final LGraph layeredGraph, final IElkProgressMonitor progressMonitor) {
		// One unit of work, closed by done() once all switches are applied.
		progressMonitor.begin("nodeorientationadjustprocessor", 1);
		switchDelayNodesOrientation(layeredGraph);
		progressMonitor.done();
	}
	
	
	private void switchDelayNodesOrientation(LGraph layeredGraph) {
		// only right-oriented delay nodes with exactly one input port whose outgoing edges
		// all belong to feedback loops get their orientation switched
		List<LNode> nodesThatNeedChangeInOrientation = 
				getNodesThatNeedChangeInOrientation(layeredGraph);

		nodesThatNeedChangeInOrientation.forEach(n -> switchOrientation(n));
	}

	private List<LNode> getNodesThatNeedChangeInOrientation(final LGraph layeredGraph) {
		// Only layerless nodes are examined. This matches the unlayered-graph precondition.
		return layeredGraph.getLayerlessNodes().stream()
				.filter(n -> shouldNodeOrientationBeSwitched(n))
				.collect(Collectors.toList());
	}

	private boolean shouldNodeOrientationBeSwitched(final LNode node) {
		// Every test must hold; later checks run only when earlier ones pass. The outgoing-edge
		// test keeps nodes without outgoing edges from being switched.
		if (node.isDelayNode()
				&& isNodeRightOriented(node)
				&& hasOnlyOneInport(node)
				&& node.hasOutgoingEdges()
				&& node.allOutgoingEdgesArePartOfFeedbackLoops()) {
			return true;
		}
		return false;
	}

	private boolean isNodeRightOriented(final LNode node) {
		// Case-sensitive match on the parameter value. A missing parameter that comes back null
		// would throw here.
		return node.getMesBlockParam("Orientation").equals("right");
	}

	private boolean hasOnlyOneInport(final LNode node) {
		// Exactly one west port is required; zero or two or more give false.
		if (node.getPortsAsList(PortSide.WEST).size() == 1) {
			return true;
		}
		return false;
	}

	private void switchOrientation(final LNode node) {
		switchPortPositions(node);
		changeOrientationParams(node);
	}

	private void switchPortPositions(final LNode node) {
		// NOTE do not use node.getPorts() because this sometimes also returns "dummy" external ports
		LPort outport = node.getTruePorts(PortSide.EAST).get(0);
		LPort inport = node.getTruePorts(PortSide.WEST).get(0);
		
		// Only x is exchanged, through a temporary, so each port keeps its own y.
		double newInportXPos = outport.getPosition().x;
		outport.getPosition().x = inport.getPosition().x;
		inport.getPosition().x = newInportXPos;
		
		// Sides are swapped along with the x positions so each port's side agrees with its new
		// place.
		outport.setSide(PortSide.WEST);
		inport.setSide(PortSide.EAST);
	}
	
	private void changeOrientationParams(final LNode node) {
		node.setMesBlockParam("Orientation", "left");
		// Records on the node that its orientation was switched.
		node.setProperty(InternalProperties.ORIENTATION_WAS_ADJUSTED, true);
	}
	

}

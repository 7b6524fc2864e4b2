/*
 * Picks the nodes of a layered graph whose height may be adjusted and hands each one to a
 * HeightAdjustableNode in two passes. Candidates are all nodes from all layers, minus those whose
 * true node shares its link with another true node. The rest are then filtered by block type and
 * port count. Every wrapper is built before the first pass, and every node finishes the
 * linear-node pass before any node starts the pass over all connected nodes.
 */
package com.pelnotra.MoRe_elk.alg.layered.intermediate.adjustnodeheight;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.options.Spacings;
import com.pelnotra.MoRe_elk.alg.layered.p4nodes.mes.MesNodePlacer;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class NodeHeightAdjustmentProcessor
implements ILayoutProcessor<LGraph> {

	/**
	 * Inclusive threshold: a node with five or more true ports qualifies whatever its block type
	 * or link, while one with four does not.
	 */
	private static final int MIN_NUM_PORTS_HEIGHT_ADJUSTABLE = 5;
	
	@Override
	public void process(final LGraph layeredGraph, final IElkProgressMonitor progressMonitor) {
		progressMonitor.begin("Adjusting node heights", 1);
		
		adjustNodeHeights(layeredGraph);		
		
		progressMonitor.done();
	}

	private void adjustNodeHeights(final LGraph layeredGraph) {
		List<HeightAdjustableNode> heightAdjustableNodes = getHeightAdjustableNodes(layeredGraph);
		adjustAccordingToConnectedLinearNodes(heightAdjustableNodes);
		furtherAdjustAccordingToAllConnectedNodes(heightAdjustableNodes);
	}
	
	private List<HeightAdjustableNode> getHeightAdjustableNodes(final LGraph layeredGraph) {
		List<LNode> nodesToAdjust = getNodesToAdjust(layeredGraph);
		Spacings spacings = layeredGraph.getProperty(InternalProperties.SPACINGS);
		// The flag is the negation of the old-variant check, so each wrapper knows whether the
		// newer MES node placer will be used.
		boolean newP4WillBeUsed = !MesNodePlacer.useOldVariant(layeredGraph);
		return nodesToAdjust.stream()
							.map(node -> new HeightAdjustableNode(node, spacings, newP4WillBeUsed))
							.collect(Collectors.toList());
	}
	
	private List<LNode> getNodesToAdjust(final LGraph layeredGraph) {
		final List<LNode> potentiallyAdjustableNodes = getPotentiallyAdjustableNodes(layeredGraph);
		return potentiallyAdjustableNodes.stream()
										 .filter(this::nodeShouldBeAdjusted)
										 .collect(Collectors.toList());
	}
	
	private List<LNode> getPotentiallyAdjustableNodes(final LGraph layeredGraph) {
		final List<LNode> nodes = layeredGraph.getNodesFromAllLayers();
		// Every node returned here is dropped, including every wide node dummy of an affected true
		// node, so no node that shares a link with another is adjusted.
		final List<LNode> allNodesWithDuplicatedLink = getAllNodesWithDuplicatedLink(nodes);
		nodes.removeAll(allNodesWithDuplicatedLink);
		return nodes;
	}
	
	private List<LNode> getAllNodesWithDuplicatedLink(final List<LNode> nodes) {
		// Several nodes can map to the same true node, and distinct keeps one entry per true node.
		// A group larger than one therefore means different true nodes with the same link.
		// Example: A and B linked to L and C linked to M give groups {A,B} and {C}, so A, B and
		// their dummies are returned.
		final List<LNode> trueNodes = nodes.stream().map(LNode::getTrueNode).distinct().collect(Collectors.toList());
		final List<LNode> trueNodesWithDuplicatedLink = 
				trueNodes.stream()
						 .filter(e -> e.hasLink())
						 .collect(Collectors.groupingBy(LNode::getLink))
						 .values().stream()
						 .filter(list -> list.size() > 1)
						 .flatMap(Collection::stream)
						 .collect(Collectors.toList());
		return trueNodesWithDuplicatedLink.stream()
										  .map(LNode::getWideNodeDummiesOrNodeItself)
										  .flatMap(Collection::stream)
										  .collect(Collectors.toList());
	}
	
	private boolean nodeShouldBeAdjusted(final LNode node) {
		// A wide node is represented only by its first dummy, so each wide node is wrapped at most
		// once.
		if (node.isWideNode() && !node.isFirstWideNodeDummy()) {
			return false;
		}
		if (shouldBeAdjustedDueToTypeAndNoLink(node)
				|| shouldBeAdjustedDueToEnoughPorts(node)) {
			return true;
		}
		return false;
	}

	private boolean shouldBeAdjustedDueToTypeAndNoLink(final LNode node) {
		// Only the listed block types count, and only when the node has no link; a missing block
		// type is not in the list and fails this test.
		if (hasValidBlockType(node) && !node.hasLink()) {
			return true;
		}
		return false;
	}
	
	private boolean hasValidBlockType(final LNode node) {
		final String blockType = node.getMesBlockParam("BlockType");
		final List<String> validBlockTypes =
				Arrays.asList("BusCreator", "BusSelector", "SubSystem",
						"Reference", "Demux", "Mux");
		return validBlockTypes.contains(blockType);
	}

	private boolean shouldBeAdjustedDueToEnoughPorts(final LNode node) {
		if (node.getTruePorts().size() >= MIN_NUM_PORTS_HEIGHT_ADJUSTABLE) {
			return true;
		}
		return false;
	}
	
	/**
	 * Both passes run over the same wrapper list and differ only in the flag passed to each
	 * wrapper.
	 */
	private void adjustAccordingToConnectedLinearNodes(final List<HeightAdjustableNode> heightAdjustableNodes) {
		final boolean onlyConsiderLinearNodes = true;
		adjust(heightAdjustableNodes, onlyConsiderLinearNodes);
	}
	
	private void furtherAdjustAccordingToAllConnectedNodes(final List<HeightAdjustableNode> heightAdjustableNodes) {
		final boolean onlyConsiderLinearNodes = false;
		adjust(heightAdjustableNodes, onlyConsiderLinearNodes);
	}
	
	private void adjust(final List<HeightAdjustableNode> heightAdjustableNodes, final boolean onlyConsiderLinearNodes) {
		heightAdjustableNodes.forEach(heightAdjustableNode -> heightAdjustableNode.adjust(onlyConsiderLinearNodes));
	}
}

/*
 * Checks whether port blocks are stacked vertically in port-number order. Port blocks are children
 * whose MES block parameter BlockType equals "Inport" or "Outport". Each check builds a list in
 * the expected order, either sorted by the Port parameter or in the order of given numbers. It
 * then compares that list with the same nodes sorted by y. Equal lists mean the vertical order
 * matches, and because the sort is stable, blocks with equal y pass.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.pelnotra.MoRe_elk.core.options.CoreOptions;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkShape;

import java.util.Comparator;
import java.util.List;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class PortBlockOrder {

	private ElkNode graph;
	
	public PortBlockOrder(ElkNode graph) {
		this.graph = graph;
	}

	public boolean allInportBlocksAreOrderedByPortNumber() {
		// Example: Inport 1 at y=50 and Inport 2 at y=10 give [1, 2] by port number but [2, 1] by
		// y, so the result is false.
		return allPortBlocksAreOrderedByPortNumber("Inport");
	}

	public boolean allOutportBlocksAreOrderedByPortNumber() {
		return allPortBlocksAreOrderedByPortNumber("Outport");
	}

	private boolean allPortBlocksAreOrderedByPortNumber(String blockType) {
		List<ElkNode> portBlocksSortedByPortNumber = sorted(
				getPortBlocks(blockType), PortBlockOrder::getPortNumber);
		return yOrderOfNodesCorrespondsToOrderInList(portBlocksSortedByPortNumber);
	}

	private static boolean yOrderOfNodesCorrespondsToOrderInList(List<ElkNode> nodes) {
		return nodes.equals(sorted(nodes, ElkShape::getY));
	}
	
	private List<ElkNode> getPortBlocks(String blockType) {
		List<ElkNode> portBlocks = graph.getChildren().stream()
				.filter(n -> isBlockOfType(n, blockType)).collect(Collectors.toList());
		// This check runs only when assertions are enabled. Without it, an empty list equals its
		// sorted self, so the checks return true.
		assert portBlocks.size() > 0;
		return portBlocks;
	}
	
	private static boolean isBlockOfType(ElkNode node, String type) {
		return node.getProperty(CoreOptions.MES_BLOCK_PARAMETERS_MAP).getParam("BlockType").equals(type);
	}
	
	private static <T> List<T> sorted(List<T> list, ToDoubleFunction<? super T> keyExtractor) {
		return list.stream().sorted(Comparator.comparingDouble(keyExtractor)).collect(Collectors.toList());
	}
	
	private static double getPortNumber(ElkNode node) {
		// The Port parameter must parse as an integer, otherwise Integer.parseInt throws
		// NumberFormatException.
		return Integer.parseInt(node.getProperty(CoreOptions.MES_BLOCK_PARAMETERS_MAP).getParam("Port"));
	}
	
	/**
	 * The arguments give the expected top-to-bottom order. For example, (3, 1) is true when
	 * Outport 3 lies above Outport 1.
	 */
	public boolean areOutportBlocksWithGivenNumbersInGivenOrder(int... portNumbers) {
		return arePortBlocksWithGivenNumbersInGivenOrder("Outport", portNumbers);
	}

	private boolean arePortBlocksWithGivenNumbersInGivenOrder(String blockType, int... portNumbers) {
		return yOrderOfNodesCorrespondsToOrderInList(getPortBlocks(blockType, portNumbers));
	}
	
	private List<ElkNode> getPortBlocks(String blockType, int... portNumbers) {
		List<ElkNode> portBlocks = getPortBlocks(blockType);
		return IntStream.of(portNumbers).mapToObj(pn -> getPortBlock(portBlocks, pn)).collect(Collectors.toList());
	}
	
	private ElkNode getPortBlock(List<ElkNode> portBlocks, int portNumber) {
		// If several blocks share a number, the first one is taken. A number with no block makes
		// get() throw NoSuchElementException.
		return portBlocks.stream().filter(pb -> getPortNumber(pb) == portNumber).findFirst().get();
	}
}

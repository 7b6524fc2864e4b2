package com.pelnotra.MoRe_elk.alg.layered.intermediate.hyperedgedummymerger;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.UpDown;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Try to merge chains of long edge dummies, if such chains are connected in forward or
 * backward direction to the same source port or target port.
 * Consider two dummies them belonging to the same chain, if
 * - both dummies are successive long edge dummies, i.e. both connect to other long edge dummies (if successive)
 * - dummies above and below connect to the same port in next layer below and layer above respectively.
 * 
 * Mergeable chains are split into consecutive subchains, which
 * have a minimum length. Only these subchains are merged, to avoid many small long edge dummies
 * between the nodes.
*/
public final class HyperedgeDummyMergerBeforeP4
        implements ILayoutProcessor<LGraph> {

    private LGraph graph;
    /**
     * The minimum merge length is read once per run and used for each merge round after the first.
     */
    private int minimumMergeLength;
    
    @Override
    public void process(final LGraph lGraph, final IElkProgressMonitor monitor) {

        monitor.begin("Hyperedge merging", 1);
        
        this.graph = lGraph;
        minimumMergeLength = graph.getProperty(LayeredOptions.MINIMUM_HYPEREDGE_MERGE_LENGTH);
        
        mergeHyperEdges();
        
        monitor.done();
    }

	private void mergeHyperEdges() {
		List<LPort> startPorts = getStartPorts();
		
        // The order matters: chains that start at in-layer edges are merged before those that
        // start in the next layer, and each pass works on the graph the one before left.
        mergeHyperEdges(startPorts, true, true); // merging in same layer in forward direction
        mergeHyperEdges(startPorts, true, false); // merging in same layer in backward direction
        mergeHyperEdges(startPorts, false, true); // merging in next layer in forward direction
        mergeHyperEdges(startPorts, false, false); // merging in next layer in backward direction
	}

	/**
	 * The ports the algorithm starts with are 
	 * those of nodes, which are not long edge dummies themselves 
	 */
	private List<LPort> getStartPorts() {
		return graph.getNodesFromAllLayers().stream()
			.filter(n -> !n.isLongEdge())
			.flatMap(n -> n.getTruePorts().stream())
			.collect(Collectors.toList());
	}

	private void mergeHyperEdges(List<LPort> startPorts, boolean startAtInLayerEdges, boolean forward) {
		startPorts.forEach(p -> merge(p, startAtInLayerEdges, forward));
	}

	private void merge(LPort startPort, boolean startAtInLayerEdges, boolean forward) {
		List<MergeChain> mergeChains = getMergeChains(startPort, startAtInLayerEdges, forward);
		// The first round takes the minimum length as 1, so runs common to all chains are merged
		// whatever their length; only later rounds use the configured minimum.
		merge(mergeChains, 1);
	}
	
	/**
	 * Each entry pairs an upper dummy with the dummy just below it in the same layer, one entry
	 * for each layer the chain passes.
	 */
	private static class MergeChain {
		private List<UpDown<LNode>> dummies = new ArrayList<>();
		
		private int getLength() { return dummies.size(); }
		
		private void removeFirstN(int n) {
			// subList returns a view of the list, so repeated trimming nests views over the same
			// list and does not copy.
			dummies = dummies.subList(n, dummies.size());
		}
	}

	private static List<MergeChain> getMergeChains(LPort startPort, boolean startAtInLayerEdges, boolean forward) {
		List<LNode> startNodes = getStartNodes(startPort, startAtInLayerEdges, forward);
		// Each pair of start nodes next to each other forms one chain, so n start nodes give n-1
		// chains.
		return MesUtilMethods.mapConsecutivePairs(
			startNodes,
			(n1, n2) -> getMergeChain(n1, n2, forward));
	}
	
	private static List<LNode> getStartNodes(LPort startPort, boolean startAtInLayerEdges, boolean forward) {
		List<LNode> startNodes = 
			startAtInLayerEdges
				? startPort.getConnectedNodesInSameLayerFromTopToBottom(forward)
				: startPort.getConnectedNodesInNextLayerFromTopToBottom(forward);
		removeLowestStartNodeIfItIsEndNode(startNodes);
		return startNodes;
	}

	private static void removeLowestStartNodeIfItIsEndNode(List<LNode> startNodes) {
		int ixLastNode = startNodes.size() - 1;
		if (ixLastNode >= 0) {
			LNode lastNode = startNodes.get(ixLastNode); // lowest node
			// A lowest start node with exactly one true connected node ends its edge here, so it
			// is dropped before chains are built.
			if (lastNode.getTrueConnectedNodes().size() == 1) {
				// it is an end node, dont merge it into other chains
				startNodes.remove(ixLastNode);
			}
		}
	}
	
	/**
	 * Get the maximum N, such that the edges between the first N long edge dummies
	 * from upperStartNode to their successive long edge dummies below
	 * are equal to those edges from lowerStartNode to their successive long edge dummies below
	 * (forward direction).<br />
	 * Return with these first N long edge dummies a new MergeChain.
	 */
	private static MergeChain getMergeChain(LNode upperStartNode, LNode lowerStartNode, boolean forward) {
		MergeChain chain = new MergeChain();
		
		LNode upperNode = upperStartNode;
		LNode lowerNode = lowerStartNode;
		
		// upper node and lower node belong to the same chain, if
		// - upper node is a long edge dummy
		// - lower node is a long edge dummy
		// - lower node is the lower neighbor of the upper node in the layer
		while (upperNode.isLongEdge() && lowerNode.isLongEdge()
				&& upperNode.getLowerNeighbor() == lowerNode) {
			chain.dummies.add(new UpDown<>(upperNode, lowerNode));
			// Goes on along the first connected node in the direction of travel; a long edge dummy
			// is expected to have one.
			upperNode = upperNode.getConnectedNodes(forward).get(0); 
			lowerNode = lowerNode.getConnectedNodes(forward).get(0);
		}
		return chain;
	}
	
	/**
	 *  Merges recursively all first long edge dummies of all chains down to
	 *  smallest chain length L of all chains.
	 *  
	 *  If L is smaller than the minimum merge length,
	 *  the chains shorter than the minimum merge length are left out and
	 *  the remaining consecutive chains are merged independently.
	 */
	private void merge(List<MergeChain> mergeChains, int minMergeLength) {
		if(!mergeChains.isEmpty()) {
			mergeNonEmptyChains(mergeChains, minMergeLength);
		}
	}

	private void mergeNonEmptyChains(List<MergeChain> mergeChains, int minMergeLength) {
		int[] lengthsOfChains = mergeChains.stream()
			.mapToInt(c -> c.getLength())
			.toArray();
		// Example: with chain lengths 3, 5 and 4, the first 3 layers are merged across all chains,
		// then lengths 0, 2 and 1 remain.
		int mergeLength = MesUtilMethods.min(lengthsOfChains);
		if (mergeLength >= minMergeLength) {
			mergeGivenLengthAndContinue(mergeChains, mergeLength);
		} else {
			// A chain shorter than the minimum splits the list; the chains on either side of it
			// are merged on their own.
			splitAndMerge(mergeChains, lengthsOfChains, minMergeLength);
		}
	}

	private void mergeGivenLengthAndContinue(List<MergeChain> mergeChains, int mergeLength) {
		for(int ixLayer = 0; ixLayer < mergeLength; ixLayer++) {
			
			mergeDummiesOfLayer(mergeChains, ixLayer);
		}
		
		// continue recursively with remaining dummies
		mergeChains.forEach(c -> c.removeFirstN(mergeLength));
		// Continues with the configured minimum; a chain left at length 0 forces a split on the
		// next round.
		mergeNonEmptyChains(mergeChains, minimumMergeLength);
	}

	private void mergeDummiesOfLayer(List<MergeChain> mergeChains, int ixLayer) {
		List<LNode> dummiesToMerge = getDummiesOfLayerToMerge(mergeChains, ixLayer);
		MergeUtils.merge(dummiesToMerge);
	}

	private List<LNode> getDummiesOfLayerToMerge(List<MergeChain> mergeChains, int ixLayer) {
		List<LNode> dummiesToMerge = new ArrayList<>();
		
		// Chains in the list are consecutive, so the lower dummy of one chain is the upper dummy
		// of the next; only the first upper dummy is added on its own.
		LNode firstUpperDummy = mergeChains.get(0).dummies.get(ixLayer).getUp();
		dummiesToMerge.add(firstUpperDummy);
		
		mergeChains.forEach(c -> dummiesToMerge.add(c.dummies.get(ixLayer).getDown()));
		
		return dummiesToMerge;
	}

	private void splitAndMerge(
		List<MergeChain> mergeChains,
		int[] lengthsOfChains,
		int minMergeLength)
	{
		List<List<MergeChain>> splitMergeChains = 
			splitUpMergeChains(mergeChains, lengthsOfChains, minMergeLength);
		splitMergeChains.forEach(cs -> merge(cs, minimumMergeLength));
	}

	/**
	 * @return list of lists of merge chains, whereby each list has consecutive chains
	 */
	private List<List<MergeChain>> splitUpMergeChains(
		List<MergeChain> mergeChains,
		int[] lengthsOfChains,
		int minMergeLength)
	{
		List<Integer> splitPoints =
			MesUtilMethods.getIndicesOfValuesLessThan(lengthsOfChains, minMergeLength);
		// Example: lengths 4, 1, 5, 6 with a minimum of 2 split into [chain 0] and [chain 2, chain
		// 3], and the short chain is dropped.
		return MesUtilMethods.splitExcludingIndices(mergeChains, splitPoints);
	}
}

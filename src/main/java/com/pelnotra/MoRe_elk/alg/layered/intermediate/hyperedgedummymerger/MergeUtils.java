/*
 * Merges a group of dummy nodes into one by moving every edge of a node onto ports of the next
 * node and then deleting the moved-from node from its layer. The long-edge source and target
 * properties survive on the remaining node only while all merged nodes hold the same reference for
 * them.
 */
package com.pelnotra.MoRe_elk.alg.layered.intermediate.hyperedgedummymerger;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.graph.properties.IProperty;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public final class MergeUtils {
	private MergeUtils() { /* not instantiatable */ }
	
	/**
	 * Sorts the nodes by descending index and merges each one into its successor, so edges build
	 * up on the node with the smallest index, which is the only one kept. Example: indices 2, 5, 3
	 * sort to 5, 3, 2; node 5 merges into 3, then 3 into 2. Lists of zero or one node change
	 * nothing.
	 */
	public static void merge(List<LNode> dummies) {
		List<LNode> sortedDummies =
			dummies.stream()
				.sorted(Comparator.comparingInt(n -> -n.getIndex()))
				.collect(Collectors.toList());		
		
		for(int ix = 0; ix < sortedDummies.size() - 1; ix++) {
			mergeNodes(sortedDummies.get(ix), sortedDummies.get(ix + 1));
		}
	}

	/**
	 * Edges are redirected before the source leaves its layer's node list.
	 */
	private static void mergeNodes(final LNode mergeSource, final LNode mergeTarget) {
		mergeEdges(mergeSource, mergeTarget);
		updateLongEdgeProperties(mergeSource, mergeTarget);
		mergeSource.getLayer().getNodes().remove(mergeSource);
	}

	private static void mergeEdges(final LNode mergeSource, final LNode mergeTarget) {
		mergeSource.getEdges().forEach(
			e -> redirectEdge(e, mergeSource, mergeTarget));
	}

	/**
	 * The new endpoint is the target's first port on the same side as the old endpoint. Both ends
	 * are checked, so an edge that both leaves and enters the source is moved at both ends.
	 */
	private static void redirectEdge(
		final LEdge edge,
		final LNode mergeSource,
		final LNode mergeTarget) {
		if (edge.getTargetNode() == mergeSource) {
			final LPort newTargetPort =
				mergeTarget.getPortsAsList(edge.getTargetSide()).get(0);
			edge.setTarget(newTargetPort);
		} 
		if (edge.getSourceNode() == mergeSource) {
			final LPort newSourcePort =
				mergeTarget.getPortsAsList(edge.getSourceSide()).get(0);
			edge.setSource(newSourcePort);
		}
	}

	private static void updateLongEdgeProperties(final LNode mergeSource, final LNode mergeTarget) {
		updateLongEdgeProperty(
			mergeSource,
			mergeTarget,
			InternalProperties.LONG_EDGE_SOURCE);
		updateLongEdgeProperty(
			mergeSource,
			mergeTarget,
			InternalProperties.LONG_EDGE_TARGET);
	}

	private static void updateLongEdgeProperty(
		final LNode mergeSource,
		final LNode mergeTarget,
		final IProperty<LPort> property) {
		// On any mismatch the target's value becomes null, and a null set in an earlier merge of
		// the chain stays null in later ones.
		if (mergeSource.getProperty(property) != mergeTarget.getProperty(property)) {
			mergeTarget.setProperty(property, null);
		}
	}
}

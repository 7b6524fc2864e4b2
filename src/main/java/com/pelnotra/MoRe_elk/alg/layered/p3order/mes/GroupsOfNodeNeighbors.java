/*
 * Partitions the graph's nodes into chains using a map that links a node to the next node of its
 * chain, gathered from three detectors. Each chain starts at a node that is no value of the map
 * and follows the map until a node has no entry. Every node on a chain maps to the same list
 * object. Queries compare those list references to test membership, use list positions for
 * relative order, and use the first element as the group's proxy.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.p3order.mes.directlybelowpairs.NodesConnectedToNeighborPorts;
import com.pelnotra.MoRe_elk.alg.layered.p3order.mes.directlybelowpairs.NorthSouthDummiesAndCorrespondingNode;
import com.pelnotra.MoRe_elk.alg.layered.p3order.mes.directlybelowpairs.TwigBelowLinearNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups of nodes that are chained by directly-below pairs.
 */
public class GroupsOfNodeNeighbors {

	private LGraph graph;
	
	/**
	 * Each key maps to the next node of its chain; because of putAll, a later detector overwrites
	 * an earlier one's entry for the same key.
	 */
	private Map<LNode, LNode> directlyBelowPairs;
	
	/** 
	 * Two nodes have a common group iff they are chained below each other
	 * by directly-below pairs.
	 */
	private Map<LNode, List<LNode>> groupOfNode = new HashMap<>();

	
	public GroupsOfNodeNeighbors(LGraph graph) {
		super();
		this.graph = graph;
		
		// Pairs must be complete before groups are built from them.
		detectDirectlyBelowPairs();
		computeGroupsFromDirectlyBelowPairs();
	}

	private void detectDirectlyBelowPairs() {
		directlyBelowPairs = new HashMap<>();
		directlyBelowPairs.putAll(new NodesConnectedToNeighborPorts(graph).detect());
		directlyBelowPairs.putAll(new TwigBelowLinearNode(graph).detect());
		directlyBelowPairs.putAll(new NorthSouthDummiesAndCorrespondingNode(graph).detect());
	}
	
	private void computeGroupsFromDirectlyBelowPairs() {
		getLowestNodesOfGroups().forEach(this::addGroup);
	}

	
	private List<LNode> getLowestNodesOfGroups() {
		List<LNode> lowestNodesOfGroups = Lists.newArrayList(graph.getNodesFromAllLayers());
		// A node that is the value of any pair is reached from another node, so only the rest
		// start chains; nodes reachable only through a cycle of pairs start none and get no group.
		lowestNodesOfGroups.removeAll(directlyBelowPairs.values());
		return lowestNodesOfGroups;
	}
	
 
	private void addGroup(LNode lowestNodeOfGroup) {
		List<LNode> group = new ArrayList<>();
		
		LNode current = lowestNodeOfGroup;
		// If two starting nodes lead to the same node, the later chain overwrites that node's
		// group entry.
		while (current != null) {
			group.add(current);
			groupOfNode.put(current, group);
			current = directlyBelowPairs.get(current);
		}
	}
	
	public LNode getProxy(LNode node) {
		// Returns the chain's starting node; the node must belong to a group.
		return groupOfNode.get(node).get(0);
	}
	
	public boolean areInSameGroup(LNode a, LNode b) {
		// Reference comparison of group lists; two nodes with no group both yield null and count
		// as the same group.
		if (groupOfNode.get(a) == groupOfNode.get(b)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isBelowInGroup(LNode a, LNode b) {
		assert areInSameGroup(a, b);
		List<LNode> group = groupOfNode.get(a);
		
		// Example: in the chain [x, y, z], isBelowInGroup(x, z) is true because 0 < 2.
		if (group.indexOf(a) < group.indexOf(b)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	
}

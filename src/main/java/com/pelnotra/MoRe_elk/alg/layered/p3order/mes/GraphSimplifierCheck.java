/*
 * Records a graph's nodes, each node's port list, and each port's incoming edges, outgoing edges
 * and position, and later compares the live graph with that record. Both the recording and the
 * comparison run inside assert statements, so with assertions disabled the constructor stores only
 * the graph and assertGraphIsOk checks nothing. Construct it before simplifying and call
 * assertGraphIsOk after the simplification is undone; any mismatch raises an AssertionError.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.core.math.KVector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used with assertions enabled so as to ensure that there is no bad side effect from simplifying the graph.
 * Is initiated before simplification and, after simplification was undone, 
 * compares the current state with the initial state.
 */
public class GraphSimplifierCheck {
	
	private LGraph graph;
	
	private List<LNode> nodesFromAllLayersBefore;
	private Map<LNode, List<LPort>> portsOfNodeBefore = new HashMap<>();
	/**
	 * Keyed by the ports present at construction; a port added later has no entry, its list is
	 * compared with null, and the check fails.
	 */
	private Map<LPort, List<LEdge>> incomingEdgesOfPortBefore = new HashMap<>();
	private Map<LPort, List<LEdge>> outgoingEdgesOfPortBefore = new HashMap<>();
	private Map<LPort, KVector> positionOfPortBefore = new HashMap<>();
	
	public GraphSimplifierCheck(LGraph graph) {
		this.graph = graph;
		 
		// saveStateBefore returns true only so it can sit inside an assert.
		assert saveStateBefore();
	}

	private boolean saveStateBefore() {
		nodesFromAllLayersBefore = new ArrayList<>(graph.getNodesFromAllLayers());
		// Lists are copied into new ArrayLists, so later edits to the graph's own lists leave the
		// record unchanged.
		nodesFromAllLayersBefore.forEach(n -> portsOfNodeBefore.put(n, new ArrayList<>(n.getPorts()))); 
		nodesFromAllLayersBefore.forEach(n -> n.getPorts().forEach(this::saveStateBefore));
		return true;
	}

	private void saveStateBefore(LPort port) {
		incomingEdgesOfPortBefore.put(port, new ArrayList<>(port.getIncomingEdges()));
		outgoingEdgesOfPortBefore.put(port, new ArrayList<>(port.getOutgoingEdges()));
		positionOfPortBefore.put(port,  new KVector(port.getPosition()));
	}

	/**
	 * With assertions disabled graphIsOk is never evaluated.
	 */
	public void assertGraphIsOk(boolean checkNodeOrder) {
		assert graphIsOk(checkNodeOrder);
	}
	
	/**
	 * Short-circuits: ports are checked only when the nodes and port lists already match.
	 */
	private boolean graphIsOk(boolean checkNodeOrder) {
		if (nodesAreSameAsBefore(checkNodeOrder)
				&& nodesHaveSamePortsAsBefore()
				&& portsAreOk()) {
			return true;
		} else {
			return false;
		}
	}

	private boolean nodesAreSameAsBefore(boolean checkNodeOrder) {
		// With checkNodeOrder the node lists must match element by element in order; otherwise the
		// comparison is delegated to MesUtilMethods.setEquals.
		return checkNodeOrder ?
				nodesFromAllLayersBefore.equals(graph.getNodesFromAllLayers()) :
				MesUtilMethods.setEquals(nodesFromAllLayersBefore, graph.getNodesFromAllLayers());
	}

	private boolean nodesHaveSamePortsAsBefore() {		
		// Port lists must match in order; a node missing from the record yields null and fails.
		return graph.getNodesFromAllLayers()
				.stream()
				.allMatch(n -> n.getPorts().equals(portsOfNodeBefore.get(n)));
	}
	private boolean portsAreOk() {
		return graph.getNodesFromAllLayers()
				.stream()
				.flatMap(n -> n.getPorts().stream())
				.allMatch(p -> portIsOk(p));
	}

	private boolean portIsOk(LPort port) {
		// Edge lists must match in order, and the position must equal the recorded vector.
		if (port.getIncomingEdges().equals(incomingEdgesOfPortBefore.get(port))
				&& port.getOutgoingEdges().equals(outgoingEdgesOfPortBefore.get(port))
				&& port.getPosition().equals(positionOfPortBefore.get(port))) {
			
			return true;
			
		}
		else {
			return false;
		}
	}
}

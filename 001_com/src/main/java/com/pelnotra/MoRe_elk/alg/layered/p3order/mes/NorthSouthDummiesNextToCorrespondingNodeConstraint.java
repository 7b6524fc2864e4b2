/*
 * Turns the placement of north and south port dummies into constraints on a BinaryOrderProblem,
 * and the constructor does all of this work. For each node of each layer, the dummies of its north
 * ports are chained upward from the node and the dummies of its south ports are chained downward.
 * Each link is stated as one node directly above another. The ports are sorted first, so the first
 * dummy in sorted order ends up next to the node on both sides.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Constrains the order problem so that the port dummies of north and south ports are directly above and below,
 * respectively, i.e. next to the corresponding real node.
 */
public class NorthSouthDummiesNextToCorrespondingNodeConstraint {

    /**
     * Receives every constraint as a side effect of construction, so nothing has to be called
     * afterwards.
     */
    private BinaryOrderProblem orderProblem;

    public NorthSouthDummiesNextToCorrespondingNodeConstraint(LGraph graph, BinaryOrderProblem orderProblem) {
        this.orderProblem = orderProblem;

        graph.getLayers().forEach(layer -> orderNorthSouthDummiesToCorrespondingNode(layer));
    }

    private void orderNorthSouthDummiesToCorrespondingNode(Layer layer) {
        orderNorthDummiesAboveCorrespondingNode(layer);
        orderSouthDummiesBelowCorrespondingNode(layer);
    }

    private void orderNorthDummiesAboveCorrespondingNode(Layer layer) {
        Map<LNode, List<LNode>> dummies = getNorthDummies(layer);
        orderAboveCorrespondingNode(dummies);
    }
    
    private void orderSouthDummiesBelowCorrespondingNode(Layer layer) {
    	Map<LNode, List<LNode>> dummies = getSouthDummies(layer);
    	orderBelowCorrespondingNode(dummies);
    }
    
    
    private Map<LNode, List<LNode>> getNorthDummies(Layer layer) {
        return getDummiesOfSide(layer, PortSide.NORTH);
    }
    
    private Map<LNode, List<LNode>> getSouthDummies(Layer layer) {
        return getDummiesOfSide(layer, PortSide.SOUTH);  
    }
    
    private Map<LNode, List<LNode>> getDummiesOfSide(Layer layer, PortSide portSide) {
    	// Every node of the layer becomes a key, including nodes without ports on the side; these
    	// map to an empty list and add no constraints later.
    	return layer.getNodes().stream().collect(Collectors.toMap(node -> node, node -> getCorrespondingDummiesOfSide(node, portSide)));
    }

    /**
     * Ports without a dummy node are dropped, so the list can be shorter than the node's port list
     * on that side.
     */
    private List<LNode> getCorrespondingDummiesOfSide(LNode node, PortSide portSide) {
        return getNorthOrSouthPortsSortedAsTheyShouldBeOrdered(node, portSide).stream()
                .map(p -> p.getPortDummyNode())
                .filter(d -> d != null)
                .collect(Collectors.toList());
    }

    private List<LPort> getNorthOrSouthPortsSortedAsTheyShouldBeOrdered(LNode node, PortSide portSide) {
        return node.getPortsAsList(portSide).stream()
                .sorted(Comparator.comparing(NorthSouthDummiesNextToCorrespondingNodeConstraint::getSortingValueForNorthSouthPort))
                .collect(Collectors.toList());
    }

    /**
     * Ports whose dummy has incoming edges sort by ascending x, and the others by negated x. Take
     * A (incoming edges, x=10), B (x=5) and C (x=20): the keys are 10, -5 and -20, so the order is
     * C, B, A.
     */
    private static double getSortingValueForNorthSouthPort(LPort port) {
        return northSouthPortHasIncomingEdges(port) ? port.getPosition().x : -port.getPosition().x;
    }

    private static boolean northSouthPortHasIncomingEdges(LPort northSouthPort) {
        LNode northSouthDummyNode = northSouthPort.getPortDummyNode();
        if (northSouthDummyNode == null || northSouthDummyNode.getIncomingEdgesAsList().isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

   
    private void orderAboveCorrespondingNode(Map<LNode, List<LNode>> dummies) {
        dummies.forEach((node, northDummies) -> orderAboveNode(node, northDummies));
    }

    private void orderAboveNode(LNode node, List<LNode> northDummies) {
        // Builds [node, d1, d2, ...], so d1 is placed directly above the node and each later dummy
        // directly above the one before it.
        List<LNode> nodeOrderFromBottomToTop = Lists.newArrayList(node);
        nodeOrderFromBottomToTop.addAll(northDummies);
        enforceOrder(nodeOrderFromBottomToTop);
    }
    
    private void orderBelowCorrespondingNode(Map<LNode, List<LNode>> dummies) {
    	dummies.forEach((node, southDummies) -> orderBelowNode(node, southDummies));
    }
    
    private void orderBelowNode(LNode node, List<LNode> southDummies) {
    	// Reverses the list in place so that the chain ends with [..., d2, d1, node]. The node
    	// then sits directly above d1, which keeps the first sorted dummy next to the node, as on
    	// the north side.
    	Collections.reverse(southDummies);
    	
    	List<LNode> nodeOrderFromBottomToTop = Lists.newArrayList(southDummies);
        nodeOrderFromBottomToTop.add(node);
        
        enforceOrder(nodeOrderFromBottomToTop);
    }

    private void enforceOrder(List<LNode> nodeOrderFromBottomToTop) {
        // Constrains each consecutive pair once; a list holding only the node adds nothing.
        for (int ix = 1; ix < nodeOrderFromBottomToTop.size(); ix++) {
            LNode lowerNode = nodeOrderFromBottomToTop.get(ix - 1);
            LNode upperNode = nodeOrderFromBottomToTop.get(ix);

            orderProblem.setFirstNodeDirectlyAboveSecondNode(upperNode, lowerNode);
        }
    }

}

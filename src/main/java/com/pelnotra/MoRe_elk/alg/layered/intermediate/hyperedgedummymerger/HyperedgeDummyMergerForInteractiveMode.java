package com.pelnotra.MoRe_elk.alg.layered.intermediate.hyperedgedummymerger;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;
import com.pelnotra.MoRe_elk.graph.properties.IProperty;

public final class HyperedgeDummyMergerForInteractiveMode
        implements ILayoutProcessor<LGraph> {
	
    private LGraph graph;
    
    @Override
    public void process(final LGraph lGraph, final IElkProgressMonitor monitor) {

        monitor.begin("Hyperedge merging", 1);
        
        this.graph = lGraph;
        
        mergeHyperEdges();
        
        monitor.done();
    }

	private void mergeHyperEdges() {
        mergeHyperEdges(true); // pointing to the right (next layers)
        mergeHyperEdges(false); // pointing to the left (last layers)
	}
    
	private void mergeHyperEdges(final boolean forward) {
		graph.getLayers(forward).forEach(l -> mergeHyperEdges(l, forward));
	}

    private void mergeHyperEdges(final Layer layer, final boolean forward) {
        if (!layer.isEmpty()){
            mergeHyperEdgesOfNonEmptyLayer(layer, forward);
        }
    }
    
    private void mergeHyperEdgesOfNonEmptyLayer(final Layer layer, final boolean forward) {
        // Walks bottom to top, merging each node into its upper neighbour; it assumes that
        // removing a merged node does not break the neighbour chain.
        LNode currNode = layer.getLastNode();
        while (currNode.hasUpperNeighbor()) {
        	LNode upperNeighbor = currNode.getUpperNeighbor();
            mergeIfTheyShould(currNode /* lower neighbor */, upperNeighbor, forward);
            currNode = upperNeighbor;
        }  
    }

    private void mergeIfTheyShould(
        final LNode mergeSource,
        final LNode mergeTarget,
        final boolean forward) {
        if (shouldBeMerged(mergeSource, mergeTarget, forward)) {
            mergeNodes(mergeSource, mergeTarget);
        }
    }
    
    /**
     * Two nodes should only be merged, if they are both long edge dummies and
     * they are connected to the same port 
     */
    private static boolean shouldBeMerged(
        final LNode first,
        final LNode second,
        final boolean forward) {
        if (first.isLongEdge() && second.isLongEdge() &&
                getConnectedPort(first, !forward) == getConnectedPort(second, !forward)) {
            return true;
        }
        return false;
    }
    
    /**
     * @param dummyNode long edge dummy
     * @param forward direction in which the connected port is looked up
     * @return the port, on which the long edge dummy is connected
     * to a different node.
     * 
     * A long edge dummy node has exactly one connected port
     * in the direction, which we are going through the graph. For example,
     * if we are going from left to right through the graph,
     * then a dummy has only one port on its left side.
     * The other side is not connected to any port.
     */
    private static LPort getConnectedPort(final LNode dummyNode, boolean forward) {
    	return dummyNode.getEdges(forward).get(0).getPort(forward);
    }
    
    private void mergeNodes(final LNode mergeSource, final LNode mergeTarget) {
        mergeEdges(mergeSource, mergeTarget);
        updateLongEdgeProperties(mergeSource, mergeTarget);
        // The source node is removed only after its edges were moved, so none of its edges is left
        // pointing at a node outside the layer.
        mergeSource.getLayer().getNodes().remove(mergeSource);
    }
    
    private void mergeEdges(final LNode mergeSource, final LNode mergeTarget) {
        // The edges are changed while this loop runs over them, so the loop depends on getEdges
        // returning a collection that tolerates this.
        mergeSource.getEdges().forEach(
                e -> redirectEdge(e, mergeSource, mergeTarget));
    }
    
    private void redirectEdge(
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
    
    private void updateLongEdgeProperties(final LNode mergeSource, final LNode mergeTarget) {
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
        // Once the merged dummies disagree, the property no longer names one endpoint, so it is
        // cleared to null; the ports are compared by identity.
        if (mergeSource.getProperty(property) != mergeTarget.getProperty(property)) {
            mergeTarget.setProperty(property, null);
        }
    }
}

package com.pelnotra.MoRe_elk.alg.layered.intermediate.hyperedgedummymerger;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

import java.util.List;

/**
 * Layer assignment and crossing minimization may have created new hyperedge dummies
 * next to each other in a layer that have the same source/target node and could be merged
 * into one dummy without creating any new crossings.
*/
public final class HyperedgeDummyMergerAfterP4
        implements ILayoutProcessor<LGraph> {

    /**
     * Holds state between the calls of one process run, so one instance must not process two
     * graphs at the same time.
     */
    private LGraph graph;
    /**
     * Says which side of a dummy is looked at for its connected port; it is switched between the
     * two passes.
     */
    private boolean forward;

    @Override
    public void process(final LGraph lGraph, final IElkProgressMonitor monitor) {

        monitor.begin("Hyperedge merging after P4", 1);

        this.graph = lGraph;

        mergeHyperEdgesForwardAndBackward();
        
        monitor.done();
    }

    private void mergeHyperEdgesForwardAndBackward() {
        // Runs forward first and then backward, so dummies that share only a target port are
        // merged as well as those that share a source port.
        forward = true;
        mergeHyperEdges();
        forward = false;
        mergeHyperEdges();
    }

    private void mergeHyperEdges() {
        graph.getLayers(forward).forEach(l -> mergeHyperEdges(l));
    }

    private void mergeHyperEdges(final Layer layer) {
        if (!layer.isEmpty()){
            mergeHyperEdgesOfNonEmptyLayer(layer);
        }
    }
    
    private void mergeHyperEdgesOfNonEmptyLayer(final Layer layer) {
        // Walks top to bottom; a merged run is removed from the layer, and the loop carries on
        // below the node that was kept.
        LNode currNode = layer.getFirstNode();
        while (currNode != null) {
            mergeNodesToBeMerged(currNode);
            currNode = currNode.getLowerNeighbor();
        }  
    }
    
    private void mergeNodesToBeMerged(final LNode node) {
        List<LNode> nodesToBeMerged = getNodesToBeMerged(node);
        // A list with only the start node needs no merge.
        if(nodesToBeMerged.size() > 1){
        	MergeUtils.merge(nodesToBeMerged);
        }
    }
    
    /**
     * Creates list of nodes, which are going to be merged,
     * consisting of startNode
     * and nodes below in same layer that should be merged
     * because they are directly adjacent and have the same connected port.
     * 
     * @param startNode first node in list
     * @return list of dummy nodes that should be merged
     */
    private List<LNode> getNodesToBeMerged(final LNode startNode) {
        List<LNode> nodesToBeMerged = Lists.newArrayList(startNode);
        
        LNode currNode = startNode.getLowerNeighbor();
        
        // add dummies one by one as long as they should be merged
        while (currNode != null && shouldBeMerged(startNode, currNode)) {
            nodesToBeMerged.add(currNode);
            currNode = currNode.getLowerNeighbor();
        }
        
        return nodesToBeMerged;
    }

    /**
     * Two nodes should only be merged, if they are long edge dummies at the same
     * vertical position and they are connected to the same port
     */
    private boolean shouldBeMerged(final LNode first, final LNode second) {
        // The y positions are compared exactly, so this relies on node placement having already
        // run and put merge candidates at the very same coordinate.
        if (first.getPosition().y == second.getPosition().y
            && first.isLongEdge() && second.isLongEdge()
            && getConnectedPort(first) == getConnectedPort(second)) {
            return true;
        }
        return false;
    }

    private LPort getConnectedPort(final LNode dummyNode) {
    	/**
    	 * A long edge dummy node has exactly one connected port in the direction
    	 * which we are going through the graph. For example, if we are going from left to right
    	 * through the graph, then a dummy has only one port on its left side.
    	 * The other side is not connected to any port.
    	 */
    	return dummyNode.getEdges(!forward).get(0).getPort(!forward);
    }
}

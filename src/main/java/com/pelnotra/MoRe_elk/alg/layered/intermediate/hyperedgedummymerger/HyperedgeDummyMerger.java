/*
 * Merges the dummy nodes of hyperedge branches that leave the same port and run as lower
 * neighbours of one another, layer by layer. process stores the graph and the minimum merge length
 * in fields, then makes four passes over the true ports of all non-long-edge nodes: in-layer and
 * next-layer start nodes, each forward and backward. For each port, a MergeChain is built from
 * each pair of start nodes and holds the pairs of side-by-side dummies. The chains are merged over
 * their shortest common length, trimmed, and recursively merged again or split around chains that
 * are too short.
 */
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
 * Merges the long edge dummies of hyperedges that start at the same port and
 * run next to each other in the same direction.
 */
public final class HyperedgeDummyMerger implements ILayoutProcessor<LGraph> {
    
    /**
     * Both fields are set by process, so the merge methods work only after it has run.
     */
    private LGraph graph;
    private int minimumMergeLength;

    @Override
    public void process(final LGraph lGraph, final IElkProgressMonitor monitor) {

        monitor.begin("Hyperedge merging", 1);

        graph = lGraph;
        minimumMergeLength = graph.getProperty(LayeredOptions.MINIMUM_HYPEREDGE_MERGE_LENGTH);

        mergeHyperEdges();
        monitor.done();
    }
    
    private void mergeHyperEdges() {
        List<LPort> startPorts = getStartPorts();
        // Passes run in a fixed order: in-layer forward, in-layer backward, next-layer forward,
        // next-layer backward.
        mergeHyperEdges(startPorts,true,true);
        mergeHyperEdges(startPorts,true,false);
        mergeHyperEdges(startPorts,false,true);
        mergeHyperEdges(startPorts,false,false);
    }
    
    private List<LPort> getStartPorts() {
        return graph.getNodesFromAllLayers().stream().filter(n->!n.isLongEdge())
                .flatMap(n->n.getTruePorts().stream()).collect(Collectors.toList());
    }
    
    private void mergeHyperEdges(List<LPort> startPorts, boolean startAtInLayerEdges, boolean forward) {
        startPorts.forEach(p->merge(p,startAtInLayerEdges,forward));
    }
    
    private void merge(LPort startPort, boolean startAtInLayerEdges, boolean forward) {
        List<MergeChain> mergeChains = getMergeChains(startPort,startAtInLayerEdges,forward);
                
        // The first round accepts any common length of at least 1; later rounds use
        // minimumMergeLength.
        merge(mergeChains,1);        
    }
    
    /**
     * Upper and lower dummy pairs, one per layer step, in walking order.
     */
    private static class MergeChain {
        private List<UpDown<LNode>> dummies = new ArrayList<>();
        
        private int getLength() {
            return dummies.size();
        }
        
        private void removeFirstN(int n) {
            // Callers pass n no larger than the size, because n is the minimum length over all
            // chains.
            dummies = dummies.subList(n, dummies.size());
        }
    }
    
    private static List<MergeChain> getMergeChains(LPort startPort, boolean startAtInLayerEdges, boolean forward) {
        List<LNode> startNodes = getStartNodes(startPort, startAtInLayerEdges, forward);
        // Each chain is built from a pair of start nodes handed over by mapConsecutivePairs.
        return MesUtilMethods.mapConsecutivePairs(startNodes,(n1,n2)->getMergeChain(n1,n2,forward));        
    }
    
    private static List<LNode> getStartNodes(LPort startPort, boolean startAtInLayerEdges, boolean forward) {
        List<LNode> startNodes = startAtInLayerEdges ? startPort.getConnectedNodesInSameLayerFromTopToBottom(forward)
                : startPort.getConnectedNodesInNextLayerFromTopToBottom(forward);
        removeLowestStartNodeIfItIsEndNode(startNodes);
        return startNodes;
    }
    
    private static void removeLowestStartNodeIfItIsEndNode(List<LNode> startNodes) {
        int ixLastNode = startNodes.size()-1;
        if (ixLastNode>=0) {
            LNode lastNode = startNodes.get(ixLastNode);
            // The last node in top-to-bottom order is dropped if it has exactly one true connected
            // node; an empty list is left unchanged.
            if (lastNode.getTrueConnectedNodes().size()==1) {
                startNodes.remove(ixLastNode);
            }
        }
    }
    
    private static MergeChain getMergeChain(LNode upperStartNode, LNode lowerStartNode, boolean forward) {
        MergeChain chain = new MergeChain();
        LNode lowerNode = lowerStartNode;                    
        // The walk stops at the first step where either node is not a long-edge dummy, or where
        // the lower node is no longer directly below the upper one.
        for (LNode upperNode = upperStartNode; 
                upperNode.isLongEdge() && lowerNode.isLongEdge() && upperNode.getLowerNeighbor()==lowerNode;
                upperNode = upperNode.getConnectedNodes(forward).get(0),
                lowerNode = lowerNode.getConnectedNodes(forward).get(0)) {
            chain.dummies.add(new UpDown<>(upperNode,lowerNode));
        }
        return chain;
    }
    
    private void merge(List<MergeChain> mergeChains, int minMergeLength) {
        if (!mergeChains.isEmpty()) {
            mergeNonEmptyChains(mergeChains,minMergeLength);
        }
    }
    
    private void mergeNonEmptyChains(List<MergeChain> mergeChains, int minMergeLength) {
        int[] lengthsOfChains = mergeChains.stream().mapToInt(c->c.getLength()).toArray();
        // With lengths [3,5,2] and a minimum of 1, two layers are merged, and the chains shrink to
        // [1,3,0].
        int mergeLength = MesUtilMethods.min(lengthsOfChains);
        if (mergeLength>=minMergeLength) {
            mergeGivenLengthAndContinue(mergeChains,mergeLength);
        }
        else {
            splitAndMerge(mergeChains,lengthsOfChains,minMergeLength);
        }
    }
    
    private void mergeGivenLengthAndContinue(List<MergeChain> mergeChains, int mergeLength) {
        for (int ixLayer = 0; ixLayer<mergeLength; ++ixLayer) {
            mergeDummiesOfLayer(mergeChains,ixLayer);            
        }
        mergeChains.forEach(c->c.removeFirstN(mergeLength));
        // The recursion ends only through the split branch, which is reached once a trimmed chain
        // falls below the minimum.
        mergeNonEmptyChains(mergeChains,minimumMergeLength);
    }

    private void mergeDummiesOfLayer(List<MergeChain> mergeChains, int ixLayer) {
        List<LNode> dummiesToMerge = getDummiesOfLayerToMerge(mergeChains,ixLayer);
        MergeUtils.merge(dummiesToMerge);                
    }

    private List<LNode> getDummiesOfLayerToMerge(List<MergeChain> mergeChains, int ixLayer) {
        List<LNode> dummiesToMerge = new ArrayList<>();
        // When neighbouring chains share a start node, the first upper dummy plus every lower
        // dummy lists each dummy of that layer once.
        LNode firstUpperDummy = mergeChains.get(0).dummies.get(ixLayer).getUp(); // add first/upper dummy to represent all others
        dummiesToMerge.add(firstUpperDummy);
        mergeChains.forEach(c->dummiesToMerge.add(c.dummies.get(ixLayer).getDown()));
        return dummiesToMerge;
    }

    private void splitAndMerge(List<MergeChain> mergeChains, int[] lengthsOfChains, int minMergeLength) {
        List<List<MergeChain>> splitMergeChains = splitUpMergeChains(mergeChains,lengthsOfChains,minMergeLength);
        // The split branch always passes minimumMergeLength, so any group left empty after
        // splitting is skipped by merge.
        splitMergeChains.forEach(cs->merge(cs,minimumMergeLength));
    }
    
    private List<List<MergeChain>> splitUpMergeChains(List<MergeChain> mergeChains, int[] lengthsOfChains, int minMergeLength) {
        // For [1,3,0] and a minimum of 2, indices 0 and 2 are the split points, and those chains
        // are excluded.
        List<Integer> splitPoints = MesUtilMethods.getIndicesOfValuesLessThan(lengthsOfChains,minMergeLength);
        return MesUtilMethods.splitExcludingIndices(mergeChains,splitPoints);
    }    
    
}

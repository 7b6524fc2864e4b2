package com.pelnotra.MoRe_elk.alg.layered.intermediate.widenodesplitting;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

/**
 * Merges the labels of all layerless nodes into their nodes and splits nodes that
 * are too wide into wide node dummy nodes as described in
 * {@link WideNodeSplitter}.
 */
public final class WideNodePreProcessor implements ILayoutProcessor<LGraph> {

    @Override
    public void process(final LGraph graph, final IElkProgressMonitor monitor) {
        // Label merging must come before splitting, because merged labels can widen a node and so
        // change whether and how it is split.
        monitor.begin("Wide node preprocessing", 1f);

        // Merge the labels of all layerless nodes with their node
        graph.getLayerlessNodes().forEach(n -> new LabelMerger(n).mergeLabelsWithNode());

        // try to split nodes that are too wide
        new WideNodeSplitter(graph).splitNodes();

        // A fresh splitter is used so the check does not share the dummy list of the splitter that
        // did the work.
        assert noSplittableWideNodesRemaining(graph);

        monitor.done();
    }

    /**
     * Find out whether there is still a layerless wide node that could be split.
     * 
     * @param lGraph the parent graph
     * @return true when there isn't a splittable wide node, false when there is
     */
    private boolean noSplittableWideNodesRemaining(LGraph lGraph) {
        WideNodeSplitter wideNodeSplitter = new WideNodeSplitter(lGraph);
        // The graph is valid only when no layerless node still passes isSplittableWideNode after
        // splitting.
        return !lGraph.getLayerlessNodes().stream().anyMatch(wideNodeSplitter::isSplittableWideNode);
    }

}

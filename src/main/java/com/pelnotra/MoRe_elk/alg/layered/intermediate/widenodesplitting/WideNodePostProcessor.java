package com.pelnotra.MoRe_elk.alg.layered.intermediate.widenodesplitting;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;

import java.util.stream.Stream;

/**
 * Joins the wide node dummies created by WideNodePreProcessor back into their original nodes and
 * resets sizes and port positions changed by label merging.
 */
public final class WideNodePostProcessor implements ILayoutProcessor<LGraph> {

    @Override
    public void process(final LGraph graph, final IElkProgressMonitor progressMonitor) {
        // Progress is reported as a single unit of work, and done() is called at the end.
        progressMonitor.begin("Wide Node postprocessing", 1f);

        // join split wide nodes
        new WideNodeJoiner(graph).joinNodes();

        // restore size/port positions
        restoreNodeSizeAndPortPositions(graph);

        // Make sure no wide node dummies remain in the graph
        assert noWideNodesInGraph(graph);

        // Make sure every non-comment node in a layer refers to that layer
        assert containsNoLayeredNodeWithUncorrectLayerField(graph);

        progressMonitor.done();
    }

    /**
     * Reset node size and port positions of all layered nodes whose labels were
     * included in the node.
     */
    private void restoreNodeSizeAndPortPositions(LGraph lGraph) {
        // This runs after joining, so the loop reaches the restored original nodes as well as
        // every other layered node.
        for (Layer layer : lGraph.getLayers()) {
            for (LNode node : layer.getNodes()) {
                // reset node and port position sizes if necessary
                new LabelMerger(node).resetNodeSizeAndPortPositionsIfLabelsIncluded();
            }
        }
    }

    private boolean noWideNodesInGraph(LGraph graph) {
        // Layerless nodes are checked as well, because a dummy that never got a layer would still
        // be left in the graph.
        boolean noWideNodeInLayerlessNodes = graph.getLayerlessNodes().stream().noneMatch(n -> n.isWideNode());
        boolean noWideNodeInLayerNodes = graph.getLayers().stream()
                .flatMap(layer -> layer.getNodes().stream())
                .noneMatch(n -> n.isWideNode());

        if (noWideNodeInLayerlessNodes && noWideNodeInLayerNodes) {
            return true;
        } else {
            return false;
        }
    }

    private boolean containsNoLayeredNodeWithUncorrectLayerField(LGraph lGraph) {
        // Comment boxes are skipped, because they may sit in a layer's node list without referring
        // to that layer.
        for (Layer layer : lGraph) {
            Stream<LNode> normalNonCommentNodesInLayer = layer.getNodes().stream().filter(n -> !n.isCommentBox());
            if (normalNonCommentNodesInLayer.anyMatch(n -> n.getLayer() != layer)) {
                return false;
            }
        }
        return true;
    }

}

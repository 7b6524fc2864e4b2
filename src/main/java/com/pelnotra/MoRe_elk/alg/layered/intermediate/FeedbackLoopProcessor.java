/*
 * Finds the cycles among the graph's layerless nodes through an adapter over their outgoing edges,
 * keeps them in a field, then numbers each cycle by its place in the found list. It adds that
 * number to the feedback loop id list of every node in the cycle and of every edge joining
 * consecutive nodes. The search must run before the marking, since the marking reads the field the
 * search fills.
 */
package com.pelnotra.MoRe_elk.alg.layered.intermediate;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.core.alg.ILayoutProcessor;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;
import com.pelnotra.MoRe_elk.core.util.feedbackloop.Finder;
import com.pelnotra.MoRe_elk.core.util.feedbackloop.IGraphAdapter;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Processor for the Layered Layouter that marks nodes and edges belonging to feedback loops
 *
 * <dl>
 *   <dt>Precondition:</dt><dd>Layerless Graph</dd>
 *   <dt>Postcondition:</dt><dd>Layerless Graph</dd>
 * </dl>
 */
public class FeedbackLoopProcessor implements ILayoutProcessor<LGraph> {

    /**
     * Loops from the last search; each inner list holds the nodes of one loop in order.
     */
    private List<List<LNode>> feedbackLoops;

    @Override
    public void process(LGraph lGraph, IElkProgressMonitor progressMonitor) {

        findFeedbackLoops(lGraph);

        markElementsOfFoundFeedbackLoops();
    }

    private void findFeedbackLoops(LGraph lGraph) {
        Finder<LNode> feedbackLoopFinder = new Finder<>(new LGraphAdapter(lGraph));
        feedbackLoops = feedbackLoopFinder.findAll();
    }

    private void markElementsOfFoundFeedbackLoops() {
        // Ids start at 0 and follow the finder's order, so the third loop found gets id 2.
        int feedbackLoopId = 0;
        for (List<LNode> feedbackLoop : feedbackLoops) {
        	// mark edges and nodes
            markElements(feedbackLoop, feedbackLoopId);
            feedbackLoopId++;
        }
    }

	private void markElements(List<LNode> feedbackLoop, int feedbackLoopId) {
		markEdges(feedbackLoop, feedbackLoopId);
		markNodes(feedbackLoop, feedbackLoopId);
	}

	private void markEdges(List<LNode> feedbackLoop, int feedbackLoopId) {
		// A node or edge that lies in several loops gathers one id per loop.
		getEdges(feedbackLoop).forEach(edge -> edge.getProperty(InternalProperties.FEEDBACK_LOOP_IDS).add(feedbackLoopId));
	}
	
	private void markNodes(List<LNode> feedbackLoop, int feedbackLoopId) {
		feedbackLoop.forEach(nodeOfFeedbackLoop -> nodeOfFeedbackLoop.getProperty(InternalProperties.FEEDBACK_LOOP_IDS).add(feedbackLoopId));
	}


    private List<LEdge> getEdges(List<LNode> feedbackLoop) {
        List<LEdge> edgesOfFeedbackLoop = Lists.newArrayList();

        for (int i = 0; i < feedbackLoop.size(); i++) {
            LNode source = feedbackLoop.get(i);
            // The modulo closes the loop: for [A, B, C], i = 2 gives target index 0, so the edge
            // from C to A is included, and a one-node loop pairs the node with itself.
            LNode target = feedbackLoop.get((i + 1) % feedbackLoop.size());
            // Every parallel edge from source to target is added, not just one.
            edgesOfFeedbackLoop.addAll(source.getOutgoingEdgesTo(target));
        }

        return edgesOfFeedbackLoop;
    }

    class LGraphAdapter implements IGraphAdapter<LNode> {

        private LGraph lGraph;

        LGraphAdapter(LGraph lGraph) {
            this.lGraph = lGraph;
        }

        @Override
        public List<LNode> getNodes() {
            return lGraph.getLayerlessNodes();
        }

        @Override
        public List<Edge<LNode>> getEdges() {
            // One pair is emitted per outgoing edge, so parallel edges give repeated pairs.
            return lGraph.getLayerlessNodes().stream()
                    .flatMap(node -> node.getOutgoingEdgesAsList().stream())
                    .map(outEdge -> new Edge<>(outEdge.getSourceNode(), outEdge.getTargetNode()))
                    .collect(Collectors.toList());
        }
    }
}

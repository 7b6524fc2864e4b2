package com.pelnotra.MoRe_elk.alg.layered.p3order;

import com.pelnotra.MoRe_elk.alg.layered.graph.Component;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits a layered graph into one layered graph per connected component, so that each component
 * can be ordered on its own, and moves the nodes back afterwards. A component graph has as many
 * layers as the original graph, each holding the component's nodes of the same-index original
 * layer in their original order, and it carries the properties of the original graph.
 */
public final class LGraphSplitter {

    private final LGraph graph;

    /**
     * @param graph the graph to split; its layers are emptied by {@link #split()} and filled again
     *        by {@link #moveNodesBackToOriginalGraph(LGraph)}
     */
    public LGraphSplitter(final LGraph graph) {
        this.graph = graph;
    }

    /**
     * Moves the nodes of every connected component into a graph of their own.
     *
     * @return one graph per component, each with that component as its only entry of
     *         {@link LGraph#getComponents()}
     */
    public List<LGraph> split() {
        Map<LNode, LGraph> graphOfNode = new HashMap<>();
        List<LGraph> componentGraphs = new ArrayList<>();
        for (Component component : new SeparateComponentDetector(graph).getComponents()) {
            LGraph componentGraph = new LGraph();
            componentGraph.copyProperties(graph);
            componentGraph.getComponents().add(component);
            for (Layer layer : graph.getLayers()) {
                Layer componentLayer = new Layer(componentGraph);
                // Component layers take the ids of the original layers.
                componentLayer.id = layer.id;
                componentGraph.getLayers().add(componentLayer);
            }
            // Every node of the graph must fall in one of these components; a node outside them
            // has no entry, and the lookup below then yields null.
            component.getNodes().forEach(n -> graphOfNode.put(n, componentGraph));
            componentGraphs.add(componentGraph);
        }
        for (int ixLayer = 0; ixLayer < graph.getLayers().size(); ixLayer++) {
            // A copy is iterated because each move takes the node out of the layer being walked.
            // Walking in list order keeps the nodes' relative order in the component layer.
            for (LNode node : new ArrayList<>(graph.getLayers().get(ixLayer).getNodes())) {
                node.setLayer(graphOfNode.get(node).getLayers().get(ixLayer));
            }
        }
        return componentGraphs;
    }

    /**
     * Appends the nodes of each layer of a component graph to the same-index layer of the original
     * graph, keeping their order.
     *
     * @param component a graph returned by {@link #split()}
     */
    public void moveNodesBackToOriginalGraph(final LGraph component) {
        for (int ixLayer = 0; ixLayer < component.getLayers().size(); ixLayer++) {
            // The layer counts match because split gives every component graph one layer per
            // original layer.
            Layer originalLayer = graph.getLayers().get(ixLayer);
            for (LNode node : new ArrayList<>(component.getLayers().get(ixLayer).getNodes())) {
                // Nodes are appended, so once every component is back, a layer holds them grouped
                // by component in the order of the calls.
                node.setLayer(originalLayer);
            }
        }
    }
}

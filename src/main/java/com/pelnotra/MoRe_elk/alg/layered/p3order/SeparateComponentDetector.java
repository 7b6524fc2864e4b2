package com.pelnotra.MoRe_elk.alg.layered.p3order;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.Component;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a layered graph into connected components. A north/south port dummy counts as connected
 * to the node it belongs to.
 */
public class SeparateComponentDetector {

    private LGraph graph;

    public SeparateComponentDetector(LGraph graph) {
        this.graph = graph;
    }

    /**
     * Computes for the underlying graph all connected components. A separate component is not
     * connected to another by any edges.
     *
     * @return list with all connected components within a graph
     */
    public List<Component> getComponents() {
        // Get for each component the list of nodes
        List<List<LNode>> nodesOfComponents = getNodesOfComponents();

        // Create a new component for the graph for each separate component
        List<Component> components = Lists.newArrayList();
        for (List<LNode> nodesOfComponent : nodesOfComponents) {
            components.add(createComponent(graph, nodesOfComponent));
        }
        return components;
    }

    private List<List<LNode>> getNodesOfComponents() {
        List<LNode> nodesOfGraph = graph.getNodesFromAllLayers();
        // The node id is reused as a visited flag (0 unvisited, 1 visited), which overwrites any
        // id set before.
        nodesOfGraph.forEach(node -> node.id = 0);
        List<List<LNode>> nodesOfComponents = Lists.newArrayList();
        for (LNode node : nodesOfGraph) {
            List<LNode> nodesOfComponent = getNodesOfComponentAndMarkNodesAsVisited(node);
            // A node already reached from an earlier start yields an empty list, so each node ends
            // up in exactly one component.
            if (!nodesOfComponent.isEmpty()) {
                nodesOfComponents.add(nodesOfComponent);
            }
        }
        return nodesOfComponents;
    }

    private static List<LNode> getNodesOfComponentAndMarkNodesAsVisited(LNode nodeInComponent) {
        List<LNode> nodesOfComponent = Lists.newArrayList();
        dfs(nodeInComponent, nodesOfComponent);
        return nodesOfComponent;
    }

    /**
     * Recursive, so the depth can reach the number of nodes in the component.
     */
    private static void dfs(LNode node, List<LNode> nodesOfComponent) {
        if (node.id == 0) {
            node.id = 1;
            nodesOfComponent.add(node);
        } else {
            return;
        }

        // adjacent nodes
        for (LNode connNode : getAllConnectedNodes(node)) {
            dfs(connNode, nodesOfComponent);
        }
    }

    /**
     * The list may hold duplicates and already visited nodes; dfs ignores them.
     */
    private static List<LNode> getAllConnectedNodes(LNode node) {
        List<LNode> connectedNodes = new ArrayList<>();

        for (LPort port1 : node.getPorts()) {
            for (LPort port2 : port1.getConnectedPorts()) {
                connectedNodes.add(port2.getNode());
            }

            // Links a port to its north/south dummy, and the ORIGIN case below links back, so
            // dummy and owner are reached from either side.
            LNode northSouthNode = port1.getProperty(InternalProperties.PORT_DUMMY);

            if (northSouthNode != null) {
                connectedNodes.add(northSouthNode);
            }
        }

        if (node.getType() == LNode.NodeType.NORTH_SOUTH_PORT) {
            connectedNodes.add((LNode) node.getProperty(InternalProperties.ORIGIN));
        }

        return connectedNodes;
    }

    private static Component createComponent(LGraph graph, List<LNode> nodesOfComponent) {
        Component component = new Component(graph);
        // adds each node of a separate component to the new component
        addNodesToComponent(component, nodesOfComponent);
        // list of all separate components
        graph.getComponents().add(component);
        return component;
    }

    /**
     * Check if any of the given nodes are wide nodes. Then their original wide nodes has to be added
     * to the special component. If the original wide node is already part of the considered
     * component, then we skip it.
     *
     * Add each normal node and north-south-node to the component.
     *
     * @param nodesOfComponent
     *            nodes of a separate component
     */
    private static void addNodesToComponent(Component component, List<LNode> nodesOfComponent) {
        // The original wide node is assigned before the node that refers to it.
        for (LNode node : nodesOfComponent) {
            if (node.isWideNode()) {
                LNode originWideNode = node.getOriginalWideNode();
                // if original wide node is already part of the component, it has to be not added
                if (!component.getNodes().contains(originWideNode)) {
                    addNodeToComponent(component, originWideNode);
                }
            }
            addNodeToComponent(component, node);
        }
    }

    private static void addNodeToComponent(Component component, LNode node) {
        // Nodes of a nested graph, and their own nested graphs, get the same component before the
        // node itself.
        if (node.getNestedGraph() != null) {
            List<LNode> nodesInNestedGraph = getNodesInNestedGraph(node.getNestedGraph());
            addNodesToComponent(component, nodesInNestedGraph);
        }
        node.setComponent(component);
    }

    private static List<LNode> getNodesInNestedGraph(LGraph nestedGraph) {
        List<LNode> nodesInNestedGraph = Lists.newArrayList();
        for (Layer layer : nestedGraph.getLayers()) {
            nodesInNestedGraph.addAll(layer.getNodes());
        }
        return nodesInNestedGraph;
    }

}

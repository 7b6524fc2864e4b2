package com.pelnotra.MoRe_elk.alg.layered.options;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.core.options.CoreOptions;

/**
 * The vertical spacings between the nodes of one layer, read once from the options of a graph.
 * Long edge dummies and north/south port dummies stand for edges; all other nodes for nodes.
 */
public final class Spacings {

    private final double nodeNode;
    private final double edgeNode;
    private final double edgeEdge;

    /**
     * Reads the spacings of the given graph.
     *
     * @param graph the graph whose options give the spacings
     */
    public Spacings(final LGraph graph) {
        // The values are read once here, so option changes made on the graph after construction
        // are not seen.
        nodeNode = graph.getProperty(LayeredOptions.SPACING_NODE_NODE);
        edgeNode = graph.getProperty(CoreOptions.SPACING_EDGE_NODE);
        edgeEdge = graph.getProperty(CoreOptions.SPACING_EDGE_EDGE);
    }

    /**
     * Returns the minimum vertical spacing between two nodes placed one above the other.
     *
     * @param n1 one node
     * @param n2 the other node
     * @return the edge-edge, edge-node or node-node spacing, depending on what the nodes stand for
     */
    public double getVerticalSpacing(final LNode n1, final LNode n2) {
        boolean edge1 = standsForEdge(n1);
        boolean edge2 = standsForEdge(n2);
        if (edge1 && edge2) {
            return edgeEdge;
        }
        // Example: a long edge dummy above a normal node gets edgeNode, two long edge dummies get
        // edgeEdge, and two normal nodes get nodeNode.
        return edge1 || edge2 ? edgeNode : nodeNode;
    }

    private static boolean standsForEdge(final LNode node) {
        // Every other node type, dummy or not, counts as a node.
        return node.getType() == LNode.NodeType.LONG_EDGE || node.getType() == LNode.NodeType.NORTH_SOUTH_PORT;
    }
}

/*
 * Builds small laid-out ELK graphs for the checker tests. Every node gets an identifier formed
 * from its parent's path and a block parameter map holding its "BlockType". Every edge gets
 * exactly one section, and route() replaces that section's bend points, so tests can reshape an
 * edge after building it.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.pelnotra.MoRe_elk.core.options.CoreOptions;
import com.pelnotra.MoRe_elk.core.options.MesBlockParametersMap;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkEdgeSection;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;
import com.pelnotra.MoRe_elk.graph.impl.ElkPortImpl.ElkPortSide;
import com.pelnotra.MoRe_elk.graph.util.ElkGraphUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds small laid-out graphs for the checker tests; ports have no size.
 */
final class TestGraphs {

    private TestGraphs() {
    }

    static ElkNode graph() {
        // A null parent makes this a root node that the other helpers fill.
        ElkNode graph = ElkGraphUtil.createNode(null);
        graph.setIdentifier("Test/Sub");
        return graph;
    }

    static ElkNode node(ElkNode graph, String name, String blockType, double x, double y, double w, double h) {
        ElkNode node = ElkGraphUtil.createNode(graph);
        // With the root's identifier, a node named A becomes "Test/Sub/A", the form the checkers
        // use in their messages.
        node.setIdentifier(graph.getIdentifier() + "/" + name);
        node.setLocation(x, y);
        node.setDimensions(w, h);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("BlockType", blockType);
        // Each node gets its own map, so a later change such as adding "Port" affects only that
        // node.
        node.setProperty(CoreOptions.MES_BLOCK_PARAMETERS_MAP, new MesBlockParametersMap(parameters));
        return node;
    }

    static ElkPort port(ElkNode node, ElkPortSide side, double x, double y) {
        ElkPort port = ElkGraphUtil.createPort(node, side);
        // The location is an offset inside the node, so a port at (20, 10) on a node at (0, 90)
        // sits at (20, 100).
        port.setLocation(x, y);
        return port;
    }

    /**
     * An edge with the given bend points (x1, y1, x2, y2, ...).
     */
    static ElkEdge edge(ElkPort source, ElkPort target, double... bendPoints) {
        ElkEdge edge = ElkGraphUtil.createSimpleEdge(source, target);
        // route() reads the first section, so one section must exist before it is called.
        ElkGraphUtil.createEdgeSection(edge);
        route(edge, bendPoints);
        return edge;
    }

    static void route(ElkEdge edge, double... bendPoints) {
        ElkEdgeSection section = edge.getSections().get(0);
        // Clearing first makes route() a replacement rather than an append, which is what lets the
        // tests reshape an edge.
        section.getBendPoints().clear();
        // Values are read in pairs, so an odd count would index past the end of the array.
        for (int i = 0; i < bendPoints.length; i += 2) {
            ElkGraphUtil.createBendPoint(section, bendPoints[i], bendPoints[i + 1]);
        }
    }
}

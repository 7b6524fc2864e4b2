/*
 * Follows an edge in one direction through a chain of linear nodes and returns the port where the
 * chain ends; detectIfLinearNode returns null when the start node is not linear. detect and
 * compute call each other recursively, one step per linear node, and both maps cache results so
 * repeated queries and shared chain tails are computed once.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.core.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectedPortViaLinearNodesDetector {

    /**
     * Memo of detect results per edge and direction, filled as the recursion unwinds, so every
     * edge visited along a chain stores the same end port.
     */
    private Map<Pair<LEdge, Boolean>, LPort> connectedPort = new HashMap<>();
    private Map<LNode, Boolean> isLinearNode = new HashMap<>();

    public LPort detectIfLinearNode(LNode node, boolean forward) {
        return isLinearNode(node) ? detect(node.getTrueEdges(forward).get(0), forward) : null;
    }

    public boolean isLinearNode(LNode node) {
        return isLinearNode.computeIfAbsent(node, n -> computeIsLinearNode(n));
    }

    private static boolean computeIsLinearNode(LNode node) {
        if (node.isNorthSouthDummy() || node.hasTrueNorthSouthPort()) {
            return false;
        }
        List<LNode> connectedNodesForward = node.getTrueConnectedNodes(true);
        List<LNode> connectedNodesBackward = node.getTrueConnectedNodes(false);
        if (connectedNodesForward.size() == 1 && connectedNodesBackward.size() == 1) {
            // A node is linear only with exactly one true neighbour each way, and each neighbour
            // must pass isOneLayerNextTo against the matching end of the wide-node dummies.
            if (connectedNodesForward.get(0).isOneLayerNextTo(node.getLastWideNodeDummy(), true)
                    && connectedNodesBackward.get(0).isOneLayerNextTo(node.getFirstWideNodeDummy(), false)
                    ) {
                return true;
            }
        }
        return false;
    }

    public LPort detect(LEdge edge, boolean forward) {
        Pair<LEdge, Boolean> key = new Pair<>(edge, forward);
        if (!connectedPort.containsKey(key)) {
            connectedPort.put(key, compute(edge, forward));
        }
        return connectedPort.get(key);
    }

    private LPort compute(LEdge edge, boolean forward) {
        LPort nextPort = edge.getPort(forward);
        return isLinearNode(nextPort.getNode())
        ? detect(nextPort.getNode().getTrueEdges(forward).get(0), forward) /* recursive call */
        : nextPort;
    }
}

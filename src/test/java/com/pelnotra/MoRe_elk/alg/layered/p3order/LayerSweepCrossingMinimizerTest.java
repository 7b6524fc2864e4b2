/*
 * Checks the node-ordering results of the crossing minimizer on hand-built layered graphs. Each
 * test appends layers in order to one shared graph through layer(), and connects nodes with
 * edge(), which gives every edge its own east and west ports. It then runs one ordering method and
 * compares the resulting node lists of each layer.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.options.LayerConstraint;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.alg.layered.p3order.LayerSweepCrossingMinimizer.CrossMinType;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The barycenter sweep, the greedy switch and the reordering of the port blocks in the first and
 * last layer.
 */
class LayerSweepCrossingMinimizerTest {

    private final LGraph graph = new LGraph();

    /**
     * Nodes join the new layer in array order, so the starting order of a layer is the array
     * order.
     */
    private LNode[] layer(final int numNodes) {
        Layer layer = new Layer(graph);
        graph.getLayers().add(layer);
        LNode[] nodes = new LNode[numNodes];
        for (int i = 0; i < numNodes; i++) {
            nodes[i] = new LNode(graph);
            nodes[i].setLayer(layer);
        }
        return nodes;
    }

    /**
     * Every edge gets two new ports, so a node has one port per edge it takes part in.
     */
    private static void edge(final LNode source, final LNode target) {
        LPort sourcePort = new LPort();
        sourcePort.setSide(PortSide.EAST);
        sourcePort.setNode(source);
        LPort targetPort = new LPort();
        targetPort.setSide(PortSide.WEST);
        targetPort.setNode(target);
        LEdge edge = new LEdge();
        edge.setSource(sourcePort);
        edge.setTarget(targetPort);
    }

    private List<LNode> nodesOf(final int layerIndex) {
        return graph.getLayers().get(layerIndex).getNodes();
    }

    @Test
    void barycenterRemovesTheCrossingsBetweenTwoLayers() {
        LNode[] left = layer(3);
        LNode[] right = layer(3);
        // Starting from left order 0, 1, 2, the edge into right[2] crosses both other edges.
        edge(left[0], right[2]);
        edge(left[1], right[0]);
        edge(left[2], right[1]);

        new LayerSweepCrossingMinimizer(CrossMinType.BARYCENTER).orderNodesAndPorts(graph);

        // each right node follows the left node it is joined to
        List<LNode> order = nodesOf(1);
        // right[0] pairs with left[1], right[1] with left[2], and right[2] with left[0]; with no
        // crossings each right node takes the index of its partner.
        int[] leftIndexOfTarget = {nodesOf(0).indexOf(left[1]), nodesOf(0).indexOf(left[2]), nodesOf(0).indexOf(left[0])};
        for (int i = 0; i < 3; i++) {
            assertEquals(leftIndexOfTarget[i], order.indexOf(right[i]));
        }
    }

    @Test
    void greedySwitchMakesOnlySwitchesThatLowerCrossings() {
        LNode[] left = layer(2);
        LNode[] right = layer(3);
        // The start has one crossing: left[0] to right[2] against left[1] to right[1].
        edge(left[0], right[0]);
        edge(left[0], right[2]);
        edge(left[1], right[1]);

        new LayerSweepCrossingMinimizer(CrossMinType.TWO_SIDED_GREEDY_SWITCH).orderNodesAndPorts(graph);

        // switching the left nodes keeps one crossing, switching the two lower right nodes removes it
        assertEquals(Arrays.asList(left), nodesOf(0));
        assertEquals(Arrays.asList(right[0], right[2], right[1]), nodesOf(1));
    }

    @Test
    void onlyPortBlocksOfTheFirstAndLastLayerAreSwitched() {
        LNode[] inports = layer(2);
        LNode[] middle = layer(2);
        LNode[] last = layer(2);
        // Only the nodes of the first layer get the FIRST_SEPARATE constraint.
        Arrays.stream(inports).forEach(n -> n.setProperty(LayeredOptions.LAYERING_LAYER_CONSTRAINT, LayerConstraint.FIRST_SEPARATE));
        // The inport edges cross and so do the middle-to-last edges; the expected result swaps
        // only the inports and leaves the other two layers as built.
        edge(inports[0], middle[1]);
        edge(inports[1], middle[0]);
        edge(middle[0], last[1]);
        edge(middle[1], last[0]);

        // No type is given because only the first/last-layer reordering is called, not the sweep.
        new LayerSweepCrossingMinimizer(null).orderFirstAndLastSeparateLayer(graph);

        assertEquals(Arrays.asList(inports[1], inports[0]), nodesOf(0));
        assertEquals(Arrays.asList(middle), nodesOf(1));
        assertEquals(Arrays.asList(last), nodesOf(2));
    }
}

package com.pelnotra.MoRe_elk.alg.common.nodespacing;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraphAdapters.LGraphAdapter;

/**
 * Entry point to the calculations of node dimensions.
 */
public final class NodeDimensionCalculation {

    /**
     * Holds only static methods and is never instantiated.
     */
    private NodeDimensionCalculation() {
    }

    /**
     * Returns a calculator for the margins of the nodes of the adapted graph.
     *
     * @param adapter the adapted graph
     * @return the calculator
     */
    public static NodeMarginCalculator getNodeMarginCalculator(final LGraphAdapter adapter) {
        // Each call makes a new calculator, so excluding labels on one leaves the others
        // unaffected.
        return new NodeMarginCalculator(adapter);
    }
}

package com.pelnotra.MoRe_elk.alg.layered.graph.transform;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;

/**
 * Handles the conversion between the external graph representation and the internal one.
 * 
 */
public interface IGraphTransformer<T> {

    /**
     * Converts the external representation of the layered graph the layout algorithm is to analyze and modify
     * to the internal {@link LGraph} representation.
     * 
     * @param elkGraph the external ELK graph.
     * @return the corresponding layered graph.
     */
    LGraph importGraph(T elkGraph);

    /**
     * Transfers the laid out properties stored in the given {@link LGraph} to the external ELK graph
     * representation.
     * 
     * @param lgraph a layered graph.
     */
    void applyLayout(LGraph lgraph);

}

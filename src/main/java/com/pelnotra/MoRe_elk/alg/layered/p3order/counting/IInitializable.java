package com.pelnotra.MoRe_elk.alg.layered.p3order.counting;

/**
 * Common type of the parts that the layer sweep crossing minimizer runs on its current node
 * order: the crossing minimization heuristics and the port distributors. Each of them works on
 * the order it is handed in each call and keeps no state from earlier calls that needs to be set
 * up first.
 */
public interface IInitializable {
}

package com.pelnotra.MoRe_elk.alg.layered.options;

/**
 * Strategies for the node placement problem. Note that the enum constants must
 * be in the order in which the alignments are tried.
 * @see NodePlacementStrategy
 * @see BKNodePlacer
 */
public enum FixedAlignment {

    /** No fixed alignment for the node placer. Node alignment is chosen using 
     * shortest edge heuristics. */
    NONE,
    /** Fixed alignment for the node placer. Nodes will be aligned with the up-left bendpoints. */
    LEFTUP, 
    /** Fixed alignment for the node placer. Nodes will be aligned with the up-right
     * bendpoints. */
    RIGHTUP,
    /** Fixed alignment for the node placer. Nodes will be aligned with the bottom-left bendpoints. */
    LEFTDOWN,
    /** Fixed alignment for the node placer. Nodes will be aligned with the bottom-right
     * bendpoints. */
    RIGHTDOWN,
    /** Specific fixed alignment mode for the node placer. Runs the brandes and kopf for each bendpoint
     * and gets a horizontal position assignment for each node. Uses the average balanced position as 
     * the common horizontal position assignment to each node.*/
    BALANCED;
}

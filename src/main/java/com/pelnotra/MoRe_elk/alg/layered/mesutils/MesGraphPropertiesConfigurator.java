/*
 * Writes layered-algorithm options onto any property holder. Cycle breaking, layering and, in
 * interactive mode, crossing minimization and hyperedge merge length depend on the interactive
 * flag. Node placement, spacing bounds, thoroughness, greedy-switch threshold, node-height
 * adjustment and logging are set in both modes, from the constants below and the two flags. The
 * two groups write disjoint keys, so their call order does not change the result.
 */
package com.pelnotra.MoRe_elk.alg.layered.mesutils;

import com.pelnotra.MoRe_elk.alg.layered.options.CrossingMinimizationStrategy;
import com.pelnotra.MoRe_elk.alg.layered.options.CycleBreakingStrategy;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeringStrategy;
import com.pelnotra.MoRe_elk.alg.layered.options.NodePlacementStrategy;
import com.pelnotra.MoRe_elk.graph.properties.IPropertyHolder;

public final class MesGraphPropertiesConfigurator {

    // Options in mode independent graph properties
    public static final double SPACING_NODE_NODE = 6;
    /**
     * Lower and upper bounds, 15 and 40, for the adaptive spacing between layers used for
     * edge-edge and edge-node gaps.
     */
    public static final double SPACING_EDGE_EDGE_OR_EDGE_NODE_BETWEEN_LAYERS_ADAPTIVE_LOWER_BOUND = 15;
    public static final double SPACING_EDGE_EDGE_OR_EDGE_NODE_BETWEEN_LAYERS_ADAPTIVE_UPPER_BOUND = 40;
    public static final int THOROUGHNESS = 300;
    public static final double CROSSING_MINIMIZATION_HIERARCHICAL_SWEEPINESS = -2;
    /**
     * A threshold of 0 is passed unchanged as the greedy-switch activation threshold.
     */
    public static final int CROSSING_MINIMIZATION_GREEDY_SWITCH_ACTIVATION_THRESHOLD = 0;

    // Options in mode dependent graph properties
    public static final int MINIMUM_HYPEREDGE_DUMMY_MERGE_LENGTH_INTERACTIVE = 1;

    private MesGraphPropertiesConfigurator() {
    }

    /**
     * Sets the mode-dependent options first, then the mode-independent ones. adjustNodeHeights and
     * loggingEnabled are stored as given.
     */
    public static void setGraphProperties(IPropertyHolder graph, boolean isInteractiveMode, boolean adjustNodeHeights,
            boolean loggingEnabled) {
        setModeDependentGraphProperties(graph, isInteractiveMode);
        setModeIndependentGraphProperties(graph, adjustNodeHeights, loggingEnabled);
    }

    private static void setModeDependentGraphProperties(IPropertyHolder graph, boolean isInteractiveMode) {
        // Interactive mode sets all four strategy-related options. Non-interactive mode sets only
        // cycle breaking to NONE and layering to MES_MORE, leaving crossing minimization and merge
        // length as they already are on the holder.
        if (isInteractiveMode) {
            graph.setProperty(LayeredOptions.CYCLE_BREAKING_STRATEGY, CycleBreakingStrategy.INTERACTIVE);
            graph.setProperty(LayeredOptions.LAYERING_STRATEGY, LayeringStrategy.INTERACTIVE);
            graph.setProperty(LayeredOptions.CROSSING_MINIMIZATION_STRATEGY,
                    CrossingMinimizationStrategy.INTERACTIVE);
            graph.setProperty(LayeredOptions.MINIMUM_HYPEREDGE_MERGE_LENGTH,
                    MINIMUM_HYPEREDGE_DUMMY_MERGE_LENGTH_INTERACTIVE);
        } else {
            graph.setProperty(LayeredOptions.CYCLE_BREAKING_STRATEGY, CycleBreakingStrategy.NONE);
            graph.setProperty(LayeredOptions.LAYERING_STRATEGY, LayeringStrategy.MES_MORE);
        }
    }

    private static void setModeIndependentGraphProperties(IPropertyHolder graph, boolean adjustNodeHeights,
            boolean loggingEnabled) {
        graph.setProperty(LayeredOptions.ADJUST_NODE_HEIGHTS, adjustNodeHeights);
        // Node placement is MES_MORE in both modes, unlike layering, which is MES_MORE only in
        // non-interactive mode.
        graph.setProperty(LayeredOptions.NODE_PLACEMENT_STRATEGY, NodePlacementStrategy.MES_MORE);
        graph.setProperty(LayeredOptions.SPACING_NODE_NODE, SPACING_NODE_NODE);
        graph.setProperty(LayeredOptions.SPACING_EDGE_EDGE_OR_EDGE_NODE_BETWEEN_LAYERS_ADAPTIVE_LOWER_BOUND,
                SPACING_EDGE_EDGE_OR_EDGE_NODE_BETWEEN_LAYERS_ADAPTIVE_LOWER_BOUND);
        graph.setProperty(LayeredOptions.SPACING_EDGE_EDGE_OR_EDGE_NODE_BETWEEN_LAYERS_ADAPTIVE_UPPER_BOUND,
                SPACING_EDGE_EDGE_OR_EDGE_NODE_BETWEEN_LAYERS_ADAPTIVE_UPPER_BOUND);
        graph.setProperty(LayeredOptions.THOROUGHNESS, THOROUGHNESS);
        graph.setProperty(LayeredOptions.CROSSING_MINIMIZATION_GREEDY_SWITCH_ACTIVATION_THRESHOLD,
                CROSSING_MINIMIZATION_GREEDY_SWITCH_ACTIVATION_THRESHOLD);
        graph.setProperty(LayeredOptions.ENABLE_LOGGING_MES_MORE, loggingEnabled);
    }
}

package com.pelnotra.MoRe_elk.alg.layered.options;

import com.pelnotra.MoRe_elk.core.math.ElkMargin;
import com.pelnotra.MoRe_elk.core.math.KVectorChain;
import com.pelnotra.MoRe_elk.core.options.Alignment;
import com.pelnotra.MoRe_elk.core.options.CoreOptions;
import com.pelnotra.MoRe_elk.core.options.PortConstraints;
import com.pelnotra.MoRe_elk.graph.properties.IProperty;
import com.pelnotra.MoRe_elk.graph.properties.Property;

/**
 * Options of the layered layout. They are set on the input graph or its nodes and edges and are
 * carried over to the layered graph. Where the graph configurator always sets an option, its
 * default is the value the configurator uses outside the interactive mode.
 */
public final class LayeredOptions {

    /**
     * Option ids start with this prefix, and none of them continues with "internal.", the segment
     * the internal properties add. PORT_CONSTRAINTS reuses the core option object, so its id is
     * the one CoreOptions gives it.
     */
    private static final String PREFIX = "com.pelnotra.MoRe_elk.layered.";

    /**
     * Holds only constants and is never instantiated.
     */
    private LayeredOptions() {
    }

    /** Whether the heights of selected nodes are adjusted to their connected nodes before node placement. */
    public static final IProperty<Boolean> ADJUST_NODE_HEIGHTS = new Property<>(PREFIX + "adjustNodeHeights", false);

    /** Horizontal alignment of a node within its layer. */
    public static final IProperty<Alignment> ALIGNMENT = new Property<>(PREFIX + "alignment", Alignment.LEFT);

    /** Whether a node is a comment box. */
    public static final IProperty<Boolean> COMMENT_BOX = new Property<>(PREFIX + "commentBox", false);

    /** Graph size from which greedy switching is activated. */
    public static final IProperty<Integer> CROSSING_MINIMIZATION_GREEDY_SWITCH_ACTIVATION_THRESHOLD =
            new Property<>(PREFIX + "crossingMinimization.greedySwitch.activationThreshold", 0);

    /**
     * Greedy switching after the heuristic crossing minimization and for the port blocks of the first
     * and last layer; {@link GreedySwitchType#OFF} turns both off.
     */
    public static final IProperty<GreedySwitchType> CROSSING_MINIMIZATION_GREEDY_SWITCH_TYPE =
            new Property<>(PREFIX + "crossingMinimization.greedySwitch.type", GreedySwitchType.TWO_SIDED);

    /** The crossing minimization phase. */
    public static final IProperty<CrossingMinimizationStrategy> CROSSING_MINIMIZATION_STRATEGY =
            new Property<>(PREFIX + "crossingMinimization.strategy", CrossingMinimizationStrategy.MES_MORE);

    /** The cycle breaking phase; {@link CycleBreakingStrategy#NONE} skips it. */
    public static final IProperty<CycleBreakingStrategy> CYCLE_BREAKING_STRATEGY =
            new Property<>(PREFIX + "cycleBreaking.strategy", CycleBreakingStrategy.NONE);

    /** Whether the phases log their progress and run times. */
    public static final IProperty<Boolean> ENABLE_LOGGING_MES_MORE = new Property<>(PREFIX + "enableLoggingMesMore", false);

    /** Points of an edge where it meets other edges of the same hyperedge. */
    public static final IProperty<KVectorChain> JUNCTION_POINTS =
            Property.withDefaultSupplier(PREFIX + "junctionPoints", KVectorChain::new);

    /** Layer a node is bound to. */
    public static final IProperty<LayerConstraint> LAYERING_LAYER_CONSTRAINT =
            new Property<>(PREFIX + "layering.layerConstraint", LayerConstraint.NONE);

    /** The layering phase. */
    public static final IProperty<LayeringStrategy> LAYERING_STRATEGY =
            new Property<>(PREFIX + "layering.strategy", LayeringStrategy.MES_MORE);

    /** Minimum number of layers over which neighbouring long edge dummies are merged. */
    public static final IProperty<Integer> MINIMUM_HYPEREDGE_MERGE_LENGTH =
            new Property<>(PREFIX + "minimumHyperedgeMergeLength", 2);

    /** The node placement phase. */
    public static final IProperty<NodePlacementStrategy> NODE_PLACEMENT_STRATEGY =
            new Property<>(PREFIX + "nodePlacement.strategy", NodePlacementStrategy.MES_MORE);

    /** Constraints on the placement of a node's ports; the same option as the core one. */
    public static final IProperty<PortConstraints> PORT_CONSTRAINTS = CoreOptions.PORT_CONSTRAINTS;

    /** Smallest spacing between edges, or edges and nodes, between two layers. */
    public static final IProperty<Double> SPACING_EDGE_EDGE_OR_EDGE_NODE_BETWEEN_LAYERS_ADAPTIVE_LOWER_BOUND =
            new Property<>(PREFIX + "spacing.edgeEdgeOrEdgeNodeBetweenLayers.adaptiveLowerBound", 15.0);

    /** Largest spacing between edges, or edges and nodes, between two layers. */
    public static final IProperty<Double> SPACING_EDGE_EDGE_OR_EDGE_NODE_BETWEEN_LAYERS_ADAPTIVE_UPPER_BOUND =
            new Property<>(PREFIX + "spacing.edgeEdgeOrEdgeNodeBetweenLayers.adaptiveUpperBound", 40.0);

    /** Smallest vertical spacing between two nodes of one layer. */
    public static final IProperty<Double> SPACING_MIN_NODE_NODE_Y = new Property<>(PREFIX + "spacing.minNodeNodeY", 5.0);

    /** Vertical spacing between two nodes of one layer. */
    public static final IProperty<Double> SPACING_NODE_NODE = new Property<>(PREFIX + "spacing.nodeNode", 6.0);

    /** Horizontal spacing between the nodes of two neighbouring layers. */
    public static final IProperty<Double> SPACING_NODE_NODE_BETWEEN_LAYERS =
            new Property<>(PREFIX + "spacing.nodeNodeBetweenLayers", 20.0);

    /** Space kept above and below external port nodes. */
    public static final IProperty<ElkMargin> SPACING_PORTS_SURROUNDING =
            Property.withDefaultSupplier(PREFIX + "spacing.portsSurrounding", ElkMargin::new);

    /** How much effort the crossing minimization spends. */
    public static final IProperty<Integer> THOROUGHNESS = new Property<>(PREFIX + "thoroughness", 300);
}

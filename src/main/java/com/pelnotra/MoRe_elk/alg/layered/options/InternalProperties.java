package com.pelnotra.MoRe_elk.alg.layered.options;

import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.util.Pair;
import com.pelnotra.MoRe_elk.graph.properties.IProperty;
import com.pelnotra.MoRe_elk.graph.properties.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Properties that the layered layout sets and reads on its own graph elements while it runs.
 */
public final class InternalProperties {

    /**
     * Every id here starts with this prefix, which is the LayeredOptions prefix followed by
     * "internal.", so none of these ids equals an id declared there.
     */
    private static final String PREFIX = "com.pelnotra.MoRe_elk.layered.internal.";

    /**
     * Holds only constants and is never instantiated.
     */
    private InternalProperties() {
    }

    /** Comment boxes attached below a node; {@code null} when there are none. */
    public static final IProperty<List<LNode>> BOTTOM_COMMENTS = new Property<>(PREFIX + "bottomComments");

    /** Set on the graph when edges were reversed to break cycles. */
    public static final IProperty<Boolean> CYCLIC = new Property<>(PREFIX + "cyclic", false);

    /** Ids of the feedback loops an edge or node belongs to. */
    public static final IProperty<List<Integer>> FEEDBACK_LOOP_IDS =
            Property.withDefaultSupplier(PREFIX + "feedbackLoopIds", ArrayList::new);

    /** Makes the heuristic crossing minimization always use the node relative port distributor. */
    public static final IProperty<Boolean> FORCE_NODE_RELATIVE_PORT_DISTRIBUTOR =
            new Property<>(PREFIX + "forceNodeRelativePortDistributor", false);

    /** Whether a node is to be the top or bottom node of its layer. */
    public static final IProperty<InLayerConstraint> IN_LAYER_CONSTRAINT =
            new Property<>(PREFIX + "inLayerConstraint", InLayerConstraint.NONE);

    /** On a long edge dummy: the source port of the edge it was split from. */
    public static final IProperty<LPort> LONG_EDGE_SOURCE = new Property<>(PREFIX + "longEdgeSource");

    /** On a long edge dummy: the target port of the edge it was split from. */
    public static final IProperty<LPort> LONG_EDGE_TARGET = new Property<>(PREFIX + "longEdgeTarget");

    /** Stops the layout after crossing minimization, once the statistics of every component are taken. */
    public static final IProperty<Boolean> MES_P3_NEW_OLD_TRAINING_MODE =
            new Property<>(PREFIX + "mesP3NewOldTrainingMode", false);

    /** Statistics of the crossing minimization problems, one entry per component. */
    public static final IProperty<List<Pair<Map<String, Double>, String>>> MES_P3_NEW_OLD_TRAINING_MODE_STATS =
            Property.withDefaultSupplier(PREFIX + "mesP3NewOldTrainingModeStats", ArrayList::new);

    /** Position of a node in the model's order; absent when the order is unknown. */
    public static final IProperty<Integer> MODEL_ORDER = new Property<>(PREFIX + "modelOrder");

    /** Set on the input graph when the node placement fell back to the heuristic. */
    public static final IProperty<Boolean> OLD_P4_USED = new Property<>(PREFIX + "oldP4Used", false);

    /** Set on a node whose orientation was switched. */
    public static final IProperty<Boolean> ORIENTATION_WAS_ADJUSTED = new Property<>(PREFIX + "orientationWasAdjusted", false);

    /** The element that a graph element was created from or stands for. */
    public static final IProperty<Object> ORIGIN = new Property<>(PREFIX + "origin");

    /** Position a top port of a wide node had before the node was split. */
    public static final IProperty<KVector> ORIGINAL_PORT_POSITION = new Property<>(PREFIX + "originalPortPosition");

    /** On a north or south port: the dummy node that stands for it in the layer. */
    public static final IProperty<LNode> PORT_DUMMY = new Property<>(PREFIX + "portDummy");

    /** Set on an edge that was reversed; the reversal is undone after edge routing. */
    public static final IProperty<Boolean> REVERSED = new Property<>(PREFIX + "reversed", false);

    /** Spacings of the graph. */
    public static final IProperty<Spacings> SPACINGS = new Property<>(PREFIX + "spacings");

    /** Set on the ports that connect the dummies of a split wide node. */
    public static final IProperty<Boolean> WIDE_NODE_INNER_PORT = new Property<>(PREFIX + "wideNodeInnerPort", false);

    /** Comment boxes attached above a node; {@code null} when there are none. */
    public static final IProperty<List<LNode>> TOP_COMMENTS = new Property<>(PREFIX + "topComments");

    /** Set on a node whose width was corrected. */
    public static final IProperty<Boolean> WIDTH_WAS_ADJUSTED = new Property<>(PREFIX + "widthWasAdjusted", false);
}

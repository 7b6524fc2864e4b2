package com.pelnotra.MoRe_elk.core.options;

import java.util.Collections;
import java.util.EnumSet;

import com.pelnotra.MoRe_elk.graph.properties.IProperty;
import com.pelnotra.MoRe_elk.graph.properties.Property;

/**
 * Layout options that are not specific to one layout algorithm.
 */
public final class CoreOptions {

    /**
     * Holds only constants and is never instantiated.
     */
    private CoreOptions() {
    }

    /** Where edge labels are placed along their edge. */
    public static final IProperty<EdgeLabelPlacement> EDGE_LABELS_PLACEMENT =
            new Property<>("com.pelnotra.MoRe_elk.edgeLabels.placement", EdgeLabelPlacement.CENTER);

    /** The Simulink block parameters of a node; empty for a node that has none. */
    public static final IProperty<MesBlockParametersMap> MES_BLOCK_PARAMETERS_MAP =
            new Property<>("com.pelnotra.MoRe_elk.mesBlockParametersMap", new MesBlockParametersMap(Collections.emptyMap()));

    /** Placement of node labels; labels that have none may be merged into their node. */
    public static final IProperty<Object> NODE_LABELS_PLACEMENT = new Property<>("com.pelnotra.MoRe_elk.nodeLabels.placement");

    /** What the size of a node must take into account. */
    public static final IProperty<EnumSet<SizeConstraint>> NODE_SIZE_CONSTRAINTS = Property.withDefaultSupplier(
            "com.pelnotra.MoRe_elk.nodeSize.constraints", () -> EnumSet.noneOf(SizeConstraint.class));

    /** Constraints on the placement of a node's ports. */
    public static final IProperty<PortConstraints> PORT_CONSTRAINTS = new Property<>("com.pelnotra.MoRe_elk.portConstraints");

    /** Spacing between two edges. */
    public static final IProperty<Double> SPACING_EDGE_EDGE = new Property<>("com.pelnotra.MoRe_elk.spacing.edgeEdge", 10.0);

    /** Spacing between an edge and a node. */
    public static final IProperty<Double> SPACING_EDGE_NODE = new Property<>("com.pelnotra.MoRe_elk.spacing.edgeNode", 10.0);
}

package com.pelnotra.MoRe_elk.alg.layered.graph;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.options.LayerConstraint;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.alg.layered.options.Spacings;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.options.CoreOptions;
import com.pelnotra.MoRe_elk.core.options.MesBlockParametersMap;
import com.pelnotra.MoRe_elk.core.options.PortSide;
import com.pelnotra.MoRe_elk.core.util.Pair;
import com.pelnotra.MoRe_elk.graph.ElkNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A node of the layered graph: a Simulink block or one of the dummy nodes the layout inserts
 * (long-edge dummies, wide-node dummies, north/south-port dummies).
 * <p>
 * Queries named "true" treat all wide-node dummies of one split node as that node: they look at
 * the ports of all its dummies except the inner ports that chain the dummies together.
 * The Simulink block parameters are read from the node's own
 * {@link CoreOptions#MES_BLOCK_PARAMETERS_MAP}, which the import copies from the ElkNode and
 * {@code copyProperties} passes on to wide-node dummies.
 */
public final class LNode extends LShape {

    /**
     * Fixed serialization id of layered nodes.
     */
    private static final long serialVersionUID = -4272570519129722541L;

    /** Block types whose blocks are Simulink delays. */
    private static final List<String> DELAY_BLOCK_TYPES = Arrays.asList("UnitDelay", "Delay");
    /** Block types of the port blocks of a subsystem. */
    private static final List<String> PORT_BLOCK_TYPES = Arrays.asList("Inport", "InportShadow", "Outport");

    /** The kinds of nodes of the layered graph. */
    public enum NodeType {
        /** A block of the diagram. */
        NORMAL,
        /** A dummy in each layer that a long edge crosses. */
        LONG_EDGE,
        /** A dummy standing for a port of an external port of the graph. */
        EXTERNAL_PORT,
        /** A dummy standing for a north or south port of a node, placed in the node's layer. */
        NORTH_SOUTH_PORT,
        /** One of the dummies a wide node is split into. */
        WIDE_NODE
    }

    private final LGraph graph;
    private Layer layer;
    private NodeType type = NodeType.NORMAL;
    private final List<LPort> ports = Lists.newArrayList();
    private final List<LLabel> labels = Lists.newArrayList();
    private final LMargin margin = new LMargin();
    private final LMargin labelMargin = new LMargin();
    /** For a wide-node dummy: the node it was split from. */
    private LNode originalWideNode;
    /** For a split wide node: its dummies from left to right; dummies share this list. */
    private List<LNode> wideNodeDummies = Lists.newArrayList();
    /** For a node made of several stacked nodes: those nodes from top to bottom. */
    private final List<LNode> combinedNodes = Lists.newArrayList();
    private Component component;
    private boolean singleFlippedNodeInFeedbackLoop;

    /**
     * Creates a node of the given graph; it is in no layer yet.
     *
     * @param graph the graph the node belongs to
     */
    public LNode(final LGraph graph) {
        // The node is not added to the graph's layerless list; the caller places it.
        this.graph = graph;
    }

    // ------------------------------------------------------------------ plain data

    public LGraph getGraph() {
        return graph;
    }

    public NodeType getType() {
        return type;
    }

    public void setType(final NodeType type) {
        this.type = type;
    }

    /** The graphs here are flat subsystems, so no node holds a nested graph. */
    public LGraph getNestedGraph() {
        // This always returns null.
        return null;
    }

    public List<LLabel> getLabels() {
        return labels;
    }

    /** The space around the node that its ports and labels take, filled by the margin calculator. */
    public LMargin getMargin() {
        return margin;
    }

    /** How far the node was enlarged on each side to hold its merged labels. */
    public LMargin getLabelMargin() {
        return labelMargin;
    }

    /**
     * The node is also appended to the component's node list, so the component must not be null.
     */
    public void setComponent(final Component component) {
        this.component = component;
        component.getNodes().add(this);
    }

    public boolean isCommentBox() {
        // The property is unboxed, so it must yield a value (its default when unset). A null would
        // throw.
        return getProperty(LayeredOptions.COMMENT_BOX);
    }

    /** The ElkNode this node was imported from, or {@code null} for nodes the layout created. */
    public ElkNode getOrigin() {
        // Nodes whose origin is not an ElkNode also give null.
        Object origin = getProperty(InternalProperties.ORIGIN);
        return origin instanceof ElkNode ? (ElkNode) origin : null;
    }

    public boolean isSingleFlippedNodeInFeedbackLoop() {
        return singleFlippedNodeInFeedbackLoop;
    }

    public void setIsSingleFlippedNodeInFeedbackLoop(final boolean flipped) {
        this.singleFlippedNodeInFeedbackLoop = flipped;
    }

    // ------------------------------------------------------------------ layer

    public Layer getLayer() {
        return layer;
    }

    /**
     * Moves the node to the end of the given layer's node list; {@code null} only removes it from
     * its current layer.
     */
    public void setLayer(final Layer newLayer) {
        moveToLayer(newLayer, -1);
    }

    /** Moves the node to the given position of the given layer's node list. */
    public void setLayer(final int index, final Layer newLayer) {
        moveToLayer(newLayer, index);
    }

    private void moveToLayer(final Layer newLayer, final int index) {
        // The node leaves its old layer before it is inserted. For a move within one layer, the
        // index therefore refers to the list without the node. Example: in [a, b, c], moving b to
        // index 2 gives [a, c, b].
        if (layer != null) {
            layer.getNodes().remove(this);
        }
        layer = newLayer;
        if (newLayer != null) {
            if (index < 0) {
                newLayer.getNodes().add(this);
            } else {
                // The index must lie between 0 and the size of the list after removal, or add
                // throws.
                newLayer.getNodes().add(index, this);
            }
        }
    }

    /** The node's position in its layer, or -1 without a layer. */
    public int getIndex() {
        // This is a linear search through the layer's node list.
        return layer == null ? -1 : layer.getNodes().indexOf(this);
    }

    /** The nodes of this node's layer, this node included. */
    public List<LNode> getNodesInLayer() {
        // The result is a copy. A layerless node gets a list holding only itself.
        return layer == null ? Lists.newArrayList(this) : new ArrayList<>(layer.getNodes());
    }

    public LNode getUpperNeighbor() {
        int ix = getIndex();
        // ix > 0 also means the node has a layer.
        return ix > 0 ? layer.getNodes().get(ix - 1) : null;
    }

    public LNode getLowerNeighbor() {
        int ix = getIndex();
        // ix >= 0 excludes layerless nodes before the layer is used.
        return ix >= 0 && ix < layer.getNodes().size() - 1 ? layer.getNodes().get(ix + 1) : null;
    }

    public boolean hasUpperNeighbor() {
        return getUpperNeighbor() != null;
    }

    /** Whether this node lies in the layer right after (forward) or right before the other node's. */
    public boolean isOneLayerNextTo(final LNode other, final boolean forward) {
        // Both nodes need a layer; otherwise the result is false.
        return layer != null && other.getLayer() != null
                && layer.getIndex() == other.getLayer().getIndex() + (forward ? 1 : -1);
    }

    // ------------------------------------------------------------------ distances to the lower neighbour

    /** The current distance from this node's top to its lower neighbour's top. */
    public double getTopTopDistanceToLowerNeighbor() {
        // A lower neighbour is required; on the bottom node this throws.
        return getLowerNeighbor().getPosition().y - getPosition().y;
    }

    /** The smallest allowed top-top distance: the node's height and the minimal spacing. */
    public double getMinTopTopDistanceToLowerNeighbor() {
        // Example: height 20 and a minimal spacing of 10 give 30. Stacked long-edge dummies of one
        // signal give 0.
        return canHaveZeroDistanceToLowerNeighbor() ? 0
                : getSize().y + graph.getProperty(LayeredOptions.SPACING_MIN_NODE_NODE_Y);
    }

    /** The wanted top-top distance: the node's height and the vertical spacing of the two nodes. */
    public double getPreferredTopTopDistanceToLowerNeighbor() {
        Spacings spacings = graph.getProperty(InternalProperties.SPACINGS);
        // The plain node spacing is the fallback when no Spacings object is set on the graph.
        double spacing = spacings != null ? spacings.getVerticalSpacing(this, getLowerNeighbor())
                : graph.getProperty(LayeredOptions.SPACING_NODE_NODE);
        return getSize().y + spacing;
    }

    /** Two long-edge dummies of the same signal may lie on top of each other. */
    public boolean canHaveZeroDistanceToLowerNeighbor() {
        LNode lower = getLowerNeighbor();
        LPort source = getProperty(InternalProperties.LONG_EDGE_SOURCE);
        // The same source port, compared by identity, marks two dummies of one signal. A missing
        // source never matches.
        return isLongEdge() && lower != null && lower.isLongEdge() && source != null
                && source == lower.getProperty(InternalProperties.LONG_EDGE_SOURCE);
    }

    // ------------------------------------------------------------------ ports

    /** The live port list; {@link LPort#setNode(LNode)} keeps it up to date. */
    public List<LPort> getPorts() {
        return ports;
    }

    public Iterable<LPort> getPorts(final PortSide side) {
        // The result is a new list, so changing it does not change the node's ports.
        return getPortsAsList(side);
    }

    public List<LPort> getPortsAsList(final PortSide side) {
        return getPortsAsStream(side).collect(Collectors.toList());
    }

    public Stream<LPort> getPortsAsStream(final PortSide side) {
        return ports.stream().filter(p -> p.getSide() == side);
    }

    public Stream<LPort> getPortsWithEdgesAsStream(final PortSide side) {
        return getPortsAsStream(side).filter(LPort::hasEdges);
    }

    /** The ports of one side in the order of the port list (clockwise once the list is sorted). */
    public List<LPort> getPortSideView(final PortSide side) {
        return getPortsAsList(side);
    }

    /** Brings the port list into side order (north, east, south, west), keeping the order within a side. */
    public void cachePortSides() {
        // List.sort is stable, so ports keep their relative order within a side. The sides follow
        // the order of the PortSide constants.
        ports.sort(Comparator.comparingInt(p -> p.getSide().ordinal()));
    }

    public List<LPort> getPortsSortedTopToBottom(final PortSide side) {
        return sortedTopToBottom(getPortsAsStream(side));
    }

    private static List<LPort> sortedTopToBottom(final Stream<LPort> portStream) {
        // Ports at the same y are ordered by x.
        return portStream.sorted(Comparator.<LPort>comparingDouble(p -> p.getPosition().y)
                .thenComparingDouble(p -> p.getPosition().x)).collect(Collectors.toList());
    }

    public boolean hasNorthSouthPort() {
        return ports.stream().anyMatch(p -> p.getSide() == PortSide.NORTH || p.getSide() == PortSide.SOUTH);
    }

    /** The topmost port of the side that has an edge, or {@code null}. */
    public LPort getHighestPortWithEdge(final PortSide side) {
        List<LPort> sorted = sortedTopToBottom(getPortsWithEdgesAsStream(side));
        return sorted.isEmpty() ? null : sorted.get(0);
    }

    /** The lowest port of the side that has an edge, or {@code null}. */
    public LPort getLowestPortWithEdge(final PortSide side) {
        List<LPort> sorted = sortedTopToBottom(getPortsWithEdgesAsStream(side));
        return sorted.isEmpty() ? null : sorted.get(sorted.size() - 1);
    }

    public int getNumWestPorts() {
        return getPortsAsList(PortSide.WEST).size();
    }

    /** The ports of the node that connect to the given node: the ports at that node, not at this one. */
    public List<LPort> getConnectedPortsAt(final LNode connectedNode) {
        // When the given node is this node, the ports of its self-loops are returned.
        return getEdges().stream().flatMap(e -> Stream.of(e.getSource(), e.getTarget()))
                .filter(p -> p.getNode() == connectedNode).distinct().collect(Collectors.toList());
    }

    // ------------------------------------------------------------------ edges and neighbours

    public Iterable<LEdge> getIncomingEdges() {
        return getIncomingEdgesAsList();
    }

    public List<LEdge> getIncomingEdgesAsList() {
        return ports.stream().flatMap(p -> p.getIncomingEdges().stream()).collect(Collectors.toList());
    }

    public Iterable<LEdge> getOutgoingEdges() {
        return getOutgoingEdgesAsList();
    }

    public List<LEdge> getOutgoingEdgesAsList() {
        return ports.stream().flatMap(p -> p.getOutgoingEdges().stream()).collect(Collectors.toList());
    }

    public boolean hasOutgoingEdges() {
        return ports.stream().anyMatch(p -> !p.getOutgoingEdges().isEmpty());
    }

    /** All edges at the node, each once; a copy, so edges may be reconnected while it is walked. */
    public List<LEdge> getEdges() {
        // A self-loop appears in both lists; distinct() keeps it once.
        return Stream.concat(getIncomingEdgesAsList().stream(), getOutgoingEdgesAsList().stream())
                .distinct().collect(Collectors.toList());
    }

    public Iterable<LEdge> getConnectedEdges() {
        return getEdges();
    }

    /** The outgoing edges (forward) or the incoming edges. */
    public List<LEdge> getEdges(final boolean forward) {
        return forward ? getOutgoingEdgesAsList() : getIncomingEdgesAsList();
    }

    public List<LEdge> getOutgoingEdgesTo(final LNode target) {
        return getOutgoingEdgesAsList().stream().filter(e -> e.getTargetNode() == target)
                .collect(Collectors.toList());
    }

    /** The edges between this node and the other one, in either direction. */
    public List<LEdge> getEdgesConnectedWith(final LNode other) {
        return getEdges().stream().filter(e -> e.getSourceNode() == other || e.getTargetNode() == other)
                .collect(Collectors.toList());
    }

    /** The target nodes (forward) or source nodes of the node's edges, each once. */
    public List<LNode> getConnectedNodes(final boolean forward) {
        return forward ? getTargetNodes() : getSourceNodes();
    }

    public List<LNode> getSourceNodes() {
        return getIncomingEdgesAsList().stream().map(LEdge::getSourceNode).distinct()
                .collect(Collectors.toList());
    }

    public List<LNode> getTargetNodes() {
        return getOutgoingEdgesAsList().stream().map(LEdge::getTargetNode).distinct()
                .collect(Collectors.toList());
    }

    public boolean allOutgoingEdgesArePartOfFeedbackLoops() {
        // This is true for a node without outgoing edges. Every outgoing edge needs a non-null
        // FEEDBACK_LOOP_IDS.
        return getOutgoingEdgesAsList().stream()
                .allMatch(e -> !e.getProperty(InternalProperties.FEEDBACK_LOOP_IDS).isEmpty());
    }

    /** Whether both nodes belong to at least one common feedback loop. */
    public boolean isInSameFeedbackLoopAs(final LNode other) {
        // Both nodes need non-null FEEDBACK_LOOP_IDS collections, or disjoint throws.
        return !Collections.disjoint(getProperty(InternalProperties.FEEDBACK_LOOP_IDS),
                other.getProperty(InternalProperties.FEEDBACK_LOOP_IDS));
    }

    // ------------------------------------------------------------------ node types

    public boolean isLongEdge() {
        return type == NodeType.LONG_EDGE;
    }

    /** Whether the node is one of the dummies a wide node was split into. */
    public boolean isWideNode() {
        return type == NodeType.WIDE_NODE;
    }

    public boolean isNorthSouthDummy() {
        return type == NodeType.NORTH_SOUTH_PORT;
    }

    /** For a north/south-port dummy: the port of the owning node it stands for, or {@code null}. */
    public LPort getOriginPort() {
        // The first port whose ORIGIN is an LPort decides. Other ORIGIN values are skipped.
        return ports.stream().map(p -> p.getProperty(InternalProperties.ORIGIN))
                .filter(o -> o instanceof LPort).map(o -> (LPort) o).findFirst().orElse(null);
    }

    public boolean isNorthSouthDummyForNorthPort() {
        LPort originPort = isNorthSouthDummy() ? getOriginPort() : null;
        return originPort != null && originPort.getSide() == PortSide.NORTH;
    }

    /** The dummies that stand for this node's north and south ports. */
    public List<LNode> getNorthSouthPortDummies() {
        // Ports without a dummy are skipped. Several ports pointing to one dummy give it once.
        return ports.stream().map(p -> p.getProperty(InternalProperties.PORT_DUMMY))
                .filter(d -> d != null).distinct().collect(Collectors.toList());
    }

    public boolean isFirstSeparate() {
        return getProperty(LayeredOptions.LAYERING_LAYER_CONSTRAINT) == LayerConstraint.FIRST_SEPARATE;
    }

    public boolean isLastSeparate() {
        return getProperty(LayeredOptions.LAYERING_LAYER_CONSTRAINT) == LayerConstraint.LAST_SEPARATE;
    }

    public boolean isSeparate() {
        return isFirstSeparate() || isLastSeparate();
    }

    // ------------------------------------------------------------------ combined nodes

    /** The nodes this node was combined from, top to bottom; empty for other nodes. */
    public List<LNode> getCombinedNodes() {
        return combinedNodes;
    }

    public List<LNode> getCombinedNodesOrNodeItself() {
        // For a combined node this returns the live list; otherwise it returns a fresh one-element
        // list.
        return isCombined() ? combinedNodes : Lists.newArrayList(this);
    }

    public boolean isCombined() {
        return !combinedNodes.isEmpty();
    }

    // ------------------------------------------------------------------ Simulink block parameters

    /** A Simulink block parameter of the node, or {@code null} if the block has none of that name. */
    public String getMesBlockParam(final String name) {
        MesBlockParametersMap params = getProperty(CoreOptions.MES_BLOCK_PARAMETERS_MAP);
        // A node without a parameter map has no parameters, so this gives null.
        return params == null ? null : params.getParam(name);
    }

    /**
     * Sets a block parameter on this node only: the node gets its own copy of the parameters, so
     * the ElkNode and other nodes sharing the map keep theirs.
     */
    public void setMesBlockParam(final String name, final String value) {
        MesBlockParametersMap params = getProperty(CoreOptions.MES_BLOCK_PARAMETERS_MAP);
        // The parameter map is copied, so a map shared with the ElkNode or the wide-node dummies
        // stays unchanged.
        Map<String, String> copy = params == null ? new HashMap<>() : new HashMap<>(params.getMap());
        copy.put(name, value);
        setProperty(CoreOptions.MES_BLOCK_PARAMETERS_MAP, new MesBlockParametersMap(copy));
    }

    public boolean isOfMesBlockType(final String blockType) {
        // blockType must not be null. A node without a BlockType is of no type.
        return blockType.equals(getMesBlockParam("BlockType"));
    }

    public boolean isDelayNode() {
        // A missing BlockType (null) matches neither list.
        return DELAY_BLOCK_TYPES.contains(getMesBlockParam("BlockType"));
    }

    public boolean isPortBlockNode() {
        return PORT_BLOCK_TYPES.contains(getMesBlockParam("BlockType"));
    }

    /** The number of a port block (its "Port" parameter). */
    public int getPortBlockNumber() {
        // A missing or non-numeric Port parameter throws NumberFormatException.
        return Integer.parseInt(getMesBlockParam("Port"));
    }

    /**
     * The library block the node is linked to ("ReferenceBlock"), or {@code null} if the block is
     * not a library link; nodes with equal links are copies of one library block.
     */
    public String getLink() {
        String reference = getMesBlockParam("ReferenceBlock");
        // An empty ReferenceBlock, or LinkStatus "none", counts as no link.
        return reference == null || reference.isEmpty() || "none".equals(getMesBlockParam("LinkStatus"))
                ? null : reference;
    }

    public boolean hasLink() {
        return getLink() != null;
    }

    /**
     * Whether this node is (the last dummy of) a Goto block and the other one (the first dummy of)
     * the From block reading the same tag.
     */
    public boolean isLastGotoWideNodeDummyWithFirstFromWideNodeDummy(final LNode other) {
        String tag = getMesBlockParam("GotoTag");
        // For an unsplit node the first and last dummy are the node itself, so plain Goto and From
        // blocks match too. A missing tag never matches.
        return isOfMesBlockType("Goto") && other.isOfMesBlockType("From") && tag != null
                && tag.equals(other.getMesBlockParam("GotoTag"))
                && this == getLastWideNodeDummy() && other == other.getFirstWideNodeDummy();
    }

    // ------------------------------------------------------------------ wide nodes

    public LNode getOriginalWideNode() {
        return originalWideNode;
    }

    public void setOriginalWideNode(final LNode originalWideNode) {
        this.originalWideNode = originalWideNode;
    }

    /**
     * The dummies of the split wide node, left to right: for a dummy those of its original node,
     * for a split node its own. The list is live and shared by the original and its dummies.
     */
    public List<LNode> getWideNodeDummies() {
        // A dummy without an original node falls back to its own list.
        return isWideNode() && originalWideNode != null ? originalWideNode.wideNodeDummies : wideNodeDummies;
    }

    public void setWideNodeDummies(final List<LNode> dummies) {
        this.wideNodeDummies = dummies;
    }

    public List<LNode> getWideNodeDummiesOrNodeItself() {
        List<LNode> dummies = getWideNodeDummies();
        // Without dummies this returns a fresh one-element list, not the live one. It is never
        // empty.
        return dummies.isEmpty() ? Lists.newArrayList(this) : dummies;
    }

    public int getNumWideNodeDummies() {
        return getWideNodeDummiesOrNodeItself().size();
    }

    /** The wide-node dummy of this node that lies in the given layer, the node itself if it does, or {@code null}. */
    public LNode getWideNodeDummyOrNodeItselfInLayer(final Layer inLayer) {
        // This gives null when no part of the node lies in that layer.
        return getWideNodeDummiesOrNodeItself().stream().filter(n -> n.getLayer() == inLayer)
                .findFirst().orElse(null);
    }

    public LNode getFirstWideNodeDummy() {
        // The list is never empty, so index 0 always exists.
        return getWideNodeDummiesOrNodeItself().get(0);
    }

    public LNode getLastWideNodeDummy() {
        List<LNode> parts = getWideNodeDummiesOrNodeItself();
        return parts.get(parts.size() - 1);
    }

    /** The dummy right of this one in its wide node, or {@code null} for the last one. */
    public LNode getNextWideNodeDummy() {
        List<LNode> dummies = getWideNodeDummies();
        int ix = dummies.indexOf(this);
        // A node that is not in the list gets null as well.
        return ix >= 0 && ix < dummies.size() - 1 ? dummies.get(ix + 1) : null;
    }

    public boolean isFirstWideNodeDummy() {
        return isWideNode() && getFirstWideNodeDummy() == this;
    }

    public boolean isLastWideNodeDummy() {
        return isWideNode() && getLastWideNodeDummy() == this;
    }

    public boolean isNonLastWideNodeDummy() {
        return isWideNode() && !isLastWideNodeDummy();
    }

    public boolean isFirstWideNodeDummyOrNonWideNode() {
        return !isWideNode() || isFirstWideNodeDummy();
    }

    /** The split node for a wide-node dummy, else the node itself. */
    public LNode getTrueNode() {
        // A dummy without an original node counts as its own true node.
        return isWideNode() && originalWideNode != null ? originalWideNode : this;
    }

    public KVector getTrueSize() {
        return getTrueNode().getSize();
    }

    public double getTrueHeightWithoutLabelMargins() {
        LNode trueNode = getTrueNode();
        // Example: height 50 with label margins 10 at the top and 5 at the bottom gives 35.
        return trueNode.getSize().y - trueNode.labelMargin.top - trueNode.labelMargin.bottom;
    }

    /** Gives the true node and all its dummies the height {@code height} plus the label margins. */
    public void adjustTrueHeight(final int height) {
        LNode trueNode = getTrueNode();
        // This inverts getTrueHeightWithoutLabelMargins. The dummies get the same height so all
        // parts stay level.
        double newHeight = height + trueNode.labelMargin.top + trueNode.labelMargin.bottom;
        trueNode.getSize().y = newHeight;
        trueNode.getWideNodeDummiesOrNodeItself().forEach(n -> n.getSize().y = newHeight);
    }

    /*
     * Label parts of a wide node: the label merger widened the node by its label margins before
     * it was split. Dummy i stands for the stretch of the widened node from the sum of the
     * widths (each plus the spacing between layers) of the dummies before it, as the splitter
     * cut it; a dummy whose stretch lies within the left or right label margin is a label dummy.
     */

    /** Where the stretch of the given dummy starts within its original node. */
    private double getStartInOriginal(final LNode dummy) {
        // Example: dummies 30, 30 and 20 wide with spacing 10 start at 0, 40 and 80. A node not in
        // the list gets the sum over all dummies.
        double spacing = graph.getProperty(LayeredOptions.SPACING_NODE_NODE_BETWEEN_LAYERS);
        double start = 0;
        for (LNode d : getWideNodeDummies()) {
            if (d == dummy) {
                break;
            }
            start += d.getSize().x + spacing;
        }
        return start;
    }

    private List<LNode> getNonLabelWideNodeDummies() {
        if (!isWideNode()) {
            return Lists.newArrayList(this);
        }
        LNode original = getTrueNode();
        double bodyStart = original.labelMargin.left;
        double bodyEnd = original.getSize().x - original.labelMargin.right;
        // Only a dummy that overlaps the body counts as non-label. Example: width 100 with margins
        // 20 left and 15 right gives a body from 20 to 85, so a dummy from 0 to 20 is a label
        // dummy.
        List<LNode> nonLabel = getWideNodeDummies().stream().filter(d -> getStartInOriginal(d) < bodyEnd
                && getStartInOriginal(d) + d.getSize().x > bodyStart).collect(Collectors.toList());
        // When every dummy is a label dummy, all of them count, so the first, last and middle
        // always exist.
        return nonLabel.isEmpty() ? getWideNodeDummies() : nonLabel;
    }

    public LNode getFirstNonLabelOfWideNodes() {
        return getNonLabelWideNodeDummies().get(0);
    }

    public LNode getLastNonLabelWideNodeDummy() {
        List<LNode> nonLabel = getNonLabelWideNodeDummies();
        return nonLabel.get(nonLabel.size() - 1);
    }

    public LNode getMiddleOfNonLabelOfWideNodes() {
        List<LNode> nonLabel = getNonLabelWideNodeDummies();
        // With an even count this takes the upper of the two middle dummies. Example: 4 dummies
        // give index 1.
        return nonLabel.get((nonLabel.size() - 1) / 2);
    }

    public int getNumNonLabelWideNodeDummies() {
        return getNonLabelWideNodeDummies().size();
    }

    public boolean isFirstNonLabelWideNodeDummy() {
        return isWideNode() && getFirstNonLabelOfWideNodes() == this;
    }

    public boolean isLastNonLabelWideNodeDummy() {
        return isWideNode() && getLastNonLabelWideNodeDummy() == this;
    }

    /** How much of this node, from its left border, is taken by the left label margin of its true node. */
    public double getLeftLabelWidth() {
        if (!isWideNode()) {
            return labelMargin.left;
        }
        // Example: a left margin of 25 gives 20 for a dummy 20 wide starting at 0. For a dummy
        // starting at 30 it gives -5, clamped to 0.
        double labelPart = getTrueNode().labelMargin.left - getStartInOriginal(this);
        return Math.max(0, Math.min(getSize().x, labelPart));
    }

    /** How much of this node, from its right border, is taken by the right label margin of its true node. */
    public double getRightLabelWidth() {
        if (!isWideNode()) {
            return labelMargin.right;
        }
        LNode original = getTrueNode();
        double labelStart = original.getSize().x - original.labelMargin.right;
        // The overhang past the start of the right margin is clamped to the dummy's own width.
        double labelPart = getStartInOriginal(this) + getSize().x - labelStart;
        return Math.max(0, Math.min(getSize().x, labelPart));
    }

    // ------------------------------------------------------------------ true ports, edges and nodes

    /** The nodes the true node consists of: all dummies of a wide-node dummy, else the node itself. */
    private List<LNode> getTrueParts() {
        // An original split node is not of type WIDE_NODE, so only its own ports count here.
        return isWideNode() ? getWideNodeDummiesOrNodeItself() : Lists.newArrayList(this);
    }

    private Stream<LPort> truePorts() {
        // Inner ports only chain the dummies together and are not part of the block's interface.
        return getTrueParts().stream().flatMap(n -> n.getPorts().stream()).filter(p -> !p.isWideNodeInnerPort());
    }

    private Stream<LEdge> trueEdges(final boolean outgoing) {
        return truePorts().flatMap(p -> (outgoing ? p.getOutgoingEdges() : p.getIncomingEdges()).stream());
    }

    /** The nodes at the other ends of the given edges, each once, without the parts of the true node. */
    private List<LNode> otherNodes(final Stream<LEdge> edges, final Function<LEdge, LNode> end) {
        LNode trueNode = getTrueNode();
        // Edges between parts of the same true node are dropped, since both ends have one true
        // node.
        return edges.map(end).filter(n -> n.getTrueNode() != trueNode).distinct().collect(Collectors.toList());
    }

    public List<LPort> getTruePorts() {
        return truePorts().collect(Collectors.toList());
    }

    public List<LPort> getTruePorts(final PortSide side) {
        return truePorts().filter(p -> p.getSide() == side).collect(Collectors.toList());
    }

    public boolean hasTruePorts(final PortSide side) {
        return truePorts().anyMatch(p -> p.getSide() == side);
    }

    public boolean hasTrueWestPorts() {
        return hasTruePorts(PortSide.WEST);
    }

    public boolean hasTrueEastWestPorts() {
        return hasTruePorts(PortSide.EAST) || hasTruePorts(PortSide.WEST);
    }

    public boolean hasTrueNorthSouthPort() {
        return hasTruePorts(PortSide.NORTH) || hasTruePorts(PortSide.SOUTH);
    }

    public int getNumTrueEastPorts() {
        return getTruePorts(PortSide.EAST).size();
    }

    public int getNumTrueWestPorts() {
        return getTruePorts(PortSide.WEST).size();
    }

    public List<LPort> getTruePortsSortedTopToBottom() {
        return sortedTopToBottom(truePorts());
    }

    public List<LPort> getTruePortsSortedTopToBottom(final PortSide side) {
        return sortedTopToBottom(truePorts().filter(p -> p.getSide() == side));
    }

    /** The topmost true east or west port, or {@code null}. */
    public LPort getHighestTrueEastWestPort() {
        List<LPort> sorted = sortedTopToBottom(truePorts().filter(p -> PortSide.isEastWest(p.getSide())));
        return sorted.isEmpty() ? null : sorted.get(0);
    }

    /** The mean distance between neighbouring true ports of the side; 0 for fewer than two ports. */
    public double getTruePortSpacing(final PortSide side) {
        List<LPort> sorted = getTruePortsSortedTopToBottom(side);
        // Example: ports at y 10, 20 and 40 give (40 - 10) / 2 = 15.
        return sorted.size() < 2 ? 0
                : (sorted.get(sorted.size() - 1).getPosition().y - sorted.get(0).getPosition().y) / (sorted.size() - 1);
    }

    /** Each pair of neighbouring true ports, first of the east side, then of the west side, top to bottom. */
    public List<Pair<LPort, LPort>> getTrueEastAndWestAdjacentPortPairsSortedTopToBottom() {
        List<Pair<LPort, LPort>> pairs = new ArrayList<>();
        for (PortSide side : new PortSide[] {PortSide.EAST, PortSide.WEST}) {
            List<LPort> sorted = getTruePortsSortedTopToBottom(side);
            // n ports give n - 1 pairs. A side with fewer than two ports adds none.
            for (int i = 0; i < sorted.size() - 1; i++) {
                pairs.add(Pair.of(sorted.get(i), sorted.get(i + 1)));
            }
        }
        return pairs;
    }

    /** The ports at the other ends of the edges of the true ports. */
    public List<LPort> getTrueConnectedPorts() {
        // Each edge adds one entry, so a port reached by several edges repeats.
        return truePorts().flatMap(p -> Stream.concat(p.getOutgoingEdges().stream().map(LEdge::getTarget),
                p.getIncomingEdges().stream().map(LEdge::getSource))).collect(Collectors.toList());
    }

    public List<LPort> getTrueTargetPorts() {
        return trueEdges(true).map(LEdge::getTarget).collect(Collectors.toList());
    }

    public List<LEdge> getTrueIncomingEdges() {
        return trueEdges(false).collect(Collectors.toList());
    }

    public List<LEdge> getTrueOutgoingEdges() {
        return trueEdges(true).collect(Collectors.toList());
    }

    /** The true outgoing edges (forward) or the true incoming edges. */
    public List<LEdge> getTrueEdges(final boolean forward) {
        return forward ? getTrueOutgoingEdges() : getTrueIncomingEdges();
    }

    public List<LNode> getTrueSourceNodes() {
        return otherNodes(trueEdges(false), LEdge::getSourceNode);
    }

    public List<LNode> getTrueTargetNodes() {
        return otherNodes(trueEdges(true), LEdge::getTargetNode);
    }

    public boolean hasTrueSourceNodes() {
        return !getTrueSourceNodes().isEmpty();
    }

    public boolean hasTrueTargetNodes() {
        return !getTrueTargetNodes().isEmpty();
    }

    /** The nodes connected to the true node in either direction, each once. */
    public List<LNode> getTrueConnectedNodes() {
        return otherNodes(Stream.concat(trueEdges(true), trueEdges(false)),
                e -> getTrueParts().contains(e.getSourceNode()) ? e.getTargetNode() : e.getSourceNode());
    }

    /** The true target nodes (forward) or true source nodes. */
    public List<LNode> getTrueConnectedNodes(final boolean forward) {
        return forward ? getTrueTargetNodes() : getTrueSourceNodes();
    }

    public List<LNode> getTrueSourceNodesSkippingLongEdgeDummies() {
        return skipLongEdgeDummies(getTrueSourceNodes(), false);
    }

    public List<LNode> getTrueTargetNodesSkippingLongEdgeDummies() {
        return skipLongEdgeDummies(getTrueTargetNodes(), true);
    }

    /** Replaces each long-edge dummy by the nodes its chains lead to in the given direction. */
    private static List<LNode> skipLongEdgeDummies(final List<LNode> nodes, final boolean forward) {
        Set<LNode> result = new LinkedHashSet<>();
        Set<LNode> visited = new LinkedHashSet<>();
        List<LNode> open = new ArrayList<>(nodes);
        // Breadth-first walk: visited stops a node from being expanded twice. Insertion-ordered
        // sets keep the nodes in the order they were first reached.
        while (!open.isEmpty()) {
            LNode node = open.remove(0);
            if (!visited.add(node)) {
                continue;
            }
            if (node.isLongEdge()) {
                // A long-edge dummy is replaced by its neighbours in the same direction, until
                // real nodes are reached.
                open.addAll(node.getConnectedNodes(forward));
            } else {
                result.add(node);
            }
        }
        return new ArrayList<>(result);
    }

    @Override
    public String toString() {
        ElkNode origin = getOrigin();
        // An imported node is named by the last segment of its identifier. Other nodes get their
        // type plus layer and position, for example long_edge_3_2.
        String name = origin != null && origin.getIdentifier() != null
                ? origin.getIdentifier().substring(origin.getIdentifier().lastIndexOf('/') + 1)
                : type.name().toLowerCase() + "_" + (layer == null ? "" : layer.getIndex() + "_" + getIndex());
        // Wide-node dummies carry their position in the split, for example Gain_w1.
        return isWideNode() ? name + "_w" + getWideNodeDummies().indexOf(this) : name;
    }
}

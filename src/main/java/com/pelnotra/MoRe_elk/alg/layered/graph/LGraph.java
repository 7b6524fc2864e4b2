package com.pelnotra.MoRe_elk.alg.layered.graph;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.graph.ElkNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The layered graph: an ordered list of layers holding the nodes, the nodes not yet assigned to a
 * layer, the connected components and the wide nodes that were split into dummy nodes.
 * Iterating over the graph goes through its layers from left to right.
 */
public class LGraph extends LGraphElement implements Iterable<Layer> {

    /**
     * Fixed serialization id of the layered graph.
     */
    private static final long serialVersionUID = -8006835373897072852L;

    /** the layers, from left to right. */
    private final List<Layer> layers = new ArrayList<>();
    /** nodes that are in no layer. */
    private final List<LNode> layerlessNodes = new ArrayList<>();
    /** the connected components. */
    private final List<Component> components = new ArrayList<>();
    /** wide nodes that were replaced by their dummy nodes. */
    private final List<LNode> originalWideNodes = new ArrayList<>();
    /** the size of the drawing. */
    private final KVector size = new KVector();
    /** offset added to all coordinates of the drawing. */
    private final KVector offset = new KVector();

    /**
     * Returns the layers from left to right. The list is the live one: adding or removing a layer
     * changes the graph.
     *
     * @return the layers
     */
    public List<Layer> getLayers() {
        return layers;
    }

    /**
     * Returns the layers in the order of a sweep in the given direction.
     *
     * @param forward {@code true} for left to right, {@code false} for right to left
     * @return the layers in sweep order; for {@code false} a reversed view of the layer list
     */
    public List<Layer> getLayers(final boolean forward) {
        // Lists.reverse returns a view, so later changes to the layers show through it.
        return forward ? layers : Lists.reverse(layers);
    }

    /** @return the leftmost layer, or {@code null} if there is none */
    public Layer getFirstLayer() {
        return layers.isEmpty() ? null : layers.get(0);
    }

    /** @return the rightmost layer, or {@code null} if there is none */
    public Layer getLastLayer() {
        return layers.isEmpty() ? null : layers.get(layers.size() - 1);
    }

    /** @return the live list of nodes that are in no layer */
    public List<LNode> getLayerlessNodes() {
        return layerlessNodes;
    }

    /** @return the live list of connected components */
    public List<Component> getComponents() {
        return components;
    }

    /** @return the live list of wide nodes that were split into dummy nodes */
    public List<LNode> getOriginalWideNodes() {
        return originalWideNodes;
    }

    /** @return the size of the drawing; the vector itself, so writing it resizes the graph */
    public KVector getSize() {
        return size;
    }

    /** @return the offset of the drawing; the vector itself */
    public KVector getOffset() {
        return offset;
    }

    /** @return a new list of the nodes of all layers, layer by layer, each from top to bottom */
    public List<LNode> getNodesFromAllLayers() {
        // Layerless nodes are not included.
        return layers.stream().flatMap(l -> l.getNodes().stream()).collect(Collectors.toList());
    }

    /**
     * Returns the true nodes of all layers: each node of a layer is replaced by its true node (all
     * dummies of one wide node give one entry), in the order of first appearance.
     *
     * @return a new list of distinct true nodes
     */
    public List<LNode> getTrueNodesFromAllLayers() {
        // distinct() keeps the first occurrence, so a split wide node counts once, at the place of
        // its first dummy.
        return layers.stream().flatMap(l -> l.getNodes().stream()).map(LNode::getTrueNode).distinct()
                .collect(Collectors.toList());
    }

    /** @return the number of true nodes in all layers, see {@link #getTrueNodesFromAllLayers()} */
    public int getNumTrueNodes() {
        return getTrueNodesFromAllLayers().size();
    }

    /**
     * @param blockType a Simulink block type such as "Inport"
     * @return whether a node of some layer is a block of this type
     */
    public boolean hasNodeOfMesBlockType(final String blockType) {
        // Only nodes in layers are checked, not layerless ones.
        return layers.stream().flatMap(l -> l.getNodes().stream()).anyMatch(n -> n.isOfMesBlockType(blockType));
    }

    /**
     * Returns the Simulink path of the subsystem this graph was imported from: the path of its
     * blocks without the block name, e.g. "Model/Sub" for the block "Model/Sub/Gain". It is taken
     * from the {@link InternalProperties#ORIGIN} of the graph; without a block path there, the
     * identifier of the origin itself is returned, or an empty string.
     *
     * @return the subsystem path, never {@code null}
     */
    public String getFullSimulinkPath() {
        Object origin = getProperty(InternalProperties.ORIGIN);
        // A missing origin, or one that is not an ElkNode, gives the empty string.
        if (!(origin instanceof ElkNode)) {
            return "";
        }
        ElkNode graph = (ElkNode) origin;
        // The first child whose identifier contains a slash decides. Example: "Model/Sub/Gain"
        // gives "Model/Sub".
        for (ElkNode child : graph.getChildren()) {
            String id = child.getIdentifier();
            if (id != null && id.contains("/")) {
                return id.substring(0, id.lastIndexOf('/'));
            }
        }
        // This is reached only when no child identifier contains a slash.
        return graph.getIdentifier() == null ? "" : graph.getIdentifier();
    }

    /** @return whether logging of the layout phases is switched on for this graph */
    public boolean loggingEnabled() {
        // An unset property counts as off.
        return Boolean.TRUE.equals(getProperty(LayeredOptions.ENABLE_LOGGING_MES_MORE));
    }

    @Override
    public Iterator<Layer> iterator() {
        return layers.iterator();
    }

    @Override
    public String toString() {
        // Layerless nodes are listed only when there are any.
        return layerlessNodes.isEmpty() ? "G" + layers : "G" + layers + layerlessNodes;
    }
}

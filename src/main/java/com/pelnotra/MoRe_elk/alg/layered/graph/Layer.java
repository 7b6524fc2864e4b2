package com.pelnotra.MoRe_elk.alg.layered.graph;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.core.math.KVector;

import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class Layer extends LGraphElement implements Iterable<LNode> {

    private static final long serialVersionUID = 5760328884701318753L;

    private final LGraph owner;

    private final KVector size = new KVector();

    private final List<LNode> nodes = Lists.newArrayList();

    /**
     * Creates a new instance.
     *
     * @param graph The graph this layer belongs to.
     */
    public Layer(final LGraph graph) {
        this.owner = graph;
    }

    /**
     * Returns the size of this layer as a {@link KVector}.
     *
     * @return The layer's size
     */
    public KVector getSize() {
        return this.size;
    }

    /**
     * Returns the list of nodes that this layer contains.
     *<p>
     * <strong>Note:</strong><br>The list is a direct reference and can be modified.<br>
     * Before adding a node, make sure it is not contained in another layer's node list.<br>
     * If you remove a node, make sure to add it to another layer's node list.</p>
     *
     * @return The list of contained nodes.
     */
    public List<LNode> getNodes() {
        return this.nodes;
    }

    /**
     * Returns the list of nodes that this layer contains.
     *
     * @param filter A filter to filter the nodes of this layer.
     * @return The list of filtered nodes.
     */
    public List<LNode> getNodes(final Predicate<LNode> filter) {
        // Builds a new list, so adding to or removing from the result does not change this layer.
        return this.nodes.stream().filter(filter).collect(Collectors.toList());
    }

    /**
     * Returns the first node in this layer, or {@code null} if it is empty.
     *
     * @return The first node or {@code null}.
     */
    public LNode getFirstNode() {
        return this.nodes.isEmpty() ? null : this.nodes.get(0);
    }

    /**
     * Returns the last node in this layer, or {@code null} if it is empty.
     *
     * @return The last node or {@code null}.
     */
    public LNode getLastNode() {
        return this.nodes.isEmpty() ? null : this.nodes.get(this.nodes.size() - 1);
    }

    /**
     * Returns whether this layer is currently empty.
     *
     * @return {@code true} if so
     */
    public boolean isEmpty() {
        return this.nodes.isEmpty();
    }

    /**
     * Allows a layer to be used in a 'for' iteration block.
     *
     * @return Iterator to iterate and modify individual {@link LNode}s.
     */
    @Override
    public Iterator<LNode> iterator() {
        return this.nodes.iterator();
    }

    /**
     * Returns the layer's owning {@link LGraph}.
     *
     * @return the owning graph.
     */
    public LGraph getGraph() {
        return this.owner;
    }

    /**
     * @return the index of this layer in its containing graph's layer list.
     */
    public int getIndex() {
        // This is a linear search over the owner's layer list on every call, and it gives -1 while
        // this layer is not in that list.
        return this.owner.getLayers().indexOf(this);
    }

    /**
     * The previous, or next, {@link Layer} of this one in its owning graph or
     * {@code null} if there is no such {@link Layer}.
     *
     * @param forward Whether the previous, or next (forward == true), {@link Layer} should be returned.
     * @return Previous or next {@link Layer}.
     */
    public Layer getNextLayer(final boolean forward) {
        // The position is looked up anew each time, so the neighbour reflects the owner's current
        // layer order.
        final int index = this.getIndex();
        final List<Layer> layers = this.owner.getLayers();
        if (forward) {
            // The last layer has no successor and returns null rather than going out of bounds.
            return index < layers.size() - 1 ? layers.get(index + 1) : null;
        } else {
            // The first layer has no predecessor and returns null.
            return index > 0 ? layers.get(index - 1) : null;
        }
    }

    @Override
    public String toString() {
        // The label shows the current position, e.g. "L_2[...]", so it changes when layers are
        // reordered.
        return new StringBuilder("L_").append(this.getIndex())
                .append(this.nodes.toString()).toString();
    }
}

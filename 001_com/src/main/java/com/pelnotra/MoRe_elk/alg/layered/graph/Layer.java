package com.pelnotra.MoRe_elk.alg.layered.graph;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.core.math.KVector;

import java.util.Iterator;
import java.util.List;

/**
 * A layer in a layered graph.
 * 
 */
public final class Layer extends LGraphElement implements Iterable<LNode> {

    private static final long serialVersionUID = 5760328884701318753L;

    /** the layered graph. */
    private final LGraph owner;
    /** the size. */
    private final KVector size = new KVector();
    /** the nodes that belong to the layer. */
    private final List<LNode> nodes = Lists.newArrayList();

    /**
     * Creates a layer object and stores a reference to its owner.
     * 
     * @param graph
     *            the graph this layer belongs to
     */
    public Layer(final LGraph graph) {
        owner = graph;
    }

    /** Returns the size. The result is non-null. */
    public KVector getSize() {
        // The live vector is returned, so callers set the layer's dimensions by writing into it.
        return size;
    }

    /**
     * Returns the list of nodes in the layer.
     * 
     * @return the nodes
     */
    public List<LNode> getNodes() {
        // The stored list is returned. Its order decides what getFirstNode and getLastNode return,
        // and edits change the layer directly.
        return nodes;
    }

    /**
     * Returns the first node in the list of nodes in the layer.
     * 
     * @return the first node, or {@code null} if there are no nodes
     */
    public LNode getFirstNode() {
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    /**
     * Returns the last node in the list of nodes in the layer.
     * 
     * @return the last node, or {@code null} if there are no nodes
     */
    public LNode getLastNode() {
        return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
    }

    /**
     * Returns whether the layer is empty.
     * 
     * @return {@code true} if the layer is empty, {@code false} otherwise
     */
    public boolean isEmpty() {
        return nodes.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterator<LNode> iterator() {
        return nodes.iterator();
    }

    /**
     * Returns the layer's owner.
     *
     * @return the owner
     */
    public LGraph getGraph() {
        return owner;
    }

    /**
     * Returns an index of the layer based on its order of the graph list of layers.
     * 
     * @return the index of the layer
     */
    public int getIndex() {
        // Linear search in the owner's layer list. This gives -1 if the layer is not in that list.
        return owner.getLayers().indexOf(this);
    }

    /**
     * Returns the neighbouring layer in the given direction, or {@code null} if there is none.
     * 
     * @param forward
     *            whether to return the following layer ({@code true}) or the preceding one ({@code false})
     * @return the neighbouring layer, or {@code null}
     */
    public Layer getNextLayer(boolean forward) {
        // The index is looked up on every call, so the result follows any reordering of the
        // graph's layers.
        int i = getIndex();
        List<Layer> layers = owner.getLayers();

        if (forward) {
            // With three layers, index 1 gives layer 2 and index 2 gives null. Going backward,
            // index 0 gives null.
            return (i < layers.size() - 1) ? layers.get(i + 1) : null;
        } else {
            return (i > 0) ? layers.get(i - 1) : null;
        }
    }

    @Override
    public String toString() {
        // Renders as "L_" plus the index plus the node list, e.g. "L_1[...]".
        return new StringBuilder("L_").append(getIndex()).append(nodes.toString()).toString();
    }
}

package com.pelnotra.MoRe_elk.alg.layered.graph;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A component in the layered graph. Components represent subsets of a layered graph whose nodes are connected by
 * edges.
 */
public final class Component extends LGraphElement implements Iterable<LNode> {

    private static final long serialVersionUID = 5079195469603516033L;

    /** the layered graph.  */
    private final LGraph owner;

    /** the nodes that belong to the component. */
    private final List<LNode> nodes = Lists.newArrayList();


    /**
     * Creates a component object and stores a reference to its owner.
     * @param graph the graph this component belongs to
     */
    public Component(final LGraph graph) {
        this.owner = graph;
    }


    /* ==============================================================
     * Getters
     */


    /**
     * @return the number of normal nodes in the component that have no nested graph
     */
    public int getNumberOfNormalNodes() {
		// Counts only nodes that are of type NORMAL and have no nested graph. All other nodes are
		// skipped, so an empty component gives 0.
		return nodes.stream()
				.filter(n -> n.getNestedGraph() == null && n.getType() == LNode.NodeType.NORMAL)
				    .collect(Collectors.toList()).size();
	}


	/**
     * @return the list of nodes in the component
     */
    public List<LNode> getNodes() {
        // Returns the stored list itself, so callers change the component's membership by editing
        // it.
        return nodes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterator<LNode> iterator() {
        return nodes.iterator();
    }
    
    /**
     * Returns the component's owner.
     * 
     * @return the owner
     */
    public LGraph getGraph() {
        return owner;
    }
    
    /**
     * Returns an index of the component based on its order in the graph's list of components.
     * 
     * @return the index of the component
     */
    public int getIndex() {
        // Linear search in the owner's list. This gives -1 if the component is not, or is no
        // longer, in that list.
        return owner.getComponents().indexOf(this);
    }

    @Override
    public String toString() {
        // Renders as "C_" plus the index plus the node list, e.g. "C_0[...]".
        return new StringBuilder("C_").append(getIndex()).append(nodes.toString()).toString();
    }

}

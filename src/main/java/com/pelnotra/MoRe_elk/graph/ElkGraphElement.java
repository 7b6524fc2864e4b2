package com.pelnotra.MoRe_elk.graph;

import com.pelnotra.MoRe_elk.graph.properties.IPropertyHolder;

import java.util.List;

/**
 * An element of a graph (node, port, label or edge). Every element holds layout properties and
 * may carry labels.
 */
public interface ElkGraphElement extends IPropertyHolder {
    /**
     * Live list of the labels of this element; the first label of a node is its block name.
     */
    List<ElkLabel> getLabels();
}

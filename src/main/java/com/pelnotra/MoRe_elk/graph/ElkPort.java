/*
 * Interface for a connectable port shape that has a parent node and a side value of the nested
 * ElkPortImpl.ElkPortSide type.
 */
package com.pelnotra.MoRe_elk.graph;

import com.pelnotra.MoRe_elk.graph.impl.ElkPortImpl;

public interface ElkPort extends ElkConnectableShape {
    ElkNode getParent();
    void setParent(ElkNode parent);
    ElkPort getSourcePort();
    ElkPortImpl.ElkPortSide getPortSide();
    void setPortSide(ElkPortImpl.ElkPortSide portSide);
    boolean isNorthOrSouthPort();
}

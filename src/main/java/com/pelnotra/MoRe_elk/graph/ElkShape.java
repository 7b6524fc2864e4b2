package com.pelnotra.MoRe_elk.graph;

/**
 * An element with a position and a size. Nodes are placed relative to their parent node, ports and
 * node labels relative to their node.
 */
public interface ElkShape extends ElkGraphElement {
    /**
     * x and y give the top-left corner; getPortCentre adds half the size to reach the centre.
     */
    double getX();
    double getY();
    double getWidth();
    double getHeight();
    void setLocation(double x, double y);
    void setDimensions(double width, double height);
}

/*
 * Gives nodes, ports and labels a position, a size and a label list, with properties from
 * MapPropertyHolder. Coordinates and sizes start at 0 until set and are stored as given, with no
 * checks on sign or range.
 */
package com.pelnotra.MoRe_elk.graph.impl;

import com.pelnotra.MoRe_elk.graph.ElkLabel;
import com.pelnotra.MoRe_elk.graph.ElkShape;
import com.pelnotra.MoRe_elk.graph.properties.MapPropertyHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Position, size and labels shared by nodes, ports and labels.
 */
public abstract class ElkShapeImpl extends MapPropertyHolder implements ElkShape {
    private double x;
    private double y;
    private double width;
    private double height;
    private final List<ElkLabel> labels = new ArrayList<>();

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getWidth() {
        return width;
    }

    @Override
    public double getHeight() {
        return height;
    }

    @Override
    public void setLocation(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void setDimensions(double width, double height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public List<ElkLabel> getLabels() {
        // Returns the live list, which is how ElkGraphUtil.createLabel attaches a label by
        // appending to it.
        return labels;
    }
}

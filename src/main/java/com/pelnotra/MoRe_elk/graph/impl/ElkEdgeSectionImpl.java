package com.pelnotra.MoRe_elk.graph.impl;

import com.pelnotra.MoRe_elk.graph.ElkBendPoint;
import com.pelnotra.MoRe_elk.graph.ElkEdgeSection;

import java.util.ArrayList;
import java.util.List;

/**
 * A section holding its bend points in a list.
 */
public class ElkEdgeSectionImpl implements ElkEdgeSection {
    private final List<ElkBendPoint> bendPoints = new ArrayList<>();

    @Override
    public List<ElkBendPoint> getBendPoints() {
        // The live list: bend points are added through it, and ElkUtil reads them in its order.
        return bendPoints;
    }
}

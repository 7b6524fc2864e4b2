/*
 * Checks whether a laid-out graph leaves an empty vertical band wider than a fixed limit. Each
 * child node, stretched by its first label, and each contained edge becomes a y interval. The
 * intervals are sorted by start and swept once while the furthest end seen so far is kept. The
 * largest space between that end and the next start is the gap compared against the limit.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.pelnotra.MoRe_elk.core.math.KVectorChain;
import com.pelnotra.MoRe_elk.core.util.ElkUtil;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkLabel;
import com.pelnotra.MoRe_elk.graph.ElkNode;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class LargeVerticalGaps {

    private static final int MAX_Y_GAP_ALLOWED = 40;
    private ElkNode graph;

    public LargeVerticalGaps(ElkNode graph) {
        this.graph = graph;
    }

    /**
     * Returns true if there is a y gap > MAX_Y_GAP_ALLOWED
     */
    public boolean found() {
        if (getMaxYGap() > MAX_Y_GAP_ALLOWED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A y range occupied by one node or edge, in the graph's coordinates.
     */
    class Interval {

        private double start;
        private double end;

        Interval(double start, double end) {
            this.start = start;
            this.end = end;
        }
    }

    private double getMaxYGap() {
        Stream<Interval> intervals = getYIntervalsOfNodesAndEdges();
        List<Interval> intervalsSorted = sortByStart(intervals);
        return getMaxGap(intervalsSorted);
    }

    private Stream<Interval> getYIntervalsOfNodesAndEdges() {
        return Stream.concat(getYIntervalsOfNodes(), getYIntervalsOfEdges());
    }

    private Stream<Interval> getYIntervalsOfNodes() {
        return graph.getChildren().stream()
                        .map(n -> getYIntervalOfNode(n));
    }

    private Interval getYIntervalOfNode(ElkNode node) {
        double start = node.getY();
        double end = start + node.getHeight();
        if (!node.getLabels().isEmpty()) {
            // the interval of the node is extended by the interval of its label
            ElkLabel label = node.getLabels().get(0);
            // The label's y is relative to the node. Example: node y 100, height 40, label y -20,
            // height 15: label spans 80..95, so the interval is 80..140.
            double labelStart = start + label.getY();
            double labelEnd = labelStart + label.getHeight();
            start = Math.min(start, labelStart);
            end = Math.max(end, labelEnd);
        }
        return new Interval(start, end);
    }

    private Stream<Interval> getYIntervalsOfEdges() {
        return graph.getContainedEdges().stream()
            .map(e -> getYIntervalOfEdge(e));
    }

    private Interval getYIntervalOfEdge(ElkEdge edge) {
        KVectorChain points = ElkUtil.getPointsOfEdge(edge);
        List<Double> pointsY = points.stream().map(p -> p.y).collect(Collectors.toList());
        // Collections.min and max throw if the edge yields no points.
        double start = Collections.min(pointsY);
        double end = Collections.max(pointsY);
        return new Interval(start, end);
    }

    private static List<Interval> sortByStart(Stream<Interval> intervals) {
        return intervals.sorted(Comparator.comparingDouble(i -> ((Interval) i).start))
            .collect(Collectors.toList());
    }

    private static double getMaxGap(List<Interval> sortedIntervals) {
        double maxGap = 0.0;
        // Needs at least one interval, else get(0) throws. Example: [0,50], [30,60], [120,150]
        // give -20 (kept at 0), then 120-60 = 60, so found() is true.
        double currentEnd = sortedIntervals.get(0).end;
        for (int ixNext = 1; ixNext < sortedIntervals.size(); ixNext++) {
            Interval next = sortedIntervals.get(ixNext);
            // gap between next interval (start) and 'current' end point
            maxGap = Math.max(maxGap, next.start - currentEnd);
            // keep the max end
            currentEnd = Math.max(currentEnd, next.end);
        }
        return maxGap;
    }

}

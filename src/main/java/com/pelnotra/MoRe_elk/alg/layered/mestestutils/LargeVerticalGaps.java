/*
 * Finds the largest vertical band that no child node, first node label or contained edge covers,
 * and reports it when it exceeds the allowed size. Each element becomes a y interval. The
 * intervals are sorted by start and swept once, and the sweep records the gap together with the
 * elements just above and below it in fields that getErrorMsg later reads. getErrorMsg returns an
 * empty string when no gap is too large.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.core.math.KVectorChain;
import com.pelnotra.MoRe_elk.core.util.ElkUtil;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkGraphElement;
import com.pelnotra.MoRe_elk.graph.ElkLabel;
import com.pelnotra.MoRe_elk.graph.ElkNode;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class LargeVerticalGaps {
	/**
	 * Only a gap strictly larger than 40 counts as too large.
	 */
	private static final int MAX_Y_GAP_ALLOWED = 40;

	private ElkNode graph;
	/**
	 * Element whose interval currently reaches lowest during the sweep, so it is the upper
	 * neighbour of the next gap.
	 */
	private ElkGraphElement currentUpperElement;
	private ElkGraphElement upperElement;
	private ElkGraphElement lowerElement;
	private double maxGap;

	/**
	 * Set only to true and never reset, so after one positive find() later calls also report a
	 * gap.
	 */
	private boolean found;

	public LargeVerticalGaps(ElkNode graph) {
		this.graph = graph;
	}

	public String getErrorMsg() {
		return find() ? getErrorMessageForFoundGap() : "";
	}

	private boolean find() {
		maxGap = getMaxYGap();
		if (maxGap > MAX_Y_GAP_ALLOWED) {
			found = true;
		}
		return found;
	}

	class Interval {
		private double start;
		private double end;
		private ElkGraphElement element;

		Interval(double start, double end, ElkGraphElement element) {
			this.start = start;
			this.end = end;
			this.element = element;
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
		return graph.getChildren().stream().map(n -> getYIntervalOfNode(n));
	}

	private Interval getYIntervalOfNode(ElkNode node) {
		double start = node.getY();
		double end = start + node.getHeight();
		// Only the first label is taken into account, and its y is relative to the node, hence the
		// addition of the node's start.
		if (!node.getLabels().isEmpty()) {
			ElkLabel label = node.getLabels().get(0);
			double labelStart = start + label.getY();
			double labelEnd = labelStart + label.getHeight();
			start = Math.min(start, labelStart);
			end = Math.max(end, labelEnd);
		}
		return new Interval(start, end, node);
	}

	private Stream<Interval> getYIntervalsOfEdges() {
		return graph.getContainedEdges().stream().map(e -> getYIntervalOfEdge(e));
	}

	private Interval getYIntervalOfEdge(ElkEdge edge) {
		KVectorChain points = ElkUtil.getPointsOfEdge(edge);
		List<Double> pointsY = points.stream().map(p -> p.y).collect(Collectors.toList());
		// An edge spans from the smallest to the largest y among its route points.
		double start = Collections.min(pointsY);
		double end = Collections.max(pointsY);
		return new Interval(start, end, edge);
	}

	private static List<Interval> sortByStart(Stream<Interval> intervals) {
		return intervals.sorted(Comparator.<Interval>comparingDouble(i -> i.start))
				.collect(Collectors.toList());
	}

	// Sweeps the intervals sorted by start and remembers the largest uncovered gap and the elements around it.
	private double getMaxGap(List<Interval> sortedIntervals) {
		// Needs at least one interval, because get(0) throws IndexOutOfBoundsException on a graph
		// with no children and no edges.
		maxGap = 0;
		currentUpperElement = sortedIntervals.get(0).element;
		double currentEnd = sortedIntervals.get(0).end;
		for (int ixNext = 1; ixNext < sortedIntervals.size(); ixNext++) {
			Interval next = sortedIntervals.get(ixNext);
			// A negative value means overlap. With [0,30], [10,50], [100,120], the second interval
			// gives -20, then currentEnd becomes 50, and the third gives a gap of 50 with the
			// second element above it.
			double currentGap = next.start - currentEnd;
			if (currentGap > maxGap) {
				maxGap = currentGap;
				lowerElement = next.element;
				upperElement = currentUpperElement;
			}
			maxGap = Math.max(maxGap, next.start - currentEnd);
			// Intervals nested inside the covered range keep the current end and upper element, so
			// a short element cannot shrink the covered range.
			if (next.end > currentEnd) {
				currentEnd = next.end;
				currentUpperElement = next.element;
			}
			currentEnd = Math.max(currentEnd, next.end);
		}
		return maxGap;
	}

	/**
	 * Called only after a gap above 40 was found, so the loop has already set both upperElement
	 * and lowerElement.
	 */
	private String getErrorMessageForFoundGap() {
		String upperElementString = getString(upperElement);
		String lowerElementString = getString(lowerElement);
		return "Gap of " + maxGap + " between " + upperElementString + " and " + lowerElementString;
	}

	private String getString(ElkGraphElement nodeOrEdge) {
		if (nodeOrEdge instanceof ElkNode) {
			return MesUtilMethods.getNameOfNode((ElkNode) nodeOrEdge);
		} else if (nodeOrEdge instanceof ElkEdge) {
			return MesUtilMethods.getDescription((ElkEdge) nodeOrEdge);
		} else {
			// Intervals are built only from nodes and edges, so this branch is reached only if
			// another element type is passed in.
			throw new IllegalArgumentException("Unknown type!");
		}
	}






}

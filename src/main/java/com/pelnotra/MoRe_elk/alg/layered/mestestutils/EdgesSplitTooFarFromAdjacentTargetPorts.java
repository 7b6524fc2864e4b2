/*
 * Detects whether two vertically neighbouring ports on the same side of a child node are fed by
 * edges from the same sources that split too far, in x, from those ports. found() walks the
 * children, pairs neighbouring west-side and east-side ports after sorting them by y, maps each
 * pair to the ports' incoming edges, and keeps pairs whose edges share a source list. For each
 * kept pair, it measures the largest x distance between the first target port and the route points
 * that only one of the two edges has.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import com.google.common.collect.Streams;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.util.ElkUtil;
import com.pelnotra.MoRe_elk.core.util.Pair;
import com.pelnotra.MoRe_elk.graph.ElkEdge;
import com.pelnotra.MoRe_elk.graph.ElkNode;
import com.pelnotra.MoRe_elk.graph.ElkPort;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class EdgesSplitTooFarFromAdjacentTargetPorts {
	/**
	 * Compared with a strict greater-than, so a distance of exactly 80 still passes.
	 */
	private static final int MAX_ALLOWED_X_DISTANCE_OF_SPLIT_POINT_FROM_ADJACENT_TARGET_PORTS = 80;

	private ElkNode graph;

	public EdgesSplitTooFarFromAdjacentTargetPorts(ElkNode graph) {
		this.graph = graph;
	}


	public boolean found() {
		return getEdgesFromSameSourceToPortNeighbors().anyMatch(edgePair -> edgesSplitTooFarFromTarget(edgePair));
	}

	private Stream<Pair<ElkEdge, ElkEdge>> getEdgesFromSameSourceToPortNeighbors() {
		return graph.getChildren().stream()
				.flatMap(node -> getPortNeighbors(node))
				.map(portPair -> getIncomingEdges(portPair))
				.filter(edgePair -> haveSameSource(edgePair));
	}

	private Stream<Pair<ElkPort, ElkPort>> getPortNeighbors(ElkNode node) {
		// West ports sit at x <= 0 and east ports at x >= the node width; ports strictly between
		// both bounds are never paired.
		Stream<ElkPort> westPorts = node.getPorts().stream().filter(p -> p.getX() <= 0);
		Stream<ElkPort> eastPorts = node.getPorts().stream().filter(p -> p.getX() >= p.getParent().getWidth());
		return Streams.concat(getPortNeighbors(westPorts), getPortNeighbors(eastPorts));
	}

	private Stream<Pair<ElkPort, ElkPort>> getPortNeighbors(Stream<ElkPort> ports) {
		List<Pair<ElkPort, ElkPort>> neighbors = new ArrayList<>();
		List<ElkPort> sortedPorts = sortPortsTopToBottom(ports);
		// Yields size - 1 pairs of consecutive ports; with zero or one port the loop body never
		// runs and no pair is produced.
		for (int ixPort = 0; ixPort < sortedPorts.size() - 1; ixPort++) {
			neighbors.add(new Pair<>(sortedPorts.get(ixPort), sortedPorts.get(ixPort + 1)));
		}
		return neighbors.stream();
	}

	private static List<ElkPort> sortPortsTopToBottom(Stream<ElkPort> ports) {
		return ports.sorted(Comparator.<ElkPort>comparingDouble(p -> p.getY()))
				.collect(Collectors.toList());
	}

	private static Pair<ElkEdge, ElkEdge> getIncomingEdges(Pair<ElkPort, ElkPort> portPair) {
		return new Pair<>(getIncomingEdge(portPair.getFirst()), getIncomingEdge(portPair.getSecond()));
	}

	private static boolean haveSameSource(Pair<ElkEdge, ElkEdge> edgePair) {
		ElkEdge e1 = edgePair.getFirst();
		ElkEdge e2 = edgePair.getSecond();
		// A port without incoming edges yields null here, so such pairs are dropped before any
		// distance is computed.
		if (e1 != null && e2 != null && e1.getSources().equals(e2.getSources())) {
			return true;
		} else {
			return false;
		}
	}

	private static ElkEdge getIncomingEdge(ElkPort port) {
		List<ElkEdge> incomingEdges = port.getIncomingEdges();
		if (incomingEdges.isEmpty()) {
			return null;
		} else {
			assert incomingEdges.size() == 1;
			return incomingEdges.get(0);
		}
	}

	private static boolean edgesSplitTooFarFromTarget(Pair<ElkEdge, ElkEdge> edgePair) {
		ElkPort t1 = getTarget(edgePair.getFirst());
		ElkPort t2 = getTarget(edgePair.getSecond());
		assert t1.getX() == t2.getX();
		if (getXDistanceOfSplitPointFromPort(edgePair, t1) > MAX_ALLOWED_X_DISTANCE_OF_SPLIT_POINT_FROM_ADJACENT_TARGET_PORTS) {
			return true;
		} else {
			return false;
		}
	}

	private static ElkPort getTarget(ElkEdge edge) {
		return edge.getTargets().get(0);
	}

	private static double getXDistanceOfSplitPointFromPort(Pair<ElkEdge, ElkEdge> edgePair, ElkPort p) {
		List<KVector> points1 = ElkUtil.getPointsOfEdge(edgePair.getFirst());
		List<KVector> points2 = ElkUtil.getPointsOfEdge(edgePair.getSecond());
		Stream<KVector> differentPoints = getSymmetricDifference(points1, points2);
		// Port x is relative to its node, so the node's x is added; e.g. node x 190 plus port x 10
		// gives 200.
		double pAbsX = p.getParent().getX() + p.getX();
		// With differing points at x 100 and 150 and a port at 200, the distances are 100 and 50,
		// and the max of 100 exceeds 80; identical point lists leave the stream empty, and
		// getAsDouble then throws NoSuchElementException.
		return differentPoints
				.mapToDouble(bp -> Math.abs(bp.x - pAbsX))
				.max().getAsDouble();
	}

	/**
	 * Keeps the elements of each list that List.contains cannot find in the other, including
	 * repeats, first from a and then from b.
	 */
	public static <T> Stream<T> getSymmetricDifference(List<T> a, List<T> b) {
		return Stream.concat(
				a.stream().filter(e -> !b.contains(e)),
				b.stream().filter(e -> !a.contains(e)));
	}


}

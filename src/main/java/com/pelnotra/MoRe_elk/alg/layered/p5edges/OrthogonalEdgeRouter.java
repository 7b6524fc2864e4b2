package com.pelnotra.MoRe_elk.alg.layered.p5edges;

import com.pelnotra.MoRe_elk.alg.layered.LayeredPhases;
import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LLabel;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.core.alg.ILayoutPhase;
import com.pelnotra.MoRe_elk.core.alg.LayoutProcessorConfiguration;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.math.KVectorChain;
import com.pelnotra.MoRe_elk.core.options.Alignment;
import com.pelnotra.MoRe_elk.core.options.PortSide;
import com.pelnotra.MoRe_elk.core.util.IElkProgressMonitor;
import com.pelnotra.MoRe_elk.core.util.Pair;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Edge routing phase: places the layers from left to right and routes every edge from its source
 * port to its target port with horizontal and vertical segments only. An edge runs in the channel
 * right of the lower of its two layers, an edge within one layer on the side of its source port.
 * There, all edges of one source port share one vertical track, and each source port gets a track
 * of its own, so the channel grows with the number of tracks it holds. Ports on the north or south
 * side are left and entered from above or below, ports on the side that faces away from the channel
 * by a detour around their node.
 */
public final class OrthogonalEdgeRouter implements ILayoutPhase<LayeredPhases, LGraph> {

    /** Space between a tail label and its source port or edge. */
    private static final double LABEL_GAP = 2;

    /**
     * The declaration order matters: routes around a node are sorted by kind, so vertical routes
     * run inside detours.
     */
    private enum Kind { DIRECT, VERTICAL, DETOUR }

    /** Where the route of a port in one channel leaves the surroundings of the port's node. */
    private static final class Attachment {
        private final LPort port;
        private final int channel;
        /** Whether the port's node lies left of the channel. */
        private final boolean nodeLeft;
        private final Kind kind;
        /** Whether the route passes above the node (north ports and upward detours). */
        private final boolean up;
        /** Distance of the route from the node for north, south and detour routes. */
        private double offset;
        /** Height of the horizontal segment between the attachment and the channel. */
        private double y;

        Attachment(final LPort port, final int channel, final boolean nodeLeft, final double otherY) {
            this.port = port;
            this.channel = channel;
            this.nodeLeft = nodeLeft;
            LNode node = port.getNode();
            PortSide side = port.getSide();
            if (side == PortSide.NORTH || side == PortSide.SOUTH) {
                kind = Kind.VERTICAL;
                up = side == PortSide.NORTH;
            } else if (side == (nodeLeft ? PortSide.WEST : PortSide.EAST)) {
                // A port on the side facing away from the channel has to go around its node.
                kind = Kind.DETOUR;
                // The detour passes above when the other end lies above the node's middle, else
                // below.
                up = otherY < node.getPosition().y + node.getSize().y / 2;
            } else {
                kind = Kind.DIRECT;
                up = false;
            }
            // Starts at the anchor's height; for vertical routes and detours, the offsets around
            // the node replace it.
            y = anchor().y;
        }

        KVector anchor() {
            // A fresh vector on every call, read from the node's current position, so the routes
            // follow moves of the node.
            return new KVector(port.getAbsoluteAnchor());
        }

        /** Orders the routes around one side of a node from the innermost to the outermost. */
        double rank() {
            LNode node = port.getNode();
            KVector p = anchor();
            if (kind == Kind.VERTICAL) {
                // Distance from the node's side that faces the channel, so the port nearest the
                // channel ranks first.
                return nodeLeft ? node.getPosition().x + node.getSize().x - p.x : p.x - node.getPosition().x;
            }
            return up ? p.y - top(node) : bottom(node) - p.y;
        }

        /** The points from the port to the start of the horizontal segment towards the channel. */
        List<KVector> points() {
            KVector p = anchor();
            List<KVector> points = new ArrayList<>(List.of(p));
            if (kind == Kind.VERTICAL) {
                points.add(new KVector(p.x, y));
            } else if (kind == Kind.DETOUR) {
                // The detour first leaves sideways, away from the channel, then turns to the
                // height that passes the node.
                double x = nodeLeft ? p.x - offset : p.x + offset;
                points.add(new KVector(x, p.y));
                points.add(new KVector(x, y));
            }
            return points;
        }
    }

    /** The edges of one source port in one channel, sharing one vertical segment. */
    private static final class Track {
        private final Attachment source;
        private final List<LEdge> edges = new ArrayList<>();
        private final List<Attachment> targets = new ArrayList<>();
        private double top;
        private double bottom;
        private double x;

        Track(final Attachment source) {
            this.source = source;
        }

        /** Takes the vertical extent from the heights of the track's ends. */
        void measure() {
            // Must run after the offsets around nodes, which change the heights of the ends.
            top = source.y;
            bottom = source.y;
            targets.forEach(t -> {
                top = Math.min(top, t.y);
                bottom = Math.max(bottom, t.y);
            });
        }

        /** Whether the track needs a vertical segment. */
        boolean isVertical() {
            // A track whose ends all share one height needs no vertical segment and takes no place
            // in a channel.
            return top < bottom;
        }

        /** Heights of the horizontal segments that leave the track towards the left or right side. */
        List<Double> horizontals(final boolean towardsLeft) {
            List<Double> ys = new ArrayList<>();
            if (source.nodeLeft == towardsLeft) {
                ys.add(source.y);
            }
            targets.stream().filter(t -> t.nodeLeft == towardsLeft).forEach(t -> ys.add(t.y));
            return ys;
        }
    }

    private LGraph graph;
    private double minEdgeSpacing;
    /**
     * One attachment per port and channel, shared by all edges of that port in that channel; the
     * linked maps keep the output in graph order.
     */
    private Map<Pair<LPort, Integer>, Attachment> attachments;
    private Map<Attachment, Track> tracks;
    private Map<Layer, Integer> layerIndex;

    @Override
    public LayoutProcessorConfiguration<LayeredPhases, LGraph> getLayoutProcessorConfiguration(final LGraph lGraph) {
        return LayoutProcessorConfiguration.create();
    }

    @Override
    public void process(final LGraph lGraph, final IElkProgressMonitor monitor) {
        monitor.begin("Orthogonal edge routing", 1);
        graph = lGraph;
        minEdgeSpacing = graph.getProperty(LayeredOptions.SPACING_EDGE_EDGE_OR_EDGE_NODE_BETWEEN_LAYERS_ADAPTIVE_LOWER_BOUND);
        attachments = new LinkedHashMap<>();
        tracks = new LinkedHashMap<>();
        layerIndex = new HashMap<>();
        List<Layer> layers = graph.getLayers();
        for (int i = 0; i < layers.size(); i++) {
            layerIndex.put(layers.get(i), i);
        }
        // An empty graph keeps its size and gets no routes.
        if (!layers.isEmpty()) {
            route(layers);
        }
        monitor.done();
    }

    private void route(final List<Layer> layers) {
        int numLayers = layers.size();
        // Layers first stand side by side without gaps; the gaps are known once the tracks are.
        double[] layerWidth = new double[numLayers];
        double[] layerX = new double[numLayers];
        double x = 0;
        for (int i = 0; i < numLayers; i++) {
            // Widest node with its margins; an empty layer is 0 wide.
            layerWidth[i] = layers.get(i).getNodes().stream()
                    .mapToDouble(n -> n.getSize().x + n.getMargin().left + n.getMargin().right).max().orElse(0);
            layerX[i] = x;
            placeNodes(layers.get(i), x, layerWidth[i]);
            x += layerWidth[i];
        }

        // Order matters: the offsets need all attachments, and the extents need the offsets.
        collectTracks();
        offsetRoutesAroundNodes();
        tracks.values().forEach(Track::measure);

        // Room that routes need in channel c beside its left layer (leftRoom[c + 1]) and beside its
        // right layer (rightRoom[c + 1]); channel c lies right of layer c, channel -1 left of layer 0.
        double[] leftRoom = new double[numLayers + 1];
        double[] rightRoom = new double[numLayers + 1];
        for (Attachment a : attachments.values()) {
            int layer = layerIndex.get(a.port.getNode().getLayer());
            KVector p = a.anchor();
            if (a.kind == Kind.DETOUR && a.nodeLeft) {
                // A detour from a west port juts into the channel left of its layer; with the
                // layer at 100, the anchor at 100 and an offset of 10, that channel needs 10.
                rightRoom[layer] = Math.max(rightRoom[layer], layerX[layer] - (p.x - a.offset));
            } else if (a.kind == Kind.DETOUR) {
                // A detour from an east port juts into the channel right of its layer.
                leftRoom[layer + 1] = Math.max(leftRoom[layer + 1], p.x + a.offset - layerX[layer] - layerWidth[layer]);
            }
        }
        for (Track track : tracks.values()) {
            for (LEdge edge : track.edges) {
                LPort tail = tailOf(edge);
                int layer = layerIndex.get(tail.getNode().getLayer());
                double labelWidth = edge.getLabels().stream()
                        .mapToDouble(l -> l.getSize().x + LABEL_GAP).max().orElse(0);
                double tailX = tail.getAbsoluteAnchor().x;
                // Tail labels of east and west ports reach into the adjacent channel; tails on the
                // north or south side reserve no room.
                if (tail.getSide() == PortSide.EAST && labelWidth > 0) {
                    leftRoom[layer + 1] = Math.max(leftRoom[layer + 1],
                            tailX + labelWidth - layerX[layer] - layerWidth[layer]);
                } else if (tail.getSide() == PortSide.WEST && labelWidth > 0) {
                    rightRoom[layer] = Math.max(rightRoom[layer], layerX[layer] - (tailX - labelWidth));
                }
            }
        }

        // Orders the tracks of each channel, widens the channels and shifts the layers behind them
        Map<Integer, List<Track>> channels = tracks.values().stream().filter(Track::isVertical)
                .collect(Collectors.groupingBy(t -> t.source.channel, LinkedHashMap::new, Collectors.toList()));
        double minLayerSpacing = graph.getProperty(LayeredOptions.SPACING_NODE_NODE_BETWEEN_LAYERS);
        double maxEdgeSpacing = graph.getProperty(LayeredOptions.SPACING_EDGE_EDGE_OR_EDGE_NODE_BETWEEN_LAYERS_ADAPTIVE_UPPER_BOUND);
        double[] shift = new double[numLayers];
        x = 0;
        for (int c = -1; c < numLayers; c++) {
            if (c >= 0) {
                // x is the new left end of layer c, so the shift moves the layer from its gapless
                // position.
                shift[c] = x - layerX[c];
                x += layerWidth[c];
            }
            // Only tracks with a vertical segment were grouped into channels; a channel without
            // any gets an empty order.
            List<Track> ordered = order(channels.getOrDefault(c, List.of()));
            double room = leftRoom[c + 1] + rightRoom[c + 1];
            // The outermost channels need no layer spacing and, with no tracks, only the room that
            // detours and labels take.
            boolean outside = c == -1 || c == numLayers - 1;
            // With no room, 3 tracks, an edge spacing of 10 and a layer spacing of 20, the width
            // is max(20, 40) = 40.
            double width = outside && ordered.isEmpty() ? room
                    : Math.max(outside ? 0 : minLayerSpacing, room + minEdgeSpacing * (ordered.size() + 1));
            // The spacing is capped at the upper bound and the tracks are centred in what is left;
            // in the example above the spacing is 10 and the tracks stand at 10, 20 and 30 past
            // the channel's left end.
            double spacing = Math.min(maxEdgeSpacing, (width - room) / (ordered.size() + 1));
            double trackX = x + leftRoom[c + 1] + (width - room - spacing * (ordered.size() - 1)) / 2;
            for (Track track : ordered) {
                track.x = trackX;
                trackX += spacing;
            }
            x += width;
        }
        for (int i = 0; i < numLayers; i++) {
            for (LNode node : layers.get(i)) {
                node.getPosition().x += shift[i];
            }
        }
        // The width includes both outermost channels.
        graph.getSize().x = x;

        // Must run after the nodes are shifted, as the routes read the anchors anew and the tracks
        // already hold their final x.
        tracks.values().forEach(this::writeRoutes);
    }

    private static void placeNodes(final Layer layer, final double x, final double width) {
        for (LNode node : layer) {
            // Right-aligned nodes touch the layer's right end with their margin; all others touch
            // its left end.
            node.getPosition().x = node.getProperty(LayeredOptions.ALIGNMENT) == Alignment.RIGHT
                    ? x + width - node.getSize().x - node.getMargin().right
                    : x + node.getMargin().left;
        }
    }

    /** Creates the attachments of all edge ends and groups the edges by source port and channel. */
    private void collectTracks() {
        for (Layer layer : graph.getLayers()) {
            for (LNode node : layer) {
                for (LPort port : node.getPorts()) {
                    for (LEdge edge : port.getOutgoingEdges()) {
                        int sourceLayer = layerIndex.get(node.getLayer());
                        int targetLayer = layerIndex.get(edge.getTarget().getNode().getLayer());
                        // edges within one layer run on the side of their source port
                        int channel = sourceLayer == targetLayer && port.getSide() == PortSide.WEST
                                ? sourceLayer - 1 : Math.min(sourceLayer, targetLayer);
                        // A node lies left of the channel when the channel bears its layer's
                        // index; both ends of a west-side edge within one layer thus lie right of
                        // it.
                        Attachment source = attachment(port, channel, sourceLayer == channel, edge.getTarget());
                        Attachment target = attachment(edge.getTarget(), channel, targetLayer == channel, port);
                        // One track per source port and channel.
                        Track track = tracks.computeIfAbsent(source, Track::new);
                        track.edges.add(edge);
                        track.targets.add(target);
                    }
                }
            }
        }
    }

    private Attachment attachment(final LPort port, final int channel, final boolean nodeLeft, final LPort other) {
        // A shared attachment takes its detour direction from the edge that first creates it.
        return attachments.computeIfAbsent(Pair.of(port, channel),
                k -> new Attachment(port, channel, nodeLeft, other.getAbsoluteAnchor().y));
    }

    /**
     * Gives the routes that pass above or below a node their distances from it: the route whose
     * port lies nearest to the channel runs closest to the node, detours outside of all others.
     */
    private void offsetRoutesAroundNodes() {
        Map<Pair<LNode, Boolean>, List<Attachment>> groups = attachments.values().stream()
                .filter(a -> a.kind != Kind.DIRECT)
                .collect(Collectors.groupingBy(a -> Pair.of(a.port.getNode(), a.up)));
        groups.forEach((key, group) -> {
            LNode node = key.getFirst();
            boolean up = key.getSecond();
            // Vertical routes come before detours, each ordered by rank from the innermost.
            group.sort(Comparator.comparing((Attachment a) -> a.kind).thenComparingDouble(Attachment::rank));
            double[] free = freeSpace(node, up);
            // Routes squeeze into the free space: 2 routes in 30 free with a spacing of 20 get
            // offsets 10 and 20; without a neighbour they keep the full spacing.
            double step = Math.min(minEdgeSpacing, free[1] / (group.size() + 1));
            for (int i = 0; i < group.size(); i++) {
                Attachment a = group.get(i);
                a.offset = step * (i + 1);
                a.y = up ? free[0] - a.offset : free[0] + a.offset;
            }
        });
    }

    /** The upper end of the node with its margin, which holds labels and ports. */
    private static double top(final LNode node) {
        return node.getPosition().y - node.getMargin().top;
    }

    private static double bottom(final LNode node) {
        return node.getPosition().y + node.getSize().y + node.getMargin().bottom;
    }

    /**
     * Returns the height from which the routes above or below the node keep their distances, and
     * the free space from there to the nearest neighbour in the layer: measured between the
     * margins, or between the nodes themselves where the margins overlap.
     */
    private static double[] freeSpace(final LNode node, final boolean up) {
        double sign = up ? -1 : 1;
        double body = up ? node.getPosition().y : node.getPosition().y + node.getSize().y;
        double margin = up ? top(node) : bottom(node);
        double bodySpace = Double.POSITIVE_INFINITY;
        double marginSpace = Double.POSITIVE_INFINITY;
        for (LNode other : node.getLayer()) {
            double otherBody = up ? other.getPosition().y + other.getSize().y : other.getPosition().y;
            // Only nodes on the chosen side count, touching ones included.
            if (other != node && sign * (otherBody - body) >= 0) {
                bodySpace = Math.min(bodySpace, sign * (otherBody - body));
                marginSpace = Math.min(marginSpace, sign * ((up ? bottom(other) : top(other)) - margin));
            }
        }
        // Without neighbours, the margin is used and the space is unbounded.
        return marginSpace > 0 ? new double[] {margin, marginSpace} : new double[] {body, bodySpace};
    }

    /**
     * Orders the tracks of a channel from left to right: each track is inserted where it adds the
     * fewest crossings with the tracks placed before it.
     */
    private static List<Track> order(final List<Track> channelTracks) {
        List<Track> order = new ArrayList<>();
        for (Track track : channelTracks) {
            int best = 0;
            long bestCost = Long.MAX_VALUE;
            // Ties go to the later position, so a track that crosses nothing is appended and the
            // input order is kept.
            for (int pos = 0; pos <= order.size(); pos++) {
                long cost = 0;
                for (int j = 0; j < order.size(); j++) {
                    // Tracks before the position run left of the new one.
                    cost += j < pos ? crossings(order.get(j), track) : crossings(track, order.get(j));
                }
                if (cost <= bestCost) {
                    best = pos;
                    bestCost = cost;
                }
            }
            order.add(best, track);
        }
        return order;
    }

    /** Counts the crossings of two tracks if the first one runs left of the second one. */
    private static int crossings(final Track left, final Track right) {
        int count = 0;
        for (double y : left.horizontals(false)) {
            // Ends are inclusive, so a horizontal at the very end of the other track counts.
            count += right.top <= y && y <= right.bottom ? 1 : 0;
        }
        for (double y : right.horizontals(true)) {
            count += left.top <= y && y <= left.bottom ? 1 : 0;
        }
        return count;
    }

    /** Writes the bend points, junction points and tail label positions of a track's edges. */
    private void writeRoutes(final Track track) {
        Attachment source = track.source;
        for (int i = 0; i < track.edges.size(); i++) {
            LEdge edge = track.edges.get(i);
            Attachment target = track.targets.get(i);
            List<KVector> points = source.points();
            if (track.isVertical()) {
                // The route turns onto the track at the source's height and off it at the target's
                // height.
                points.add(new KVector(track.x, source.y));
                points.add(new KVector(track.x, target.y));
            }
            List<KVector> end = target.points();
            // The target's points run from the port outwards, so they are appended in reverse.
            for (int j = end.size() - 1; j >= 0; j--) {
                points.add(end.get(j));
            }
            List<KVector> route = withoutStraightPoints(points);
            KVectorChain bendPoints = edge.getBendPoints();
            bendPoints.clear();
            // The route keeps both end points, which are left out of the bend points.
            bendPoints.addAll(route.subList(1, route.size() - 1));
            edge.setProperty(LayeredOptions.JUNCTION_POINTS, junctionPoints(track, target));
            placeTailLabels(edge);
        }
    }

    /** Drops repeated points and points in the middle of a straight segment; keeps both ends. */
    private static List<KVector> withoutStraightPoints(final List<KVector> points) {
        // Walking backwards keeps the indices of unvisited points valid after a removal;
        // coordinates are compared exactly.
        for (int i = points.size() - 2; i > 0; i--) {
            KVector prev = points.get(i - 1);
            KVector p = points.get(i);
            KVector next = points.get(i + 1);
            if (p.equals(next) || prev.x == p.x && p.x == next.x || prev.y == p.y && p.y == next.y) {
                points.remove(i);
            }
        }
        return points;
    }

    /**
     * The points of the edge's way along the track where the routes of the track's edges branch,
     * i.e. where at least three of the directions up, down, left and right meet.
     */
    private static KVectorChain junctionPoints(final Track track, final Attachment target) {
        KVectorChain junctions = new KVectorChain();
        // A lone edge, or a track without a vertical segment, never branches.
        if (!track.isVertical() || track.edges.size() < 2) {
            return junctions;
        }
        List<Attachment> ends = new ArrayList<>(track.targets);
        ends.add(track.source);
        double from = Math.min(track.source.y, target.y);
        double to = Math.max(track.source.y, target.y);
        // Only heights on this edge's own stretch of the track count.
        ends.stream().map(a -> a.y).distinct().filter(y -> from <= y && y <= to).sorted().forEach(y -> {
            boolean left = ends.stream().anyMatch(a -> a.y == y && a.nodeLeft);
            boolean right = ends.stream().anyMatch(a -> a.y == y && !a.nodeLeft);
            // With a source on the left at 0 and targets on the right at 10 and 20, the edge to 20
            // gets a junction at 10, where up, down and right meet, but none at 0 or 20.
            int directions = (y > track.top ? 1 : 0) + (y < track.bottom ? 1 : 0) + (left ? 1 : 0) + (right ? 1 : 0);
            if (directions >= 3) {
                junctions.add(new KVector(track.x, y));
            }
        });
        return junctions;
    }

    /** Places the labels of an edge one above the other next to its tail port. */
    private static void placeTailLabels(final LEdge edge) {
        List<KVector> positions = tailLabelPositions(tailOf(edge),
                edge.getLabels().stream().map(LLabel::getSize).collect(Collectors.toList()));
        for (int i = 0; i < positions.size(); i++) {
            edge.getLabels().get(i).getPosition().set(positions.get(i));
        }
    }

    /**
     * The tail port of an edge, where its labels stand: the source port, or for a reversed edge the
     * target port at the end of its chain of long edge dummies.
     */
    private static LPort tailOf(final LEdge edge) {
        if (!edge.getProperty(InternalProperties.REVERSED)) {
            return edge.getSource();
        }
        LEdge last = edge;
        // Follows each long-edge dummy's first outgoing edge to the end of the chain.
        while (last.getTarget().getNode().getType() == LNode.NodeType.LONG_EDGE) {
            last = last.getTarget().getNode().getOutgoingEdgesAsList().get(0);
        }
        return last.getTarget();
    }

    /**
     * The positions of labels of the given sizes stacked one above the other next to a tail port,
     * on the side of the port away from its node.
     *
     * @param tail the port the labels belong to
     * @param sizes the sizes of the labels, bottom one first
     * @return the top left corners of the labels, in the coordinates of the layered graph
     */
    public static List<KVector> tailLabelPositions(final LPort tail, final List<KVector> sizes) {
        KVector p = tail.getAbsoluteAnchor();
        // Labels stack upwards from just above the anchor: with the anchor at 100 and heights of
        // 10 and 12, their tops are at 88 and 76.
        double y = p.y - LABEL_GAP;
        List<KVector> positions = new ArrayList<>();
        for (KVector size : sizes) {
            y -= size.y;
            // On a west port the labels end left of it; on any other side they start right of it.
            positions.add(new KVector(tail.getSide() == PortSide.WEST ? p.x - LABEL_GAP - size.x : p.x + LABEL_GAP, y));
        }
        return positions;
    }
}

package com.pelnotra.MoRe_elk.alg.layered.p3order;

import com.pelnotra.MoRe_elk.alg.layered.graph.LEdge;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.alg.layered.graph.Layer;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.core.math.KVector;
import com.pelnotra.MoRe_elk.core.options.PortConstraints;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Heuristic crossing minimization by layer sweeps. One layer at a time is free and is reordered
 * against its fixed neighbour layer, sweeping forward and backward through the layers while the
 * number of crossings between neighbouring layers decreases. It is the fallback of the
 * solver-based crossing minimization, and it reorders the port blocks of the first and last layer.
 */
public class LayerSweepCrossingMinimizer {

    /** The heuristic that orders a free layer. */
    public enum CrossMinType {
        /** Each node moves to the mean position of its neighbours in the fixed layer. */
        BARYCENTER,
        /** Neighbouring nodes switch places while that lowers their crossings with both neighbour layers. */
        TWO_SIDED_GREEDY_SWITCH
    }

    /** Seed of the choice between the port distributors, so that a layout can be repeated. */
    private static final long RANDOM_SEED = 1;

    private final CrossMinType type;

    /**
     * @param type the heuristic of {@link #orderNodesAndPorts(LGraph)}; may be {@code null} if only
     *             {@link #orderFirstAndLastSeparateLayer(LGraph)} is called
     */
    public LayerSweepCrossingMinimizer(final CrossMinType type) {
        this.type = type;
    }

    /**
     * Orders the nodes of every layer, and the ports of nodes whose ports may move, by sweeps with
     * this minimizer's heuristic. The node order with the fewest crossings found is kept.
     */
    public void orderNodesAndPorts(final LGraph graph) {
        // Indices into order count only not-empty layers. apply writes back through this same
        // list, so both must use it.
        List<Layer> layers = nonEmptyLayers(graph);
        LNode[][] order = toOrder(layers);
        // With fewer than two layers there are no edges between layers, and the graph is left as
        // it is.
        if (order.length < 2) {
            return;
        }
        ICrossingMinimizationHeuristic heuristic = type == CrossMinType.TWO_SIDED_GREEDY_SWITCH
            ? new GreedySwitch(n -> true) : new Barycenter();
        ISweepPortDistributor portDistributor =
            ISweepPortDistributor.create(type, new Random(RANDOM_SEED), order);

        // Ties do not count as an improvement, so an order with only as many crossings as the best
        // is never kept. With no crossings, no sweep runs.
        long fewestCrossings = countCrossings(order);
        LNode[][] bestOrder = copy(order);
        boolean forward = true;
        int sweepsWithoutImprovement = 0;
        // ends after a forward and a backward sweep in a row found no better order
        while (fewestCrossings > 0 && sweepsWithoutImprovement < 2) {
            sweep(order, heuristic, portDistributor, forward);
            long crossings = countCrossings(order);
            if (crossings < fewestCrossings) {
                fewestCrossings = crossings;
                // A copy, because later sweeps keep reordering order in place.
                bestOrder = copy(order);
                sweepsWithoutImprovement = 0;
            } else {
                sweepsWithoutImprovement++;
            }
            forward = !forward;
        }
        // the ports follow the node order that is kept
        for (int i = 1; i < bestOrder.length; i++) {
            // Each layer from the second on gets the ports facing its left neighbour arranged. The
            // first layer's ports are not touched here.
            portDistributor.distributePortsWhileSweeping(bestOrder, i, true);
        }
        apply(layers, bestOrder);
    }

    /**
     * Switches neighbouring port blocks of the first layer (inport blocks) and of the last layer
     * (outport blocks) while that lowers the crossings of their edges with the neighbour layer.
     * The other nodes of these layers keep their places.
     */
    public void orderFirstAndLastSeparateLayer(final LGraph graph) {
        List<Layer> layers = nonEmptyLayers(graph);
        LNode[][] order = toOrder(layers);
        if (order.length < 2) {
            return;
        }
        // Only inport blocks switch, and only against layer 1. A pair with any other node in it
        // stays, so blocks never pass such a node.
        new GreedySwitch(LNode::isFirstSeparate).minimizeCrossings(order, 0, false, false);
        new GreedySwitch(LNode::isLastSeparate).minimizeCrossings(order, order.length - 1, true, true);
        apply(layers, order);
    }

    private static void sweep(final LNode[][] order, final ICrossingMinimizationHeuristic heuristic,
            final ISweepPortDistributor portDistributor, final boolean forward) {
        heuristic.setFirstLayerOrder(order, forward);
        int step = forward ? 1 : -1;
        // A forward sweep starts at the second layer and a backward one at the last but one.
        // setFirstLayerOrder handles the layer before that.
        for (int i = forward ? 1 : order.length - 2; i >= 0 && i < order.length; i += step) {
            heuristic.minimizeCrossings(order, i, forward, forward);
            portDistributor.distributePortsWhileSweeping(order, i, forward);
        }
    }

    /*======================|
    |  heuristics            |
    |======================*/

    /** Orders the free layer by the mean rank of the ports that its nodes' edges lead to in the fixed layer. */
    private static final class Barycenter implements ICrossingMinimizationHeuristic {

        @Override
        public boolean minimizeCrossings(final LNode[][] order, final int freeLayerIndex, final boolean forward,
                final boolean isFirstLayerOrderFixed) {
            // The fixed layer is the one already passed in sweep direction; if there is none, the
            // layer stays and false is returned.
            int fixed = forward ? freeLayerIndex - 1 : freeLayerIndex + 1;
            if (fixed < 0 || fixed >= order.length) {
                return false;
            }
            // Node-relative ranks keep each node's ports inside its own band: node 2 with three
            // ports gives 2.25, 2.5 and 2.75. Nodes with no edge into the fixed layer keep their
            // slots.
            return sortIntoSlots(Arrays.asList(order[freeLayerIndex]),
                barycenters(Arrays.asList(order[freeLayerIndex]), LNode::getPorts, portRanks(order[fixed], true)));
        }

        /** The first layer of a sweep keeps its order. */
        @Override
        public boolean setFirstLayerOrder(final LNode[][] order, final boolean forward) {
            int first = forward ? 0 : order.length - 1;
            int next = forward ? 1 : order.length - 2;
            // Leaves the first layer's order as it is and only reports whether its edges to the
            // next layer cross.
            return next >= 0 && next < order.length && crossings(order[first], order[next]) > 0;
        }

        @Override
        public boolean alwaysImproves() {
            return false;
        }

        @Override
        public boolean isDeterministic() {
            return true;
        }

        @Override
        public boolean supportsRandomPerturbations() {
            return false;
        }

        @Override
        public void enableRandomPerturbations(final boolean enabled) {
        }
    }

    /**
     * Switches neighbouring nodes of the free layer that the given test allows to move while that
     * lowers their crossings with the layers on both sides.
     */
    private static final class GreedySwitch implements ICrossingMinimizationHeuristic {

        private final Predicate<LNode> switchable;

        GreedySwitch(final Predicate<LNode> switchable) {
            this.switchable = switchable;
        }

        @Override
        public boolean minimizeCrossings(final LNode[][] order, final int freeLayerIndex, final boolean forward,
                final boolean isFirstLayerOrderFixed) {
            // Layer-total ranks of each neighbour layer that exists, so the end layers are
            // switched against one side only.
            List<Map<LPort, Double>> sides = new ArrayList<>();
            if (freeLayerIndex > 0) {
                sides.add(portRanks(order[freeLayerIndex - 1], false));
            }
            if (freeLayerIndex < order.length - 1) {
                sides.add(portRanks(order[freeLayerIndex + 1], false));
            }
            return switchGreedily(Arrays.asList(order[freeLayerIndex]), switchable, LNode::getPorts, sides);
        }

        /** The first layer of a sweep is switched against its only neighbour layer. */
        @Override
        public boolean setFirstLayerOrder(final LNode[][] order, final boolean forward) {
            int first = forward ? 0 : order.length - 1;
            minimizeCrossings(order, first, forward, forward);
            int next = forward ? 1 : order.length - 2;
            return next >= 0 && next < order.length && crossings(order[first], order[next]) > 0;
        }

        @Override
        public boolean alwaysImproves() {
            return true;
        }

        @Override
        public boolean isDeterministic() {
            return true;
        }

        @Override
        public boolean supportsRandomPerturbations() {
            return false;
        }

        @Override
        public void enableRandomPerturbations(final boolean enabled) {
        }
    }

    /*======================|
    |  shared helpers        |
    |======================*/

    /**
     * Runs one port distribution step: the ports facing the fixed layer of each node of the free
     * layer whose ports may move are handed top to bottom to the arranger, with the ranks of the
     * fixed layer's ports.
     *
     * @return whether edges between the free and the fixed layer cross
     */
    static boolean distributePorts(final LNode[][] order, final int freeLayerIndex, final boolean forward,
            final int numLayers, final boolean nodeRelativeRanks,
            final BiConsumer<List<LPort>, Map<LPort, Double>> arranger) {
        int fixed = forward ? freeLayerIndex - 1 : freeLayerIndex + 1;
        if (fixed < 0 || fixed >= numLayers) {
            return false;
        }
        Map<LPort, Double> ranks = portRanks(order[fixed], nodeRelativeRanks);
        // In a forward sweep the fixed layer lies before the free one, so the ports facing it are
        // on the west side.
        PortSide facingSide = forward ? PortSide.WEST : PortSide.EAST;
        for (LNode node : order[freeLayerIndex]) {
            // Ports of nodes with fixed port positions never move.
            if (node.getProperty(LayeredOptions.PORT_CONSTRAINTS) != PortConstraints.FIXED_POS) {
                arranger.accept(portsTopToBottom(node.getPorts().stream()
                    .filter(p -> p.getSide() == facingSide).collect(Collectors.toList())), ranks);
            }
        }
        // Counted after arranging, from the new port positions.
        return crossings(order[fixed], order[freeLayerIndex]) > 0;
    }

    /** Arranges the given ports by the mean rank that their edges lead to; ports without such edges stay. */
    static void arrangeByBarycenter(final List<LPort> ports, final Map<LPort, Double> ranks) {
        List<LPort> arranged = new ArrayList<>(ports);
        if (sortIntoSlots(arranged, barycenters(ports, Collections::singletonList, ranks))) {
            movePorts(ports, arranged);
        }
    }

    /** The k-th port of {@code arranged} takes the former position of the k-th port of {@code ports}. */
    static void movePorts(final List<LPort> ports, final List<LPort> arranged) {
        // All positions are copied before any is set; otherwise a port could be handed a position
        // that was already overwritten.
        List<KVector> positions = ports.stream().map(p -> new KVector(p.getPosition())).collect(Collectors.toList());
        for (int k = 0; k < arranged.size(); k++) {
            arranged.get(k).getPosition().set(positions.get(k));
        }
    }

    /**
     * Switches neighbouring items while that lowers the crossings of their edges, where an item's
     * edges are those of its ports and each map holds the ranks of one neighbour layer's ports.
     *
     * @return whether the order changed
     */
    static <T> boolean switchGreedily(final List<T> items, final Predicate<T> switchable,
            final Function<T, List<LPort>> portsOf, final List<Map<LPort, Double>> sides) {
        boolean changed = false;
        boolean switched = true;
        // Passes repeat until one switches nothing. A switch changes only the crossings of the
        // switched pair and strictly lowers them, so the loop ends.
        while (switched) {
            switched = false;
            for (int i = 0; i + 1 < items.size(); i++) {
                T upper = items.get(i);
                T lower = items.get(i + 1);
                // An item that may not move blocks both pairs it is part of.
                if (!switchable.test(upper) || !switchable.test(lower)) {
                    continue;
                }
                long now = 0;
                long afterSwitch = 0;
                for (Map<LPort, Double> ranks : sides) {
                    List<Double> upperRanks = neighbourRanks(portsOf.apply(upper), ranks);
                    List<Double> lowerRanks = neighbourRanks(portsOf.apply(lower), ranks);
                    // Upper ranks [3] over lower ranks [1, 2] give 2 crossings now and 0 after the
                    // switch. Equal ranks do not cross.
                    now += crossingsIfAbove(upperRanks, lowerRanks);
                    afterSwitch += crossingsIfAbove(lowerRanks, upperRanks);
                }
                if (afterSwitch < now) {
                    items.set(i, lower);
                    items.set(i + 1, upper);
                    switched = true;
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Ranks of the ports of a layer from top to bottom, node by node and within a node by position.
     * Node-relative ranks of the i-th node's ports lie between i and i + 1; layer-total ranks count
     * the ports of the whole layer.
     */
    static Map<LPort, Double> portRanks(final LNode[] layer, final boolean nodeRelative) {
        // Keyed by port identity.
        Map<LPort, Double> ranks = new IdentityHashMap<>();
        int total = 0;
        for (int i = 0; i < layer.length; i++) {
            List<LPort> ports = portsTopToBottom(layer[i].getPorts());
            for (int k = 0; k < ports.size(); k++) {
                // Node-relative: i + (k + 1) / (n + 1) for the k-th of n ports, e.g. 2.25, 2.5,
                // 2.75 for three ports of node 2. Layer-total: 0, 1, 2, ... over the whole layer.
                ranks.put(ports.get(k), nodeRelative ? i + (k + 1.0) / (ports.size() + 1) : total++);
            }
        }
        return ranks;
    }

    private static List<LPort> portsTopToBottom(final List<LPort> ports) {
        List<LPort> sorted = new ArrayList<>(ports);
        // Ports at the same y are ordered by x.
        sorted.sort(Comparator.comparingDouble((LPort p) -> p.getPosition().y).thenComparingDouble(p -> p.getPosition().x));
        return sorted;
    }

    /** Ranks, from the given map, of the ports that the edges of the given ports lead to. */
    static List<Double> neighbourRanks(final List<LPort> ports, final Map<LPort, Double> ranks) {
        List<Double> result = new ArrayList<>();
        for (LPort port : ports) {
            for (LEdge edge : port.getConnectedEdges()) {
                // The rank of the edge's other end. Ends outside the ranked layer have none and
                // are skipped.
                Double rank = ranks.get(edge.getSource() == port ? edge.getTarget() : edge.getSource());
                if (rank != null) {
                    result.add(rank);
                }
            }
        }
        return result;
    }

    /** Mean neighbour rank of each item whose ports have edges into the ranked layer. */
    private static <T> Map<T, Double> barycenters(final List<T> items, final Function<T, List<LPort>> portsOf,
            final Map<LPort, Double> ranks) {
        Map<T, Double> barycenters = new IdentityHashMap<>();
        for (T item : items) {
            List<Double> neighbourRanks = neighbourRanks(portsOf.apply(item), ranks);
            if (!neighbourRanks.isEmpty()) {
                // The list is not empty here, so the average always has a value.
                barycenters.put(item, neighbourRanks.stream().mapToDouble(Double::doubleValue).average().getAsDouble());
            }
        }
        return barycenters;
    }

    /**
     * Sorts the items that have a value by it, stably, into the places that they hold; the other
     * items keep their places.
     *
     * @return whether the order changed
     */
    private static <T> boolean sortIntoSlots(final List<T> items, final Map<T, Double> values) {
        List<Integer> slots = new ArrayList<>();
        List<T> valued = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (values.containsKey(items.get(i))) {
                slots.add(i);
                valued.add(items.get(i));
            }
        }
        // List.sort is stable, so equal values keep their order.
        valued.sort(Comparator.comparingDouble(values::get));
        boolean changed = false;
        for (int k = 0; k < slots.size(); k++) {
            // Compared by identity: a slot that gets another item marks a change.
            changed |= items.set(slots.get(k), valued.get(k)) != valued.get(k);
        }
        return changed;
    }

    /** Crossings of the edges of an upper item with those of a lower one, given the ranks they lead to. */
    private static long crossingsIfAbove(final List<Double> upperRanks, final List<Double> lowerRanks) {
        long crossings = 0;
        for (double upper : upperRanks) {
            for (double lower : lowerRanks) {
                if (upper > lower) {
                    crossings++;
                }
            }
        }
        return crossings;
    }

    /** Crossings between the edges of two neighbouring layers. */
    static long crossings(final LNode[] layerA, final LNode[] layerB) {
        Map<LPort, Double> ranksA = portRanks(layerA, false);
        Map<LPort, Double> ranksB = portRanks(layerB, false);
        List<double[]> ends = new ArrayList<>();
        // Each edge between the two layers is listed once, from its end in layer A, as a pair of
        // ranks.
        for (Map.Entry<LPort, Double> port : ranksA.entrySet()) {
            for (double rankB : neighbourRanks(Collections.singletonList(port.getKey()), ranksB)) {
                ends.add(new double[] {port.getValue(), rankB});
            }
        }
        long crossings = 0;
        for (int i = 0; i < ends.size(); i++) {
            for (int j = i + 1; j < ends.size(); j++) {
                // Two edges cross when their ends are ordered oppositely in the two layers: (0, 2)
                // and (1, 0) give -1 * 2 < 0. Edges sharing an end give 0 and do not cross.
                if ((ends.get(i)[0] - ends.get(j)[0]) * (ends.get(i)[1] - ends.get(j)[1]) < 0) {
                    crossings++;
                }
            }
        }
        return crossings;
    }

    private static long countCrossings(final LNode[][] order) {
        long crossings = 0;
        for (int i = 0; i + 1 < order.length; i++) {
            crossings += crossings(order[i], order[i + 1]);
        }
        return crossings;
    }

    /** Empty layers are left out, so that each node array is one not-empty layer. */
    private static List<Layer> nonEmptyLayers(final LGraph graph) {
        return graph.getLayers().stream().filter(l -> !l.isEmpty()).collect(Collectors.toList());
    }

    private static LNode[][] toOrder(final List<Layer> layers) {
        // The arrays are snapshots; the layers change only in apply.
        return layers.stream().map(l -> l.getNodes().toArray(new LNode[0])).toArray(LNode[][]::new);
    }

    private static LNode[][] copy(final LNode[][] order) {
        // Only the rows are copied; the nodes and their ports are shared.
        return Arrays.stream(order).map(LNode[]::clone).toArray(LNode[][]::new);
    }

    private static void apply(final List<Layer> layers, final LNode[][] order) {
        for (int i = 0; i < order.length; i++) {
            layers.get(i).getNodes().clear();
            layers.get(i).getNodes().addAll(Arrays.asList(order[i]));
        }
    }
}

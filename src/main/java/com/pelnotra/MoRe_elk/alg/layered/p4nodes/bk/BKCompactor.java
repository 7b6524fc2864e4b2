package com.pelnotra.MoRe_elk.alg.layered.p4nodes.bk;

import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Places the blocks of an aligned layout within the layers: each block as close to the top (or
 * the bottom) as the node spacing to the nodes before it in their layers allows. The tops are
 * then moved so that the highest node starts at 0.
 */
public final class BKCompactor implements ICompactor {

    @Override
    public void horizontalCompaction(final BKAlignedLayout layout) {
        // Positions are computed in a coordinate that grows in the direction of compaction:
        // the top of a node when compacting upwards, the negated top when compacting downwards.
        Map<LNode, List<LNode>> successors = new IdentityHashMap<>();
        Map<LNode, List<Double>> distances = new IdentityHashMap<>();
        Map<LNode, Integer> numPredecessors = new IdentityHashMap<>();
        // Every root starts with no predecessors, so a block with no node before it in any layer
        // is still placed, at 0.
        layout.root.values().forEach(r -> numPredecessors.put(r, 0));
        for (LNode[] layer : layout.layers) {
            for (int i = 0; i + 1 < layer.length; i++) {
                LNode upper = layer[i];
                LNode lower = layer[i + 1];
                LNode before = layout.up ? upper : lower;
                LNode after = layout.up ? lower : upper;
                LNode rootBefore = layout.root.get(before);
                LNode rootAfter = layout.root.get(after);
                // The successor list and the distance list of a root grow together, so index k of
                // one belongs to index k of the other.
                successors.computeIfAbsent(rootBefore, r -> new ArrayList<>()).add(rootAfter);
                // The least gap between the two roots' positions that keeps the nodes apart;
                // compacting upwards with offsets 0 and 10 and a spacing of 30, the later root
                // lies at least 20 further along.
                distances.computeIfAbsent(rootBefore, r -> new ArrayList<>())
                    .add(offset(layout, before) - offset(layout, after) + upper.getPreferredTopTopDistanceToLowerNeighbor());
                numPredecessors.merge(rootAfter, 1, Integer::sum);
            }
        }

        Map<LNode, Double> blockPosition = new IdentityHashMap<>();
        Deque<LNode> ready = new ArrayDeque<>();
        numPredecessors.forEach((r, n) -> {
            blockPosition.put(r, 0.0);
            if (n == 0) {
                ready.add(r);
            }
        });
        while (!ready.isEmpty()) {
            // A root is taken only once all constraints into it were applied, so its position is
            // final when it is passed on.
            LNode r = ready.poll();
            List<LNode> next = successors.getOrDefault(r, List.of());
            for (int k = 0; k < next.size(); k++) {
                LNode s = next.get(k);
                // The largest required position wins, as every constraint must hold.
                blockPosition.merge(s, blockPosition.get(r) + distances.get(r).get(k), Math::max);
                if (numPredecessors.merge(s, -1, Integer::sum) == 0) {
                    ready.add(s);
                }
            }
        }

        layout.root.forEach((node, r) -> layout.y.put(node,
            (layout.up ? blockPosition.get(r) : -blockPosition.get(r)) + layout.innerShift.get(node)));
        // An empty layout gives 0, and then nothing is moved.
        double top = layout.y.values().stream().mapToDouble(Double::doubleValue).min().orElse(0);
        layout.y.replaceAll((node, y) -> y - top);
    }

    /** A node's offset from its block in the coordinate of the compaction. */
    private static double offset(final BKAlignedLayout layout, final LNode node) {
        return layout.up ? layout.innerShift.get(node) : -layout.innerShift.get(node);
    }
}

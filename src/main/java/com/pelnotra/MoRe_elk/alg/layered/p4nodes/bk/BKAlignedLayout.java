package com.pelnotra.MoRe_elk.alg.layered.p4nodes.bk;

import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.options.FixedAlignment;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * One of the four layouts of the node placement: the nodes are aligned into blocks along edges to
 * their median neighbours in the layer on the left or on the right, and the blocks are then
 * compacted towards the top or the bottom of the layers.
 */
public final class BKAlignedLayout {

    /** The nodes of each layer, top to bottom. */
    final LNode[][] layers;
    /** Whether nodes are aligned with neighbours in the layer on their left (else on their right). */
    final boolean left;
    /** Whether blocks are compacted towards the top (else towards the bottom). */
    final boolean up;
    /** The first aligned node of each node's block. */
    final Map<LNode, LNode> root = new IdentityHashMap<>();
    /** Each node's top relative to the top of its block's root, so that its aligned edge is straight. */
    final Map<LNode, Double> innerShift = new IdentityHashMap<>();
    /** The top of each node that the compaction computed. */
    final Map<LNode, Double> y = new IdentityHashMap<>();

    /**
     * Creates a layout in which every node is a block of its own.
     *
     * @param layers the nodes of each layer, top to bottom
     * @param alignment one of {@link FixedAlignment#LEFTUP}, {@link FixedAlignment#RIGHTUP},
     *        {@link FixedAlignment#LEFTDOWN} and {@link FixedAlignment#RIGHTDOWN}
     */
    BKAlignedLayout(final LNode[][] layers, final FixedAlignment alignment) {
        this.layers = layers;
        // Only LEFTUP and LEFTDOWN align leftwards, and only LEFTUP and RIGHTUP compact upwards;
        // RIGHTDOWN, like any other value, gives right and down.
        this.left = alignment == FixedAlignment.LEFTUP || alignment == FixedAlignment.LEFTDOWN;
        this.up = alignment == FixedAlignment.LEFTUP || alignment == FixedAlignment.RIGHTUP;
        for (LNode[] layer : layers) {
            for (LNode node : layer) {
                // A node that is still its own root counts as unaligned; the alignment joins a
                // node to a neighbour's block only while this holds, and the zero shift makes a
                // lone block start at its node's top.
                root.put(node, node);
                innerShift.put(node, 0.0);
            }
        }
    }
}

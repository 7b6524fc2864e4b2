package com.pelnotra.MoRe_elk.alg.layered.p3order.counting;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.graph.LPort;
import com.pelnotra.MoRe_elk.core.options.PortSide;

import java.util.Collections;

public final class  CrossMinUtil{

    /**
     * Holds static helpers only and is never instantiated.
     */
    private CrossMinUtil(){}

    /**
     * Returns all ports of the side {@code side} of {@code node} in order.
     * For the sides north and east the ordering is the natural ordering, for south and west the reverse ordering of
     * {@code node.getPortSideView(side)} is returned.
     */
    public static Iterable<LPort> inNorthSouthEastWestOrder(LNode node, PortSide side) {
        switch (side) {
            case NORTH:
            case EAST:
                return node.getPortSideView(side);
            case SOUTH:
            case WEST:
                // Lists.reverse gives a reversed view, not a copy, so later changes to the port
                // list show through.
                return Lists.reverse(node.getPortSideView(side));
            default:
                // Any other side yields no ports instead of an error.
                return Collections.emptyList();
        }
    }

}

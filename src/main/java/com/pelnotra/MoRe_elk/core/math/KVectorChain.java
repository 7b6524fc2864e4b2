package com.pelnotra.MoRe_elk.core.math;

import java.util.Collections;
import java.util.LinkedList;

/**
 * A chain of vectors, such as the bend points of an edge.
 */
public class KVectorChain extends LinkedList<KVector> {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an empty chain.
     */
    public KVectorChain() {
    }

    /**
     * Creates a chain of the given vectors; the vectors themselves are not copied.
     *
     * @param vectors the vectors
     */
    public KVectorChain(final Iterable<KVector> vectors) {
        // The chain and the source share the vectors, so moving one of them moves that point in
        // both.
        vectors.forEach(this::add);
    }

    /**
     * Creates a chain of the given vectors; the vectors themselves are not copied.
     *
     * @param vectors the vectors
     */
    public KVectorChain(final KVector... vectors) {
        Collections.addAll(this, vectors);
    }

    /**
     * Returns the vectors from the given index to the end.
     *
     * @param beginIndex index of the first vector returned
     * @return array of the vectors from {@code beginIndex} on
     */
    public KVector[] toArray(final int beginIndex) {
        // beginIndex may run from 0 to size(); size() gives an empty array, and anything outside
        // throws IndexOutOfBoundsException.
        return subList(beginIndex, size()).toArray(new KVector[0]);
    }
}

package com.pelnotra.MoRe_elk.core.util;

import java.util.Objects;

/**
 * An immutable pair of values. Pairs are equal when both of their values are.
 *
 * @param <F> type of the first value
 * @param <S> type of the second value
 */
public class Pair<F, S> {

    private final F first;
    private final S second;

    /**
     * Creates a pair.
     *
     * @param first the first value
     * @param second the second value
     */
    public Pair(final F first, final S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Creates a pair.
     *
     * @param first the first value
     * @param second the second value
     * @param <F> type of the first value
     * @param <S> type of the second value
     * @return the new pair
     */
    public static <F, S> Pair<F, S> of(final F first, final S second) {
        return new Pair<>(first, second);
    }

    /**
     * @return the first value
     */
    public F getFirst() {
        return first;
    }

    /**
     * @return the second value
     */
    public S getSecond() {
        return second;
    }

    /**
     * @return a new pair holding the values of this one in reverse order
     */
    public Pair<S, F> swapped() {
        return new Pair<>(second, first);
    }

    @Override
    public boolean equals(final Object obj) {
        // instanceof ignores the type arguments, so pairs of different declared types with equal
        // values are equal. A null argument gives false.
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        // Either value may be null; two null values count as equal.
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        // Built from the same values equals compares, so equal pairs hash alike and work as map
        // keys.
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + "," + second + ")";
    }
}

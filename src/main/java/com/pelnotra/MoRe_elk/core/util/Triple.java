package com.pelnotra.MoRe_elk.core.util;

import java.util.Objects;

/**
 * An immutable triple of values. Triples are equal when all of their values are.
 *
 * @param <F> type of the first value
 * @param <S> type of the second value
 * @param <T> type of the third value
 */
public class Triple<F, S, T> {

    private final F first;
    private final S second;
    private final T third;

    /**
     * Creates a triple.
     *
     * @param first the first value
     * @param second the second value
     * @param third the third value
     */
    public Triple(final F first, final S second, final T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(final Object obj) {
        // Same rule as Pair: type arguments are ignored, and null gives false.
        if (!(obj instanceof Triple)) {
            return false;
        }
        Triple<?, ?, ?> other = (Triple<?, ?, ?>) obj;
        // Values may be null; null equals null.
        return Objects.equals(first, other.first) && Objects.equals(second, other.second)
                && Objects.equals(third, other.third);
    }

    @Override
    public int hashCode() {
        // Hashes all three values in order, matching equals.
        return Objects.hash(first, second, third);
    }
}

package com.pelnotra.MoRe_elk.core.alg;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The intermediate processors a layout phase needs, by slot. Slot {@code i} lies between the
 * phases with ordinals {@code i - 1} and {@code i}: slot 0 comes before the first phase, and the
 * slot after the last phase is its ordinal plus one. A factory added twice to one slot is kept
 * once.
 *
 * @param <P> the enumeration of the algorithm's phases
 * @param <G> type of the graph
 */
public final class LayoutProcessorConfiguration<P extends Enum<P>, G> {

    /**
     * TreeMap keeps the slots in ascending order, and LinkedHashSet keeps each slot's factories in
     * the order they were added while dropping equal ones.
     */
    private final Map<Integer, Set<ILayoutProcessorFactory<G>>> slots = new TreeMap<>();
    /** The slot that {@link #add(ILayoutProcessorFactory)} adds to; -1 while none was chosen. */
    private int currentSlot = -1;

    private LayoutProcessorConfiguration() {
    }

    /**
     * @param <P> the enumeration of the algorithm's phases
     * @param <G> type of the graph
     * @return a new, empty configuration
     */
    public static <P extends Enum<P>, G> LayoutProcessorConfiguration<P, G> create() {
        return new LayoutProcessorConfiguration<>();
    }

    /**
     * Creates a configuration that holds the processors of the given one.
     *
     * @param source the configuration to copy
     * @param <P> the enumeration of the algorithm's phases
     * @param <G> type of the graph
     * @return the new configuration
     */
    public static <P extends Enum<P>, G> LayoutProcessorConfiguration<P, G> createFrom(
            final LayoutProcessorConfiguration<P, G> source) {
        // The slot sets are rebuilt, not shared, so later adds to the source do not show up in the
        // copy.
        return LayoutProcessorConfiguration.<P, G>create().addAll(source);
    }

    /**
     * Chooses the slot before the phase for the following {@link #add(ILayoutProcessorFactory)} calls.
     *
     * @param phase the phase
     * @return this configuration
     */
    public LayoutProcessorConfiguration<P, G> before(final P phase) {
        // The slot stays chosen until the next before() or after(), so every add() in between goes
        // to it.
        currentSlot = phase.ordinal();
        return this;
    }

    /**
     * Chooses the slot after the phase for the following {@link #add(ILayoutProcessorFactory)} calls.
     *
     * @param phase the phase
     * @return this configuration
     */
    public LayoutProcessorConfiguration<P, G> after(final P phase) {
        // after(A) and before(B) give the same slot when B's ordinal is A's plus one; within that
        // slot the add order decides which runs first.
        currentSlot = phase.ordinal() + 1;
        return this;
    }

    /**
     * Adds a processor to the slot chosen by the last {@link #before(Enum)} or {@link #after(Enum)}.
     *
     * @param processor the processor's factory
     * @return this configuration
     * @throws IllegalStateException if no slot was chosen yet
     */
    public LayoutProcessorConfiguration<P, G> add(final ILayoutProcessorFactory<G> processor) {
        // Ordinals are never negative, so only the initial -1 can fail this check.
        if (currentSlot < 0) {
            throw new IllegalStateException("before() or after() must choose a slot first");
        }
        return addToSlot(currentSlot, processor);
    }

    /**
     * Adds a processor that runs before the phase.
     *
     * @param phase the phase
     * @param processor the processor's factory
     * @return this configuration
     */
    public LayoutProcessorConfiguration<P, G> addBefore(final P phase, final ILayoutProcessorFactory<G> processor) {
        // Leaves the slot chosen for add() unchanged.
        return addToSlot(phase.ordinal(), processor);
    }

    /**
     * Adds a processor that runs after the phase.
     *
     * @param phase the phase
     * @param processor the processor's factory
     * @return this configuration
     */
    public LayoutProcessorConfiguration<P, G> addAfter(final P phase, final ILayoutProcessorFactory<G> processor) {
        return addToSlot(phase.ordinal() + 1, processor);
    }

    /**
     * Adds all processors of the other configuration to the same slots of this one.
     *
     * @param other the configuration to add, may be {@code null}
     * @return this configuration
     */
    public LayoutProcessorConfiguration<P, G> addAll(final LayoutProcessorConfiguration<P, G> other) {
        if (other != null) {
            // A factory this slot already holds keeps its earlier position; only new ones are
            // appended.
            other.slots.forEach((slot, processors) -> processors.forEach(p -> addToSlot(slot, p)));
        }
        return this;
    }

    /**
     * Returns the processors of a slot, in the order in which they were added.
     *
     * @param slot the slot: the ordinal of the phase they run before
     * @return a new list of the slot's processor factories
     */
    public List<ILayoutProcessorFactory<G>> getProcessors(final int slot) {
        // The list is a copy, so changing it never alters this configuration; a slot with nothing
        // in it gives an empty list.
        return new ArrayList<>(slots.getOrDefault(slot, Set.of()));
    }

    private LayoutProcessorConfiguration<P, G> addToSlot(final int slot, final ILayoutProcessorFactory<G> processor) {
        slots.computeIfAbsent(slot, s -> new LinkedHashSet<>()).add(processor);
        return this;
    }
}

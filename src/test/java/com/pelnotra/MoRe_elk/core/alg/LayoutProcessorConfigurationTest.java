/*
 * Checks how a processor configuration files factories into slots around the phases of an enum and
 * returns them per slot. Slot 0 is before FIRST, and slot n is after the n-th phase, which is also
 * before the next one. So addBefore(SECOND) and after(FIRST) fill the same slot.
 */
package com.pelnotra.MoRe_elk.core.alg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class LayoutProcessorConfigurationTest {

    private enum Phase { FIRST, SECOND, THIRD }

    /**
     * The three lambdas differ only by identity, which is what list equality compares here.
     */
    private final ILayoutProcessorFactory<Object> a = () -> null;
    private final ILayoutProcessorFactory<Object> b = () -> null;
    private final ILayoutProcessorFactory<Object> c = () -> null;

    @Test
    void handsOutProcessorsBySlotInTheOrderAddedAndEachOnce() {
        LayoutProcessorConfiguration<Phase, Object> configuration = LayoutProcessorConfiguration.<Phase, Object>create()
                .addBefore(Phase.SECOND, a)
                .addAfter(Phase.THIRD, b)
                .after(Phase.FIRST).add(c).add(a)
                .before(Phase.FIRST).add(b);

        assertEquals(List.of(b), configuration.getProcessors(0));
        // Factory a is requested twice for slot 1 but appears once, kept at its first position
        // ahead of c.
        assertEquals(List.of(a, c), configuration.getProcessors(1));
        assertEquals(List.of(), configuration.getProcessors(2));
        assertEquals(List.of(b), configuration.getProcessors(3));
    }

    @Test
    void createFromCopiesAndAddAllMergesWithoutDuplicates() {
        LayoutProcessorConfiguration<Phase, Object> base = LayoutProcessorConfiguration.<Phase, Object>create()
                .addBefore(Phase.SECOND, a);
        LayoutProcessorConfiguration<Phase, Object> copy = LayoutProcessorConfiguration.createFrom(base)
                .addBefore(Phase.SECOND, b);
        copy.addAll(LayoutProcessorConfiguration.<Phase, Object>create()
                .addBefore(Phase.SECOND, a).addBefore(Phase.SECOND, c).addAfter(Phase.SECOND, a));

        assertEquals(List.of(a), base.getProcessors(1));
        // The copy holds a, then its own b. The merge skips the duplicate a and appends c, and its
        // addAfter(SECOND) lands in slot 2. The base keeps only a.
        assertEquals(List.of(a, b, c), copy.getProcessors(1));
        assertEquals(List.of(a), copy.getProcessors(2));
    }
}

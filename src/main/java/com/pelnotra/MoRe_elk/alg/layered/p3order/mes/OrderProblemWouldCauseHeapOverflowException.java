package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

/**
 * Unchecked exception carrying a fixed message that an ordering problem would likely exhaust the
 * heap.
 */
public class OrderProblemWouldCauseHeapOverflowException extends RuntimeException {

    public OrderProblemWouldCauseHeapOverflowException() {
        super("Would probably cause an heap overflow.");
    }
}

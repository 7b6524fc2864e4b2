package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

/**
 * Unchecked exception carrying a fixed message that an ordering problem would likely run too long.
 */
public class OrderProblemWouldTakeTooLongException extends RuntimeException {

    public OrderProblemWouldTakeTooLongException() {
        super("Would probably take too long.");
    }
}

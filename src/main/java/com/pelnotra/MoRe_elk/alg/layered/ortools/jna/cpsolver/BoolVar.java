/*
 * A 0..1 integer variable that serves as its own non-negated literal.
 */
package com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver;

public class BoolVar extends IntVar implements Literal {
    public BoolVar(String name) {
        super(name, 0L, 1L);
    }
    @Override public BoolVar getBoolVar() { return this; }
    @Override public boolean isNegated() { return false; }
    @Override public String toString() { return "BoolVar{name='" + getName() + "'}"; }
}

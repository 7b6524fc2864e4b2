/*
 * Holds one Boolean constraint: its kind, its literals in the given order and an optional
 * enforcement literal. Instances come only from the static factories. The kind's numeric value is
 * what the serializer writes to the binary model.
 */
package com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class BooleanConstraint {
    public enum Kind {
        // These values are written to the binary model passed to the native solver
        BOOL_OR(0),
        BOOL_AND(1),
        BOOL_XOR(2),
        IMPLICATION(3);
        public int getValue() { return value; }
        private final int value;
        Kind(int value) { this.value = value; }
    }
    private final Kind kind;
    private final List<Literal> literals;
    private Literal enforcementLiteral = null;

    /**
     * The list is wrapped read-only, so getLiterals cannot be used to add literals.
     */
    private BooleanConstraint(Kind kind, List<Literal> literals) {
        this.kind = kind;
        this.literals = Collections.unmodifiableList(literals);
    }
    public static BooleanConstraint or(Literal... lits) { return new BooleanConstraint(Kind.BOOL_OR, Arrays.asList(lits)); }
    public static BooleanConstraint and(Literal... lits) { return new BooleanConstraint(Kind.BOOL_AND, Arrays.asList(lits)); }
    public static BooleanConstraint xor(Literal... lits) { return new BooleanConstraint(Kind.BOOL_XOR, Arrays.asList(lits)); }
    /**
     * Literal order is a then b, which the serializer keeps.
     */
    public static BooleanConstraint implication(Literal a, Literal b) { return new BooleanConstraint(Kind.IMPLICATION, Arrays.asList(a, b)); }
    public Kind getKind() { return kind; }
    public List<Literal> getLiterals() { return literals; }
    /**
     * Changes this object and returns it for chaining; a later call replaces the earlier literal,
     * and null is written as the no-literal sentinel.
     */
    public BooleanConstraint onlyEnforceIf(Literal literal) { this.enforcementLiteral = literal; return this; }
    public Literal getEnforcementLiteral() { return enforcementLiteral; }
    @Override public String toString() { return kind + "(" + literals + ")"; }
}

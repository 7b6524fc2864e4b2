package com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver;

/**
 * Bounds an expression between lb and ub, or excludes one value from it. The enforcement literal
 * is its only mutable part.
 */
public final class LinearConstraint{
    /** Special constant for an infinite lower bound */
    public static final long NEG_INF = Long.MIN_VALUE;
    /** Special constant for an infinite upper bound */
    public static final long POS_INF = Long.MAX_VALUE;

    /** Constraint kind */
    public static enum Kind {
        /** A typical constraint of the form {@code lb <= expr <= ub} */
        NORMAL(0),
        /** Indicates constraint {@code expr != lb} */
        NOT_EQUAL(1);

        private final int value;

        Kind (int i) {
            this.value = i;
        }

        public int getValue () {
            return value;
        }
    };

    private final Kind kind;
    private final LinearArgument expr;
    private final long lb;
    private final long ub;
    private Literal enforcementLiteral = null;

    private LinearConstraint (Kind kind, LinearArgument expr, long lb, long ub){
        this.kind = kind;
        this.expr = expr;
        this.lb = lb;
        this.ub = ub;
    }

    /** Creates the constraint {@code expr == value} */
    public static LinearConstraint equal (LinearArgument expr, long value){
        return new LinearConstraint(Kind.NORMAL, expr, value, value);
    }

    /** Creates the constraint {@code expr != value} */
    public static LinearConstraint notEqual (LinearArgument expr, long value){
        // NOT_EQUAL keeps the excluded value in both lb and ub. toString prints lb.
        return new LinearConstraint(Kind.NOT_EQUAL, expr, value, value);
    }

    /** Creates the constraint {@code expr <= ub} */
    public static LinearConstraint lessOrEqual (LinearArgument expr, long ub){
        return new LinearConstraint(Kind.NORMAL, expr, NEG_INF, ub);
    }

    /** Creates the constraint {@code expr >= lb} */
    public static LinearConstraint greaterOrEqual (LinearArgument expr, long lb){
        return new LinearConstraint(Kind.NORMAL, expr, lb, POS_INF);
    }

    /** Constraint kind */
    public Kind getKind(){
        return kind;
    }

    /** Linear expression that should be bounded */
    public LinearExpr getExpr(){
        // A Term or NotBoolVar argument builds a new LinearExpr on each call. A LinearExpr
        // argument returns itself.
        return expr.toExpression();
    }

    /** Lower bound of the expression. {@link #NEG_INF} is used for negative infinite constraint */
    public long getLb (){
        return lb;
    }

    /** Upper bound of the expression. {@link #POS_INF} is used for positive infinite constraint */
    public long getUb (){
        return ub;
    }

    /** Enforces the constraint only if the given literal is true */
    public LinearConstraint onlyEnforceIf(Literal literal){
        // Mutates this constraint and returns it for chaining. A second call replaces the earlier
        // literal, so only one condition is kept.
        this.enforcementLiteral = literal;
        return this;
    }

    /** The enforcement condition; {@code null} if the constraint is always enforced */
    public Literal getEnforcementLiteral(){
        return enforcementLiteral;
    }

    @Override
    public String toString (){
        String lbStr = lb == NEG_INF ? "-∞" : String.valueOf(lb);
        String ubStr = ub == POS_INF ? "+∞" : String.valueOf(ub);
        // Example: lessOrEqual(x, 5) prints "-∞ ≤ (x) ≤ 5".
        String base = kind == Kind.NOT_EQUAL ? "(" + expr + ") ≠ " + lb : lbStr + " ≤ (" + expr + ") ≤ " + ubStr;
        return enforcementLiteral != null ? base + " [if " + enforcementLiteral + "]" : base;
    }
}

/*
 * Represents a linear expression as a list of coefficient-variable terms plus a long constant.
 * Every public factory builds through the private Builder. The Builder turns any LinearArgument
 * into a LinearExpr with toExpression, then appends its terms and adds its constant, scaling both
 * when asked. Terms are appended and never merged, so one variable can appear in several terms.
 */
package com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LinearExpr implements LinearArgument{
    private final List<Term> terms;
    private final long constant;

    /**
     * Copies the given list, so the expression never holds the Builder's list or the immutable
     * empty list directly.
     */
    private LinearExpr (List<Term> terms, long constant){
        this.terms = new ArrayList<>(terms);
        this.constant = constant;
    }

    private LinearExpr (IntVar var, long coeff){
        this.terms = Lists.newArrayList(new Term(var, coeff));
        this.constant = 0;
    }

    @Override
    public LinearExpr toExpression (){
        return this;
    }

    /** The (non-constant) terms of this expression */
    public List<Term> getTerms (){
        return terms;
    }

    /** The constant contribution of this expression */
    public long getConstant (){
        return constant;
    }

    /** Expression {@code a + b + z} */
    public static LinearExpr sum (LinearArgument[] args){
        Builder b = newBuilder();
        for(LinearArgument arg : args)
            b.add(arg);
        return b.build();
    }

    /** Expression {@code 5 * a + 7 * b + 3} */
    public static LinearExpr weightedSum (LinearArgument[] factors, long[] coeffs){
        // The assert runs only when assertions are enabled. Otherwise a shorter coeffs array
        // throws ArrayIndexOutOfBoundsException inside the loop, and extra coeffs are ignored.
        assert factors.length == coeffs.length;
        Builder b = newBuilder();
        for(int i = 0; i < factors.length; i++)
            b.addScaled(factors[i], coeffs[i]);
        return b.build();
    }

    /** Expression with only the constant. {@code constant(5)} --> {@code 5} */
    public static LinearExpr constant (long value){
        return new LinearExpr(Collections.<Term>emptyList(), value);
    }

    /** Expression {@code coeff * var + offset} */
    public static LinearExpr affine (IntVar var, long coeff, long offset){
        return newBuilder()
                .add(var, coeff)
                .addConstant(offset)
                .build();
    }

    /** Expression {@code coeff * (a + b + c)} */
    public static LinearExpr term (LinearArgument expr, long coeff){
       // Scaling multiplies every coefficient and the constant; for example (2 * x + 3) with coeff
       // 5 gives 10 * x + 15.
       return newBuilder()
                .addScaled(expr, coeff)
                .build();
    }

    /**
     * Java picks this overload over the LinearArgument one when the argument's static type is
     * LinearExpr. It gives the same result by scaling the terms and constant directly.
     */
    public static LinearExpr term (LinearExpr expr, long coeff){
        Builder b = newBuilder();
        for(Term t : expr.getTerms())
            b.add(t.getVariable(), t.getCoefficient() * coeff);
        b.addConstant(expr.getConstant() * coeff);
        return b.build();
    }

    /** Creates a new LinearExpr builder */
    private static Builder newBuilder (){
        return new Builder();
    }

    /** Helper for constructing linear expressions from different terms */
    private static final class Builder {
        private final List<Term> terms = new ArrayList<>();
        private long constant = 0;

        Builder add (IntVar var, long coeff){
            this.terms.add(new Term(var, coeff));
            return this;
        }

        Builder add (LinearArgument arg){
            LinearExpr expr = arg.toExpression();
            this.terms.addAll(expr.getTerms());
            this.constant += expr.getConstant();
            return this;
        }

        /**
         * Products use plain long multiplication, so an overflowing coefficient or constant wraps
         * without error.
         */
        Builder addScaled (LinearArgument arg, long coeff){
            LinearExpr expr = arg.toExpression();
            for(Term t : expr.getTerms())
                this.terms.add(new Term(t.getVariable(), t.getCoefficient() * coeff));
            this.constant += expr.getConstant() * coeff;
            return this;
        }

        Builder addConstant (long c){
            this.constant += c;
            return this;
        }

        LinearExpr build (){
            return new LinearExpr(this.terms, this.constant);
        }
    }

    @Override
    public String toString (){
        // Terms are joined with " + " exactly as they print, so a negative coefficient shows as "+
        // -2 * x". An expression with no terms and a zero constant prints as 0.
        StringBuilder sb = new StringBuilder();
        for(Term t : terms) {
            if(sb.length() > 0)
                sb.append(" + ");
            sb.append(t);
        }
        if(constant != 0)
            sb.append(" + ").append(constant);
        return sb.length() == 0 ? "0" : sb.toString();
    }
}

package com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver;

/**
 * A single coefficient * variable pair. Several terms on the same variable are not combined.
 */
public class Term implements LinearArgument {
    private final IntVar variable;
    private final long coefficient;

    /** Expression {@code coefficient * variable} */
    public Term (IntVar variable, long coefficient){
        this.variable = variable;
        this.coefficient = coefficient;
    }

    @Override
    public LinearExpr toExpression (){
        return LinearExpr.affine(variable, coefficient, 0);
    }

    /** The variable that this term represents */
    public IntVar getVariable (){
        return variable;
    }

    /** The scalar for the variable, if this is a simple variable */
    public long getCoefficient (){
        return coefficient;
    }

    @Override
    public String toString (){
        StringBuilder sb = new StringBuilder();
        // A coefficient of 1 is omitted: Term(x, 1) prints "x" and Term(x, -1) prints "-1 * x".
        if(coefficient != 1)
            sb.append(coefficient).append(" * ");
        sb.append(variable.getName());
        return sb.toString();
    }
}

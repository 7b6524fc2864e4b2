package com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver;

/** Helper class to build expression {@code not(value)} for boolean argument */
public class NotBoolVar implements Literal {
    private final BoolVar var;

    /** Expression {@code not(bool)} */
    public NotBoolVar (BoolVar var){
        this.var = var;
    }

    @Override
    public LinearExpr toExpression (){
        // not(b) is 1 - b: b=1 gives 0 and b=0 gives 1, as long as b holds only 0 or 1.
        return LinearExpr.affine(var, -1, 1);
    }

    @Override
    public BoolVar getBoolVar (){
        return var;
    }

    @Override
    public boolean isNegated (){
        // Lets CpSolverResponse.booleanValue read the solution of var and invert it.
        return true;
    }

    @Override
    public String toString (){
        return "not(" + var.getName() + ")";
    }
}

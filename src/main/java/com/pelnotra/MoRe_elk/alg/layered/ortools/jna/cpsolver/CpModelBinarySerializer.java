/*
 * Turns a CpModel and optional solver parameters into the flat binary layout read by the native
 * solver. The order is variables, linear constraints, Boolean constraints, objective, then
 * parameters. serialize hands writeAll to MemoryWriter.write, which runs it once to measure and
 * once to fill, so each step must write the same sequence both times. Variables and literals are
 * referred to by their index in the model's variable list.
 */
package com.pelnotra.MoRe_elk.alg.layered.ortools.jna.cpsolver;

import com.pelnotra.MoRe_elk.alg.layered.ortools.MemoryWriter;
import com.sun.jna.Memory;

import java.util.List;

public final class CpModelBinarySerializer {
    private CpModel model;
    private CpSolverParameters parameters;
    /**
     * Writer of the pass in progress; reassigned at the start of each pass so the helpers need not
     * take it as a parameter.
     */
    private MemoryWriter w;

    public CpModelBinarySerializer(CpModel model, CpSolverParameters parameters) {
        this.model = model;
        this.parameters = parameters;
    }

    public Memory serialize() { return MemoryWriter.write(this::writeAll); }

    private void writeAll(MemoryWriter writer) {
        /* store current writer */
        w = writer;
        writeVariables();
        writeLinearConstraints();
        writeBooleanConstraints();
        writeObjective();
        writeParameters();
    }

    private void writeVariables() {
        w.i32(model.getVariables().size());
        for (IntVar v : model.getVariables()) {
            w.i64(v.getLb());
            w.i64(v.getUb());
        }
    }

    private void writeLinearConstraints() {
        w.i32(model.getLinearConstraints().size());
        for (LinearConstraint c : model.getLinearConstraints()) {
            // Per constraint: lb, ub, kind, term count, terms, constant, then the enforcement
            // literal.
            w.i64(c.getLb());
            w.i64(c.getUb());
            w.i32(c.getKind().getValue());
            w.i32(c.getExpr().getTerms().size());
            writeTerms(c.getExpr().getTerms());
            w.i64(c.getExpr().getConstant());
            writeLiteral(c.getEnforcementLiteral());
        }
    }

    private void writeTerms(List<Term> terms) {
        for (Term t : terms) {
            w.i32(getIx(t.getVariable()));
            w.i64(t.getCoefficient());
        }
    }

    /**
     * List.indexOf matches by equals and scans the list on every lookup; a variable not created
     * through this model yields -1.
     */
    private int getIx(IntVar var) { return model.getVariables().indexOf(var); }

    private void writeLiteral(Literal lit) {
        if (lit != null) {
            w.i32(getIx(lit.getBoolVar()));
            // Writes 1 for a negated literal and 0 otherwise; every literal takes two ints, so its
            // width is fixed.
            w.i32(lit.isNegated() ? 1 : 0);
        } else {
            // sentinel: -1 and flag 0 => no literal
            w.i32(-1); w.i32(0);
        }
    }

    private void writeBooleanConstraints() {
        w.i32(model.getBooleanConstraints().size());
        for (BooleanConstraint bc : model.getBooleanConstraints()) {
            w.i32(bc.getKind().getValue());
            w.i32(bc.getLiterals().size());
            bc.getLiterals().forEach(this::writeLiteral);
            writeLiteral(bc.getEnforcementLiteral());
        }
    }

    private void writeObjective() {
        // With no objective only a zero term count is written; otherwise the terms come from
        // toExpression.
        if (model.getObjective() == null) {
            w.i32(0);
        } else {
            List<Term> terms = model.getObjective().toExpression().getTerms();
            w.i32(terms.size());
            if( ! terms.isEmpty()) writeTerms(terms);
        }
    }

    private void writeParameters() {
        if (parameters != null) {
            w.i32(1); // parameters present
            w.i32(parameters.hasRandomSeed() ? parameters.getRandomSeed() : -1); // -1 marks an unset parameter
            w.i32(parameters.hasNumSearchWorkers() ? parameters.getNumSearchWorkers() : -1);
            w.i32(parameters.hasCpModelProbingLevel() ? parameters.getCpModelProbingLevel() : -1);
            w.i32(parameters.getSubsolversList().size());
            for (String s : parameters.getSubsolversList()) w.str(s);
        } else {
            // Five zero ints: a 0 absent flag, padded to the width of a present block with no
            // subsolvers (flag, three values, count).
            w.i32(0); w.i32(0); w.i32(0); w.i32(0); w.i32(0);
        }
    }
}

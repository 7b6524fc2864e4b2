/*
 * Packs a linear model into a JNA Memory buffer through MemoryWriter, writing variables, then
 * objective coefficients, then constraints. Each section begins with an i32 count of its entries.
 * Objective and constraint entries name a variable by its position in the variables list, so that
 * list's order fixes the indices written.
 */
package com.pelnotra.MoRe_elk.alg.layered.ortools.jna.mpsolver;

import com.pelnotra.MoRe_elk.alg.layered.ortools.MemoryWriter;
import com.sun.jna.Memory;

import java.util.List;

public final class MPModelBinarySerializer {
    private List<MPVariable> variables;
    private List<MPCoefficient> objectiveCoefficients;
    private List<MPConstraint> constraints;

    public MPModelBinarySerializer(List<MPVariable> variables, List<MPCoefficient> objectiveCoefficients, List<MPConstraint> constraints) {
        this.variables = variables;
        this.objectiveCoefficients = objectiveCoefficients;
        this.constraints = constraints;
    }

    public Memory serialize() {
        return MemoryWriter.write(this::writeAll);
    }

    private void writeAll(MemoryWriter w) {
        writeVariables(w);
        writeObjectiveCoefficients(w);
        writeConstraints(w);
    }

    private void writeVariables(MemoryWriter w) {
        w.i32(variables.size());
        for (MPVariable v : variables) {
            w.dbl(v.lb());
            w.dbl(v.ub());
        }
    }

    private void writeObjectiveCoefficients(MemoryWriter w) {
        w.i32(objectiveCoefficients.size());
        for(int i = 0; i < objectiveCoefficients.size(); i++) {
            MPCoefficient c = objectiveCoefficients.get(i);
            // indexOf compares with equals and scans the whole list for every entry. A variable
            // that is not in the list is written as -1.
            w.i64(variables.indexOf(c.getVariable()));
            w.dbl(c.getCoefficient());
        }
    }

    private void writeConstraints(MemoryWriter w) {
        w.i32(constraints.size());
        for(MPConstraint c : constraints) {
            w.dbl(c.lb());
            w.dbl(c.ub());
            // Each constraint is written as lb, ub and an entry count, followed by index and
            // coefficient pairs.
            w.i32(c.getCoeff().size());
            for(MPCoefficient coeff: c.getCoeff()) {
                w.i64(variables.indexOf(coeff.getVariable()));
                w.dbl(coeff.getCoefficient());
            }
        }
    }
}

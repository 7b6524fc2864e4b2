/*
 * Loads the platform's native OR-Tools library and then solves a small CP-SAT model. A known
 * optimum proves the native solver is usable.
 */
package com.pelnotra.MoRe_elk.alg.layered.ortools;

import com.google.ortools.sat.CpModel;
import com.google.ortools.sat.CpSolver;
import com.google.ortools.sat.CpSolverStatus;
import com.google.ortools.sat.IntVar;
import com.google.ortools.sat.LinearExpr;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class OrToolsLibLoaderTest {

    @Test
    void loadsThePlatformLibraryAndSolvesACpSatModel() {
        // This call must come before any CP-SAT object is created, because those objects call into
        // the native library.
        OrToolsLibLoader.loadLibrary();

        CpModel model = new CpModel();
        IntVar x = model.newIntVar(0, 10, "x");
        IntVar y = model.newIntVar(0, 10, "y");
        model.addLessOrEqual(LinearExpr.sum(new IntVar[] {x, y}), 7);
        model.addGreaterOrEqual(x, 3);
        // With y = 7 - x the objective is x + 2(7 - x) = 14 - x, so the smallest allowed x wins: x
        // = 3, y = 4, objective 11.
        model.maximize(LinearExpr.weightedSum(new IntVar[] {x, y}, new long[] {1, 2}));

        CpSolver solver = new CpSolver();
        // The optimum is unique, so the exact values of x and y can be asserted.
        assertEquals(CpSolverStatus.OPTIMAL, solver.solve(model));
        assertEquals(3, solver.value(x));
        assertEquals(4, solver.value(y));
    }
}

/*
 * Runs node ordering as soon as an instance is built, trying the solver-based MesCrossingMinimizer
 * first. If that throws OrderProblemWouldTakeTooLongException or
 * OrderProblemWouldCauseHeapOverflowException, or runs out of memory, it falls back to a
 * barycenter layer sweep. That sweep is then optionally followed by a two-sided greedy switch.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.alg.layered.options.GreedySwitchType;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.alg.layered.p3order.LayerSweepCrossingMinimizer;

/**
 * Call the new crossing minimization and fall back on barycenter and greedy switch
 * if the order problem would take too long or need too much memory.
 */
public class MesCrossingMinimizerCaller {

  public static final String PRINT_PREFIX = MesCrossingMinimizerCaller.class.getSimpleName();


  private LGraph graph;


  /*==========|
  |  construct |
  |==========*/

  public MesCrossingMinimizerCaller(final LGraph layeredGraph) throws InterruptedException {
    
    graph = layeredGraph;

    // Ordering happens inside the constructor, so creating a caller already reorders the graph.
    orderGraph();
  }

  private void orderGraph() throws InterruptedException {
    
    try {
      mesCrossingMinimization();
    }
    catch (OrderProblemWouldTakeTooLongException | OrderProblemWouldCauseHeapOverflowException | OutOfMemoryError e) {
      // The exception message is only used to explain the fallback in the log.
      orderGraphUsingHeuristic(e.getMessage());
    } 
  }

  private void mesCrossingMinimization() throws InterruptedException{

    new MesCrossingMinimizer(graph).order();
  }

  private void orderGraphUsingHeuristic(final String optimizationBypassedInfo) {
    
    // In training mode the fallback is skipped entirely, and the graph keeps whatever order it had
    // when the exception was thrown.
    if (! graph.getProperty(InternalProperties.MES_P3_NEW_OLD_TRAINING_MODE)) {
      String logMessage = "Using heuristic P3 due to: " + optimizationBypassedInfo + " on system \"" + graph.getFullSimulinkPath() + "\"";
      MesUtilMethods.log(logMessage, PRINT_PREFIX, graph.loggingEnabled());

      LayerSweepCrossingMinimizer singleComponentCrossingMinimizer = new LayerSweepCrossingMinimizer(LayerSweepCrossingMinimizer.CrossMinType.BARYCENTER);
      singleComponentCrossingMinimizer.orderNodesAndPorts(graph);
      // Greedy switch runs after the barycenter sweep and works on the order that sweep produced.
      orderGraphUsingGreedySwitch();
    }
  }


  private void orderGraphUsingGreedySwitch() {

    // greedy switch only runs if it is enabled for the graph
    if (graph.getProperty(LayeredOptions.CROSSING_MINIMIZATION_GREEDY_SWITCH_TYPE) != GreedySwitchType.OFF) {
      LayerSweepCrossingMinimizer singleComponentGreedySwitch = new LayerSweepCrossingMinimizer(LayerSweepCrossingMinimizer.CrossMinType.TWO_SIDED_GREEDY_SWITCH);
      singleComponentGreedySwitch.orderNodesAndPorts(graph);
    }
  }

}

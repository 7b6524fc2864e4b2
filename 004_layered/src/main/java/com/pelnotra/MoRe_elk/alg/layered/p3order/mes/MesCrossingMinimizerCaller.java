package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.options.GreedySwitchType;
import com.pelnotra.MoRe_elk.alg.layered.options.LayeredOptions;
import com.pelnotra.MoRe_elk.alg.layered.p3order.LayerSweepCrossingMinimizer;

/**
 * Class that encapsulates the call of the MES crossing minimizer (specifically, 
 * falls back to a simple heuristic for models that are too big).
 *
 */
public class MesCrossingMinimizerCaller {

  /**
   * The upper limit of estimated used memory for which a CP model will be build.
   */
  private static final double MEMORY_UPPER_LIMIT = 1500000d;
  
  /**
   * The memory estimate comes first, before any model is built. A graph over the limit goes
   * straight to the heuristic.
   */
  public MesCrossingMinimizerCaller(final LGraph layeredGraph, final LGraph parentGraph) throws InterruptedException {
    if (probablySufficientMemoryAvailable(layeredGraph)) {
      tryCallingMesCrossingMiminzer(layeredGraph, parentGraph);
    } else {
      orderUsingHeuristic(layeredGraph, "Model would probably need too much memory.");
    }
  }

  /**
   * Estimates the amount of memory necessary and compares it to a fixed limit.
   * 
   * @param graph the graph of the call.
   * @return true if there is probably sufficient memory available. False otherwise.
   */
  private boolean probablySufficientMemoryAvailable(final LGraph graph) {
    if (estimateMemoryConsumption(graph) < MEMORY_UPPER_LIMIT) {
      return true;
    }
    return false;
  }
  
  /**
   * Estimates the amount of memory necessary for the CP model.
   * The basis for the estimation is the number of nodes per layer, taken to the third power.
   * 
   * @param graph the graph of the call.
   * @return an estimation of necessary memory.
   */
  private double estimateMemoryConsumption(final LGraph graph) {
    final int powerForMemoryEstimation = 3;
    // Sums the cube of each layer size. Layers of 100 and 50 nodes give 1,000,000 + 125,000 =
    // 1,125,000, which is under the limit of 1,500,000.
    return graph.getLayers().stream()
        .mapToDouble(layer -> Math.pow(layer.getNodes().size(), powerForMemoryEstimation))
        .sum();
  }
  
  private void tryCallingMesCrossingMiminzer(final LGraph layeredGraph,
                                             final LGraph parentGraph) throws InterruptedException {
    try {
      // Both a complexity-threshold exception and an OutOfMemoryError during model building or
      // solving fall back to the heuristic. InterruptedException still propagates.
      mesCrossingMinimization(layeredGraph);
    } catch (BinaryOrderProblem.OrderProblemComplexityThresholdExceededException | OutOfMemoryError e) {
      // Fall back to the heuristic when the model is too complex or memory runs out
      orderUsingHeuristic(layeredGraph, e.getMessage());
    }
  }
  
  private void mesCrossingMinimization(final LGraph layeredGraph) throws InterruptedException {
    MesCrossingMinimizer minimizer = new MesCrossingMinimizer(layeredGraph);
    minimizer.order();
  }
  
  private void orderUsingHeuristic(final LGraph layeredGraph, final String optimizationBypassedInfo) {
    if (layeredGraph.loggingEnabled()) {
      System.out.println("MesCrossingMinimizer - Using heuristic P3 due to: " + optimizationBypassedInfo);
    }
    final LayerSweepCrossingMinimizer singleComponentCrossingMinimizer =
        new LayerSweepCrossingMinimizer(LayerSweepCrossingMinimizer.CrossMinType.BARYCENTER);
    // Barycenter ordering always runs in the fallback. Greedy switch runs afterwards only if it is
    // not turned off.
    singleComponentCrossingMinimizer.orderNodesAndPorts(layeredGraph);
    orderUsingGreedySwitch(layeredGraph);
  }
  
  private void orderUsingGreedySwitch(final LGraph layeredGraph) {
    if (layeredGraph.getProperty(LayeredOptions.CROSSING_MINIMIZATION_GREEDY_SWITCH_TYPE)
        != GreedySwitchType.OFF) {
      final LayerSweepCrossingMinimizer singleComponentGreedySwitch =
          new LayerSweepCrossingMinimizer(LayerSweepCrossingMinimizer.CrossMinType.TWO_SIDED_GREEDY_SWITCH);
      singleComponentGreedySwitch.orderNodesAndPorts(layeredGraph);
    }
  }
}

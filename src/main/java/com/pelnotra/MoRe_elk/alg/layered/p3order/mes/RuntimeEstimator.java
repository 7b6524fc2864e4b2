package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.alg.layered.options.InternalProperties;
import com.pelnotra.MoRe_elk.alg.layered.ortools.CpSolverWrapper;
import com.pelnotra.MoRe_elk.core.util.Pair;
import com.pelnotra.MoRe_elk.graph.ElkNode;

import java.util.Map;
import java.util.stream.Collectors;

/**
 * This class estimates the runtime of the MES layer crossing minimization
 * algorithm.
 * A machine learning model is trained based on previous runtimes.
 * For the training, the training mode property must be set to
 * true, and all graphs for which runtimes should be estimated, must be layouted.
 * The gathered model statistics are logged and stored at the original graph,
 * so that they can be used to train the model again.
 *
 */
public class RuntimeEstimator {
  private CpSolverWrapper solverWrapper;
  private LGraph graph;

  public RuntimeEstimator(CpSolverWrapper solverWrapper, LGraph graph) {
    this.solverWrapper = solverWrapper;
    this.graph = graph;
  }

  /**
   * Returns true when the solver model is judged too costly to run. In training mode it always
   * returns true after storing the stats, so no MES run happens and every graph can be sampled.
   */
  public boolean wouldTakeTooLong() {
    Map<String, Double> stats = solverWrapper.getModelStats();
    String commaSeparatedStats = getCommaSeparatedModelStats(stats);
    MesUtilMethods.log("CpModelStats: " + commaSeparatedStats, getPrintPrefix(), graph.loggingEnabled());
    // Logging happens before this check so that stats are printed in both modes.
    if (graph.getProperty(InternalProperties.MES_P3_NEW_OLD_TRAINING_MODE)) {
      saveModelStatsForTraining(stats, commaSeparatedStats);
      return true;
    }
    return classify(stats);
  }

  private String getCommaSeparatedModelStats(Map<String, Double> stats) {
    // Produces e.g. system = "a/b", #Variables = 120.0, ... The system path goes first so that a
    // logged line identifies its graph.
    String commaSeparatedStats = "system = \"" + graph.getFullSimulinkPath() + "\", ";
    commaSeparatedStats += 
        stats.entrySet().stream().map(e -> e.getKey() + " = " + e.getValue()).collect(Collectors.joining(", "));
    return commaSeparatedStats;
  }

  private String getPrintPrefix() {
    return MesCrossingMinimizer.PRINT_PREFIX + " - " + this.getClass().getSimpleName();
  }

  private void saveModelStatsForTraining(Map<String, Double> stats, String commaSeparatedStats) {
    // Assumes ORIGIN holds an ElkNode and that its stats list already exists; otherwise the cast
    // or add fails.
    ElkNode originalGraph = (ElkNode) graph.getProperty(InternalProperties.ORIGIN);
    originalGraph.getProperty(InternalProperties.MES_P3_NEW_OLD_TRAINING_MODE_STATS)
        .add(new Pair<>(stats, commaSeparatedStats));
  }

  /** Features used in the model (written below in this order) */
  public static final String[] FEATURE_NAMES = 
    { "#kBoolOr.#enforced",
      "#kBoolOr",
      "#kBoolOr.#literals",
      "#Variables",
      "#kBoolAnd.#enforced",
      "#kLinear1",
      "#kBoolAnd",
      "#kLinear2",
      "#kBoolAnd.#literals",
      "#kLinear2.#enforced" };

  /** Coefficients of a final fitted Logistic Regression Model */
  public static final double[] COEFFS = 
    { 64.43277399635438,
      7.119567550099189,
      -9.75444489139677,
      -22.353526862263656,
      64.43277399635438,
      1.9299419007026568,
      64.43277399635438,
      10.544326403717,
      -188.29096977688664,
      2.821294925637553 };

  public static final double INTERCEPT = 0.1894690256975834;

  /** Mean values of the features used during scaling */
  public static final double[] MEANS = 
    { 23822.35135135135,
      495084.8378378378,
      1465550.5675675676,
      44827.7027027027,
      23822.35135135135,
      41.16216216216216,
      23822.35135135135,
      11097.486486486487,
      75585.45945945945,
      689.7027027027027 };

  /** Standard deviations of the features used during scaling */
  public static final double[] STDS =
    { 27938.506112451167,
      466364.6739153706,
      1384997.3374600527,
      50468.34798803448,
      27938.506112451167,
      126.28871116730119,
      27938.506112451167,
      16933.15241419181,
      86409.89431665753,
      2100.1935800721985 };

  /** Probability threshold used by the classification */
  public static final double SAFE_THRESHOLD = 0.5334186172441217;

  /**
  * Classifies based on a fitted Logistic Regression model the given sample.
  *
  * @param features Map of features of a model to be classified.
  * @return true if the predicted probability does not exceed the threshold
  */
  public boolean classify(Map<String, Double> features) {
    // Each feature is z-scaled with MEANS and STDS at the same index, so all four arrays must stay
    // parallel to FEATURE_NAMES. A feature missing from the map counts as raw 0, which scales to a
    // negative value rather than to 0.
    double z = INTERCEPT;
    for (int i = 0; i < FEATURE_NAMES.length; i++) {
      double raw = features.getOrDefault(FEATURE_NAMES[i], 0.0);
      double scaled = (raw - MEANS[i]) / STDS[i]; // do Z-transform
      z += COEFFS[i] * scaled;
    }
    // Logistic function maps z to (0, 1); for example, z = 0 gives 0.5, which is below
    // SAFE_THRESHOLD and so classifies as false.
    double probNew = 1 / (1 + Math.exp(-z)); // Sigmoid-Veränderung
    // True, meaning "too long", only when the probability is at or below the threshold; a
    // probability exactly equal to SAFE_THRESHOLD also gives true.
    return ! (probNew > SAFE_THRESHOLD);
  }

}

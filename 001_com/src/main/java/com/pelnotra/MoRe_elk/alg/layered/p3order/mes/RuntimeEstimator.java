/*
 * Decides whether the model held by a CpSolverWrapper is expected to solve too slowly, by passing
 * the wrapper's model statistics through a fixed logistic model. wouldTakeTooLong fetches the
 * statistics and hands them to classify, which reads only the keys listed in FEATURE_NAMES.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.pelnotra.MoRe_elk.alg.layered.ortools.CpSolverWrapper;

import java.util.Map;

public class RuntimeEstimator {

  private CpSolverWrapper solverWrapper;

  public RuntimeEstimator(CpSolverWrapper solverWrapper) {
    this.solverWrapper = solverWrapper;
  }

  /**
   * Classifies the model statistics of the solver to estimate if solving would take too long.
   */
  public boolean wouldTakeTooLong() {
    Map<String, Double> stats = this.solverWrapper.getModelStats();
    return classify(stats);
  }

  public static final String[] FEATURE_NAMES = {"#Variables", "#kBoolAnd", "#kBoolAnd.#enforced", "#kBoolAnd.#literals", "#kBoolOr", "#kBoolOr.#enforced", "#kBoolOr.#literals", "#kLinear1", "#kLinear2", "#kLinear2.#enforced", "#kLinear2.#complex_domain", "#kLinear0",};
  /**
   * COEFFS, MEANS and STDS are indexed in step with FEATURE_NAMES, and classify reads all four
   * with one shared index, so they must keep the same length and order.
   */
  public static final double[] COEFFS = {7.9408608736108315, 1.247674926444231, 1.247674926444231, -5.9957627814734185, -3.775757271891414, 1.247674926444231, -1.0146970576695067, -0.07166778117559507, -0.3650020572993557, -0.8618273036214672, -4.418668347510264, -0.11992357138616526,};
  public static final double INTERCEPT = 18.053668124111525;
  public static final double[] MEANS = {2.696188862507777, 0.8014884453150586, 0.8014884453150586, 1.0188592349186374, 1.8311737217055881, 0.8014884453150586, 2.2347098979477753, 1.1902253573061652, 2.024534127637328, 1.6493735600103396, 1.3678835824500204, 0.010594652576167521,};
  public static final double[] STDS = {2.1496571123620605, 1.8135148108587733, 1.8135148108587733, 2.2004720830706725, 2.80738940490984, 1.8135148108587733, 3.226075815684791, 0.31545346126489804, 2.5493708302659615, 2.2444199134570026, 1.9777360545849816, 0.1567183530785304,};
  public static final double SAFE_THRESHOLD = 0.9065721686474405;

  public boolean classify(Map<String,Double> features) {

    double z = INTERCEPT;
    for (int i = 0; i < FEATURE_NAMES.length; i++) {
      // A statistic missing from the map counts as 0. After log1p it still adds COEFFS[i] * (0 -
      // MEANS[i]) / STDS[i] rather than nothing.
      double rawValue = features.getOrDefault(FEATURE_NAMES[i], 0.0);
      double transformed = Math.log1p(rawValue);
      z += COEFFS[i] * ((transformed - MEANS[i]) / STDS[i]);
    }
    // The logistic function maps z into (0, 1); for example, z = 0 gives 0.5.
    double probNew = 1.0 / (1.0 + Math.exp(-z));
    // Returns true whenever the probability is at most SAFE_THRESHOLD, so z = 0 (0.5) counts as
    // too long. A NaN probability also yields true, because the comparison is then false.
    return !(probNew > SAFE_THRESHOLD);
  }
}

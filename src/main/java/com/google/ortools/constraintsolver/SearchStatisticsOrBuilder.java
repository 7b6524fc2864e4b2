package com.google.ortools.constraintsolver;

import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view shared by SearchStatistics and its Builder, so code can read either one without
 * caring which it holds.
 */
public interface SearchStatisticsOrBuilder extends
    // @@protoc_insertion_point(interface_extends:operations_research.SearchStatistics)
    MessageOrBuilder {

  /**
   * <pre>
   * Local Search statistics.
   * </pre>
   *
   * <code>.operations_research.LocalSearchStatistics local_search_statistics = 1;</code>
   * @return Whether the localSearchStatistics field is set.
   */
  boolean hasLocalSearchStatistics();
  /**
   * <pre>
   * Local Search statistics.
   * </pre>
   *
   * <code>.operations_research.LocalSearchStatistics local_search_statistics = 1;</code>
   * @return The localSearchStatistics.
   */
  LocalSearchStatistics getLocalSearchStatistics();
  /**
   * <pre>
   * Local Search statistics.
   * </pre>
   *
   * <code>.operations_research.LocalSearchStatistics local_search_statistics = 1;</code>
   */
  LocalSearchStatisticsOrBuilder getLocalSearchStatisticsOrBuilder();

  /**
   * <pre>
   * Constraint solver statistics.
   * </pre>
   *
   * <code>.operations_research.ConstraintSolverStatistics constraint_solver_statistics = 2;</code>
   * @return Whether the constraintSolverStatistics field is set.
   */
  boolean hasConstraintSolverStatistics();
  /**
   * <pre>
   * Constraint solver statistics.
   * </pre>
   *
   * <code>.operations_research.ConstraintSolverStatistics constraint_solver_statistics = 2;</code>
   * @return The constraintSolverStatistics.
   */
  ConstraintSolverStatistics getConstraintSolverStatistics();
  /**
   * <pre>
   * Constraint solver statistics.
   * </pre>
   *
   * <code>.operations_research.ConstraintSolverStatistics constraint_solver_statistics = 2;</code>
   */
  ConstraintSolverStatisticsOrBuilder getConstraintSolverStatisticsOrBuilder();
}

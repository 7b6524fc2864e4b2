package com.google.ortools.constraintsolver;

import com.google.protobuf.MessageOrBuilder;

/**
 * Read access shared by the message and its Builder, so the five values can be read from either.
 * Unset fields read as zero.
 */
public interface ConstraintSolverStatisticsOrBuilder extends
    // @@protoc_insertion_point(interface_extends:operations_research.ConstraintSolverStatistics)
    MessageOrBuilder {

  /**
   * <code>int64 num_branches = 1;</code>
   * @return The numBranches.
   */
  long getNumBranches();

  /**
   * <code>int64 num_failures = 2;</code>
   * @return The numFailures.
   */
  long getNumFailures();

  /**
   * <code>int64 num_solutions = 3;</code>
   * @return The numSolutions.
   */
  long getNumSolutions();

  /**
   * <code>int64 bytes_used = 4;</code>
   * @return The bytesUsed.
   */
  long getBytesUsed();

  /**
   * <code>double duration_seconds = 5;</code>
   * @return The durationSeconds.
   */
  double getDurationSeconds();
}

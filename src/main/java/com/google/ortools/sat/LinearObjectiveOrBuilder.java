package com.google.ortools.sat;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Read access shared by LinearObjective and its Builder. The has methods tell an explicit value
 * apart from the defaults, which are 0 for offset and 1 for scaling_factor.
 */
public interface LinearObjectiveOrBuilder extends
    // @@protoc_insertion_point(interface_extends:operations_research.sat.LinearObjective)
    MessageOrBuilder {

  /**
   * <code>repeated int32 literals = 1;</code>
   * @return A list containing the literals.
   */
  List<Integer> getLiteralsList();
  /**
   * <code>repeated int32 literals = 1;</code>
   * @return The count of literals.
   */
  int getLiteralsCount();
  /**
   * <code>repeated int32 literals = 1;</code>
   * @param index The index of the element to return.
   * @return The literals at the given index.
   */
  int getLiterals(int index);

  /**
   * <code>repeated int64 coefficients = 2;</code>
   * @return A list containing the coefficients.
   */
  List<Long> getCoefficientsList();
  /**
   * <code>repeated int64 coefficients = 2;</code>
   * @return The count of coefficients.
   */
  int getCoefficientsCount();
  /**
   * <code>repeated int64 coefficients = 2;</code>
   * @param index The index of the element to return.
   * @return The coefficients at the given index.
   */
  long getCoefficients(int index);

  /**
   * <code>optional double offset = 3 [default = 0];</code>
   * @return Whether the offset field is set.
   */
  boolean hasOffset();
  /**
   * <code>optional double offset = 3 [default = 0];</code>
   * @return The offset.
   */
  double getOffset();

  /**
   * <code>optional double scaling_factor = 4 [default = 1];</code>
   * @return Whether the scalingFactor field is set.
   */
  boolean hasScalingFactor();
  /**
   * <code>optional double scaling_factor = 4 [default = 1];</code>
   * @return The scalingFactor.
   */
  double getScalingFactor();
}

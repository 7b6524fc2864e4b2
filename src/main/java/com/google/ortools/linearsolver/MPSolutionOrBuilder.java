package com.google.ortools.linearsolver;

/**
 * Read access shared by MPSolution and its Builder, so callers can read either one through this
 * type.
 */
public interface MPSolutionOrBuilder extends
    // @@protoc_insertion_point(interface_extends:operations_research.MPSolution)
    com.google.protobuf.MessageOrBuilder {

  /**
   * <code>optional double objective_value = 1;</code>
   * @return Whether the objectiveValue field is set.
   */
  boolean hasObjectiveValue();
  /**
   * <code>optional double objective_value = 1;</code>
   * @return The objectiveValue.
   */
  double getObjectiveValue();

  /**
   * <code>repeated double variable_value = 2;</code>
   * @return A list containing the variableValue.
   */
  java.util.List<Double> getVariableValueList();
  /**
   * <code>repeated double variable_value = 2;</code>
   * @return The count of variableValue.
   */
  int getVariableValueCount();
  /**
   * <code>repeated double variable_value = 2;</code>
   * @param index The index of the element to return.
   * @return The variableValue at the given index.
   */
  double getVariableValue(int index);
}

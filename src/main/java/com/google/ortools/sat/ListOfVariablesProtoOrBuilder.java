package com.google.ortools.sat;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Read access to the repeated vars field. An unset list reads as empty, with a count of 0, never
 * as null.
 */
public interface ListOfVariablesProtoOrBuilder extends
    // @@protoc_insertion_point(interface_extends:operations_research.sat.ListOfVariablesProto)
    MessageOrBuilder {

  /**
   * <code>repeated int32 vars = 1;</code>
   * @return A list containing the vars.
   */
  List<Integer> getVarsList();
  /**
   * <code>repeated int32 vars = 1;</code>
   * @return The count of vars.
   */
  int getVarsCount();
  /**
   * <code>repeated int32 vars = 1;</code>
   * @param index The index of the element to return.
   * @return The vars at the given index.
   */
  int getVars(int index);
}

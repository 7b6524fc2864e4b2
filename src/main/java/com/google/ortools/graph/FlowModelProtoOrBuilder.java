/*
 * Read-only view of a flow model, shared by a message and its builder: indexed and whole-list
 * access to its nodes and arcs, and a presence check and getter for the problem type.
 */
package com.google.ortools.graph;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface FlowModelProtoOrBuilder extends
		MessageOrBuilder {

	List<FlowNodeProto> 
	getNodesList();
	FlowNodeProto getNodes(int index);
	int getNodesCount();
	/**
	 * These OrBuilder variants let each element be read either as a built message or as a builder
	 * still being edited.
	 */
	List<? extends FlowNodeProtoOrBuilder> 
	getNodesOrBuilderList();
	FlowNodeProtoOrBuilder getNodesOrBuilder(
			int index);

	List<FlowArcProto> 
	getArcsList();
	FlowArcProto getArcs(int index);
	int getArcsCount();
	List<? extends FlowArcProtoOrBuilder> 
	getArcsOrBuilderList();
	FlowArcProtoOrBuilder getArcsOrBuilder(
			int index);

	/*********
	 * Optional problem type.
	 **********************	 */
	boolean hasProblemType();
	/*********
	 * Optional problem type.
	 **********************	 */
	FlowModelProto.ProblemType getProblemType();
}

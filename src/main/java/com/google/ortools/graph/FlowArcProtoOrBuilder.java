/*
 * Read-only view shared by an arc message and its builder: a presence check and a getter for each
 * of the four fields.
 */
package com.google.ortools.graph;

import com.google.protobuf.MessageOrBuilder;

public interface FlowArcProtoOrBuilder extends
		MessageOrBuilder {

	boolean hasTail();
	long getTail();

	boolean hasHead();
	long getHead();

	boolean hasCapacity();
	long getCapacity();

	boolean hasUnitCost();
	long getUnitCost();
}

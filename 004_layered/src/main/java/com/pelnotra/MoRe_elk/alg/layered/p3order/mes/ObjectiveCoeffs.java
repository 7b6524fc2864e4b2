/*
 * Holds the fixed magnitudes used as objective and constraint weights in this package, ranging
 * from 1 for alphabetic order up to 10000000000000 for clockwise in-layer edges.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

public final class ObjectiveCoeffs {
	private ObjectiveCoeffs() {}
	
	public static final long WIDE_NODE_INNER_CROSSING = 1000000000000L;
	public static final long EDGES_WITH_SAME_TARGET_CROSSING = 1000000000L;
	public static final long TOP_PORT_EDGE_WITH_SAME_TARGET_CROSSING = EDGES_WITH_SAME_TARGET_CROSSING * 2;
	public static final long CLOCK_WISE_INLAYER_EDGE = 10000000000000L;
	public static final long NORMAL_CROSSING = 100000000L;
	/**
	 * Derived values: TOP_PORT_EDGE_WITH_SAME_TARGET_CROSSING is 2000000000, this one is
	 * 3000000000 and CONSTRAINT_LIKE is 10000000000000, the same as CLOCK_WISE_INLAYER_EDGE.
	 */
	public static final long SELF_CROSSING_FEEDBACKLOOP_ADDITION = NORMAL_CROSSING * 30;
	public static final long NON_INLAYER_FEEDBACKLOOP_CROSSING_ADDITION = 90000000L;
	public static final long DELTA_TO_PREFER_SPLIT_EDGES_CROSS_DOWNWARD = 90L;
	public static final long PORT_BLOCK_ORDER = 100L;
	public static final long ALPHABETIC_ORDER = 1L;
	public static final long CONSTRAINT_LIKE = NORMAL_CROSSING * 100000;
}

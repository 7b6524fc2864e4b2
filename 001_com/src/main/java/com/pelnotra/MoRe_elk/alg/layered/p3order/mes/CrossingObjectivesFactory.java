/*
 * Turns a pair of edges into the crossing objectives the solver should weigh, choosing the core by
 * where the edges run. Two in-layer edges on the same side get one in-layer objective, and on
 * different sides get none. One in-layer and one inter-layer edge get one mixed objective. Two
 * inter-layer edges get two objectives when exactly one is split, one per crossing direction with
 * the upward one 90 heavier, and otherwise one objective covering either direction. The solver
 * wrapper is read from the order problem once and shared by every objective created.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.common.collect.Lists;
import com.pelnotra.MoRe_elk.alg.layered.ortools.CpSolverWrapper;

import java.util.List;

/**
 * Creates the crossing objectives for pairs of edges.
 */
public class CrossingObjectivesFactory {
	
	private BinaryOrderProblem orderProblem;
	private CpSolverWrapper solverWrapper;

	
	public CrossingObjectivesFactory(BinaryOrderProblem orderProblem) {
		this.orderProblem = orderProblem;
		this.solverWrapper = orderProblem.getSolverWrapper();
	}
	
	/**
	 * Always returns a new list, empty for IMPOSSIBLE; getCrossingType yields only the four enum
	 * values.
	 */
	public List<IObjective> createObjectives(CEdge edgeA, CEdge edgeB) {
		switch(getCrossingType(edgeA, edgeB)) {
		case IN_LAYER:
			return getInLayerCrossingObjectives(edgeA, edgeB);
		case INTER_LAYER:
			return getInterLayerCrossingObjectives(edgeA, edgeB);
		case MIXED:
			return getMixedCrossingObjectives(edgeA, edgeB);
		case IMPOSSIBLE:
			return Lists.newArrayList(); // no crossing can ever appear
		default:
			return Lists.newArrayList();
		}
	}

	enum CrossingType {
		IN_LAYER, INTER_LAYER, MIXED, IMPOSSIBLE
	}
	
	/**
	 * In-layer edges on different sides cannot meet, hence IMPOSSIBLE; e.g. A in-layer and B
	 * inter-layer gives MIXED.
	 */
	private CrossingType getCrossingType(CEdge edgeA, CEdge edgeB) {
		if (edgeA.isInLayerEdge() && edgeB.isInLayerEdge()) {
			return edgeA.getInLayerSide() == edgeB.getInLayerSide() ?
					CrossingType.IN_LAYER :
					CrossingType.IMPOSSIBLE;
		} else {
			return !edgeA.isInLayerEdge() && !edgeB.isInLayerEdge() ?
					CrossingType.INTER_LAYER :
					CrossingType.MIXED;
		}
	}
	
	private List<IObjective> getInLayerCrossingObjectives(CEdge edgeA, CEdge edgeB) {
		IObjective objective = new CrossingObjective(edgeA, edgeB,
				new InLayerCrossing(edgeA, edgeB, orderProblem),
				0, solverWrapper);
		return Lists.newArrayList(objective);
	}

	private List<IObjective> getInterLayerCrossingObjectives(CEdge edgeA, CEdge edgeB) {
		
		// Non-null only when exactly one edge is split; both split or both unsplit fall to the
		// single-objective case.
		CEdge edgeWithPreferredDownCrossing = oneEdgeWithPreferredDownCrossing(edgeA, edgeB); 
		if (edgeWithPreferredDownCrossing != null) {
			return getInterLayerCrossingObjectivesWithPreferredDownCrossing(
					edgeWithPreferredDownCrossing, edgeA, edgeB);
		} else {
			return getNormalInterLayerCrossingObjectives(edgeA, edgeB);
		}
	}

	
	/** 
	 * @param edgeA
	 * @param edgeB
	 * @return the split edge of a pair of edges where exactly one is split;
	 *  returns null if this is not the case.
	 */
	private CEdge oneEdgeWithPreferredDownCrossing(CEdge edgeA, CEdge edgeB) {
		if (edgeA.isSplit() && !edgeB.isSplit()) {
			return edgeA;
		} else {
			if (edgeB.isSplit() && !edgeA.isSplit()) {
				return edgeB;
			} else {
				return null;
			}
		}
	}
	
	private List<IObjective> getInterLayerCrossingObjectivesWithPreferredDownCrossing(
			CEdge edgeWithPreferredDownCrossing, CEdge edgeA, CEdge edgeB) {
				
		// Reference comparison; puts the split edge first whichever order the pair arrived in.
		return (edgeWithPreferredDownCrossing == edgeA ?
				getInterLayerCrossingObjectivesWithPreferredDownCrossing(edgeA, edgeB) :
				getInterLayerCrossingObjectivesWithPreferredDownCrossing(edgeB, edgeA));
	}


	private List<IObjective> getInterLayerCrossingObjectivesWithPreferredDownCrossing(
			CEdge edgeWithPreferredDownCrossing, CEdge edge) {
		
		// With equal base weights, the upward crossing of the split edge weighs 90 more than the
		// downward one.
		long coeffDeltaUp = 90L;
		
		return Lists.newArrayList(getInterLayerCrossingObjective(edgeWithPreferredDownCrossing, edge,
						InterLayerCrossing.CrossingDirection.UP, coeffDeltaUp),
						getInterLayerCrossingObjective(edgeWithPreferredDownCrossing, edge,
								InterLayerCrossing.CrossingDirection.DOWN, 0));
	}

	
	private IObjective getInterLayerCrossingObjective(CEdge edgeA, CEdge edgeB,
			InterLayerCrossing.CrossingDirection direction, long coeffDelta) {
		
		return new CrossingObjective(edgeA, edgeB,
				new InterLayerCrossing(edgeA, edgeB, direction, orderProblem),
				coeffDelta,
				solverWrapper);
	}
	
	
	private List<IObjective> getNormalInterLayerCrossingObjectives(CEdge edgeA, CEdge edgeB) {
		return Lists.newArrayList(getInterLayerCrossingObjective(edgeA, edgeB,
				InterLayerCrossing.CrossingDirection.UP_OR_DOWN, 0));
	}

	private List<IObjective> getMixedCrossingObjectives(CEdge edgeA, CEdge edgeB) {
		IObjective objective = new CrossingObjective(edgeA, edgeB,
				new MixedCrossing(edgeA, edgeB, orderProblem),
				0, solverWrapper);
		return Lists.newArrayList(objective);
	}
}

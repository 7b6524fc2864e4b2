/*
 * Holds the solver, node list and layer variables for the final layering pass, and on construction
 * hands itself to two helper objects that build parts of the model on the solver and can read back
 * each node's layer variable and earlier layer.
 */
package com.pelnotra.MoRe_elk.alg.layered.p2layers.mes;

import com.google.ortools.linearsolver.MPVariable;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.ortools.MPSolverWrapperInt;

import java.util.List;
import java.util.Map;

public class FinalLayeringProblem {
	private MPSolverWrapperInt solver;
	private List<LNode> nodes;
	private Map<LNode, MPVariable> nodeToLayerMap;
	private int[] layersOfNodesWithoutSimilarity;

	public FinalLayeringProblem(MPSolverWrapperInt solver, List<LNode> nodes, Map<LNode, MPVariable> nodeToLayerMap,
			int[] layersOfNodesWithoutSimilarity) throws InterruptedException {
		this.solver = solver;
		this.nodes = nodes;
		this.nodeToLayerMap = nodeToLayerMap;
		this.layersOfNodesWithoutSimilarity = layersOfNodesWithoutSimilarity;

		// Runs after the fields are set, because the helpers receive this and may call the getters
		// below.
		addConstraintsAndObjectivesToSolver();
	}

	private void addConstraintsAndObjectivesToSolver() throws InterruptedException {
		new SimilarNodesShouldBeInSimilarLayersObjectives(this, nodes, solver);
		new SplitSourceNodesConstraints(this, nodes, solver);
	}

	public MPVariable getLayer(LNode node) {
		return nodeToLayerMap.get(node);
	}

	/**
	 * The array is indexed by position in nodes, and indexOf finds that position with a linear
	 * scan.
	 */
	public int getLayerWithoutSimilarity(LNode node) {
		return layersOfNodesWithoutSimilarity[nodes.indexOf(node)];
	}

}

/*
 * Computes a layer number for each node by solving three integer programs in sequence. The first
 * pass solves an OrderProblem on fresh variables. The second solves a LayerBasedOnOrderProblem on
 * a fresh solver and is given the first result. The third adds a FinalLayeringProblem to the
 * second pass's solver and variables, is given the second result, and solves again. Each result is
 * an array indexed by the node's position in the list.
 */
package com.pelnotra.MoRe_elk.alg.layered.p2layers.mes;

import com.google.ortools.linearsolver.MPSolver;
import com.google.ortools.linearsolver.MPVariable;
import com.pelnotra.MoRe_elk.alg.layered.graph.LGraph;
import com.pelnotra.MoRe_elk.alg.layered.graph.LNode;
import com.pelnotra.MoRe_elk.alg.layered.mesutils.MesUtilMethods;
import com.pelnotra.MoRe_elk.alg.layered.ortools.MPSolverWrapperInt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MesLayererCore {
	private static final boolean PRINT_SOLVER_VARIABLES_FOR_DEBUGGING = false;
	
	private MPSolverWrapperInt solver;
	private Map<LNode, MPVariable> nodeToLayerMap;
	private List<LNode> nodes;
	private LGraph graph;

	private int[] layersOfNodesForOrder;
	private int[] layersOfNodesBasedOnOrder;
	private int[] finalLayersOfNodes;
	
	
	/**
	 * Needs a non-empty list, since the graph is read from the first node.
	 */
	public MesLayererCore(List<LNode> nodes) {
		this.nodes = nodes;
		this.graph = nodes.get(0).getGraph();
	}

	
	public int[] computeLayers() throws InterruptedException {
		// A single node goes straight to layer 0 without using the solver.
		if (nodes.size() == 1)
			return new int[1];
		else 
			return computeLayersForMoreThanOneNode();
	}


	private int[] computeLayersForMoreThanOneNode() throws InterruptedException {
		computeLayersForNodeOrder();
		computeLayersBasedOnOrder();
		computeFinalLayers();
		return finalLayersOfNodes;
	}

	
	private void computeLayersForNodeOrder() throws InterruptedException {
		setUpSolverWithLayerVars();
		new OrderProblem(solver, nodes, nodeToLayerMap);
		layersOfNodesForOrder = computeLayersWithSolver(OrderProblem.class.getSimpleName());
	}


	private void computeLayersBasedOnOrder() throws InterruptedException {
		setUpSolverWithLayerVars();
		new LayerBasedOnOrderProblem(solver, nodes, nodeToLayerMap, layersOfNodesForOrder);
		layersOfNodesBasedOnOrder = computeLayersWithSolver(LayerBasedOnOrderProblem.class.getSimpleName());
	}
	
	
	/**
	 * No new solver is set up here, so the final model is built on top of the second pass's model
	 * and variables, and the earlier constraints still hold.
	 */
	private void computeFinalLayers() throws InterruptedException {
		new FinalLayeringProblem(solver, nodes, nodeToLayerMap, layersOfNodesBasedOnOrder);
		finalLayersOfNodes = computeLayersWithSolver(FinalLayeringProblem.class.getSimpleName());
	}

	
	
	private void setUpSolverWithLayerVars() throws InterruptedException {
		this.solver = new MPSolverWrapperInt();
		createLayerOfNodesVars();
	}
	
	
	private void createLayerOfNodesVars() throws InterruptedException {
		nodeToLayerMap = new HashMap<>();
		
		for (int i = 0; i < nodes.size(); i++) {
			MesUtilMethods.checkInterrupt();
			LNode node = nodes.get(i);
			node.id = i;
			// Each node's id is set to its list position, and its layer variable is an integer
			// from 0 to n-1, so n nodes can use at most n layers.
			nodeToLayerMap.put(node, 
				solver.makeIntVar(0 , nodes.size() - 1, "L_" + node));
		}
	}
	
	
	private int[] computeLayersWithSolver(String problemName) throws InterruptedException {
		runSolver(problemName);
		return getLayersFromSolver();
	}
	
	
	private void runSolver(String problemName) throws InterruptedException {
		solver.setMinimization();
		MesUtilMethods.measureRuntime(() -> solver.solve(), getPrintPrefix(problemName), graph.loggingEnabled());
		// This check runs only when Java assertions are enabled.
		assert(solver.getResultStatus() == MPSolver.ResultStatus.OPTIMAL);
		
		printSolverVariables(problemName);
	}

	
	private void printSolverVariables(String problemName) {
		if (PRINT_SOLVER_VARIABLES_FOR_DEBUGGING) {
			System.out.println(getPrintPrefix(problemName) + " - New Order");
			for (int i = 0; i < nodes.size(); i++) {
				LNode node = nodes.get(i);
				System.out.println(nodeToLayerMap.get(node) + " = " + (int)nodeToLayerMap.get(node).solutionValue());
			}
		}
	}

	private String getPrintPrefix(String problemName) {
		return MesLayerer.PRINT_PREFIX + " - " + problemName;
	}
	
	
	private int[] getLayersFromSolver() {
		int[] layersOfNodes = new int[nodes.size()];
		for (int n = 0; n < nodes.size(); n++) {
			LNode node = nodes.get(n);
			// The solution value is cast to int, so position n holds the layer of nodes.get(n).
			layersOfNodes[n] = (int)nodeToLayerMap.get(node).solutionValue(); 
		}
		return layersOfNodes;
	}
}
